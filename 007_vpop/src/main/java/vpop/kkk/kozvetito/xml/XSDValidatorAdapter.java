/*
 * Validates a message body against schemas looked up by name and by send time. handleParser takes
 * the first start element from the reader as the body. When an envelope is present, it also checks
 * that the header's MessageType equals the formatted body name and adds the envelope schema as an
 * extra source. It then asks EucSelectLogic for the body schema's includes, gets a possibly cached
 * Schema from XSDHandler and validates from a fresh input stream. getSema turns lookup failures
 * into exceptions with Hungarian texts taken from the MessageSource.
 */
package vpop.kkk.kozvetito.xml;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.namespace.QName;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.validation.Schema;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.MessageSource;

import vpop.kkk.euc.dto.Sema;
import vpop.kkk.kozvetito.dao.NoDataFoundException;
import vpop.kkk.kozvetito.dao.TooManyRowsException;
import vpop.kkk.kozvetito.logic.EucSelectLogic;

public class XSDValidatorAdapter implements MessageProcessorAdapter {
	private static final Log log = LogFactory.getLog(XSDValidatorAdapter.class);

	private XSDHandler xsdHandler;
	private QNameFormatter qNameFormatter;
	private EucSelectLogic eucSelectLogic;

	private MessageSource errorMessages;
	
	public XSDValidatorAdapter() {
	}

	public void handleParser(ParsingContext pcontext, XMLStreamReader parser, boolean envelopeNeeded)
			throws XMLStreamException, ParserConfigurationException {
		QName bodyTag = null;

		// The loop stops at the first start element. If input ends before one appears, bodyTag
		// stays null and the message is rejected.
		while (parser.hasNext() && bodyTag == null) {
			int event = parser.next();
			if (event == XMLStreamConstants.START_ELEMENT) {
				bodyTag = parser.getName();
				pcontext.setBodyQName(bodyTag);
			}
		}
		if (bodyTag == null) {
			throw new InvalidMessageException("Envelope body missing!");
		}

		String body = getQNameFormatter().formatQName(pcontext.getBodyQName());
		List<Sema> egyebSemak = new ArrayList<Sema>();

		if (envelopeNeeded) {

			String env = getQNameFormatter()
					.formatQName(pcontext.getEnvelopeQName());
			String msgType = (String) pcontext.getHeaderMap().get("MessageType");

			if (log.isDebugEnabled())
				log.debug("Envelope sema: " + env + ", body sema: " + body
						+ ", header.messageType: " + msgType);

			// The check compares formatted QName strings, so MessageType must match the form
			// QNameFormatter produces exactly. A missing MessageType (null) also fails here.
			if (!body.equals(msgType)) {
				throw new InvalidMessageException(
					"A fejlecben megadott uzenettipus (" + msgType
						+ ") nem egyezik a beboritekolt uzenet tipusaval (" + body + ")!" );
			}

			// Every schema is chosen as valid at the message's send time (getBekuldesTS), so the
			// envelope, body and include schemas all refer to the same moment.
			Sema envSema = getSema( env, pcontext.getUzenet().getBekuldesTS() );

			egyebSemak.add(envSema);
		}

		Sema bodySema = getSema( body, pcontext.getUzenet().getBekuldesTS() );

		// includeSemakat az eucSelect-bol szedjuk ki
		List<Sema> includeSemak = getEucSelectLogic().selectMSema( bodySema.getAzon(),
                pcontext.getUzenet().getBekuldesTS() );

		Schema schemaDoc = xsdHandler.getSchema(bodySema, egyebSemak, includeSemak);

		// Validation reads a new stream from the context, the same source the processor read,
		// rather than the partly consumed parser.
		xsdHandler.validate(schemaDoc, pcontext.getNewInputStream());
	}
	
	/**
	 * Looks the schema up by name only, passing 0 and null for the other criteria, as valid at
	 * referenceDate. No match becomes InvalidMessageException, and several matches become
	 * WrongSchemaException.
	 */
	protected Sema getSema( String semaNev, long referenceDate ) {
        try {
            return getEucSelectLogic().getSema( 0, null, semaNev, referenceDate );
        }
        catch (NoDataFoundException ndfEx) {
            throw new InvalidMessageException( getErrorMessages().getMessage( "XSDVALIDATORADAPTER_INVALID_SEMA", new Object[]{ semaNev }, new Locale("hu") ) );
        }
        catch ( TooManyRowsException tmrEx) {
            // nem kene elofordulnia
            throw new WrongSchemaException( getErrorMessages().getMessage( "XSDVALIDATORADAPTER_WRONG_SEMA", new Object[]{ tmrEx.getMessage() }, new Locale("hu") ), tmrEx );
        }
	}

	public void setXsdHandler( XSDHandler xsdHandler) {
		this.xsdHandler = xsdHandler;
	}

	public XSDHandler getXsdHandler() {
		return xsdHandler;
	}

	public void setQNameFormatter(QNameFormatter qNameFormatter) {
		this.qNameFormatter = qNameFormatter;
	}

	public QNameFormatter getQNameFormatter() {
		return qNameFormatter;
	}

	public void setEucSelectLogic(EucSelectLogic eucSelectLogic) {
		this.eucSelectLogic = eucSelectLogic;
	}

	public EucSelectLogic getEucSelectLogic() {
		return eucSelectLogic;
	}

	public void setErrorMessages(MessageSource errorMessages) {
		this.errorMessages = errorMessages;
	}

	public MessageSource getErrorMessages() {
		return errorMessages;
	}

}
