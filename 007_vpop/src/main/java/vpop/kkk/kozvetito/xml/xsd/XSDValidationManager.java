package vpop.kkk.kozvetito.xml.xsd;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;

import javax.xml.namespace.QName;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.stream.XMLStreamException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.MessageSource;

import vpop.kkk.euc.dto.Sema;
import vpop.kkk.kozvetito.logic.EucSelectLogic;
import vpop.kkk.kozvetito.utils.IOUtils;
import vpop.kkk.kozvetito.utils.InputStreamMultiplier;
import vpop.kkk.kozvetito.xml.InvalidMessageException;
import vpop.kkk.kozvetito.xml.MessageProcessorImpl;
import vpop.kkk.kozvetito.xml.ParsingContext;
import vpop.kkk.kozvetito.xml.QNameFormatter;
import vpop.kkk.kozvetito.xml.WrongSchemaException;
import vpop.kkk.kozvetito.xml.XSDHandler;

public class XSDValidationManager extends MessageProcessorImpl {

	public static final QName AEENVELOPE = new QName("http://schemas.vam.gov.hu/AttachmentEnvelope/1.0", "AttachmentEnvelope");
	public static final QName AEBODY = new QName("http://schemas.vam.gov.hu/AttachmentEnvelope/1.0", "Body");
	
	private XSDHandler xsdHandler;
	private QNameFormatter qNameFormatter;
	private EucSelectLogic eucSelectLogic;
	private MessageSource errorMessages;
	
	// ****************** Implementation of MessageProcessor *********************
	
	public void processMessage(ParsingContext pcontext, boolean envelopeNeeded, boolean bodyCheckNeeded) {
		try {
			// Let's get the base InputStream...
			InputStream inputStream = pcontext.getNewInputStream();
			// Then pack it in multiplier object...
			InputStreamMultiplier multiplierInp = new InputStreamMultiplier(inputStream);
			// The stream is used for all the needed checkings...
			// So we are generating a handler for the envelope (this is for the bodyparts also)
			FullXmlXsdHandler fullXsdHandler = null;
			// A handler is created only when its check is requested; a missing handler contributes
			// a null error to handleErrors.
			if (envelopeNeeded) fullXsdHandler = new FullXmlXsdHandler(multiplierInp.createNewStream(), this, xsdHandler);
			
			// Should be check the bodyparts of messages?
			MessagePartsXsdHandler messagePartsXsdHandler = null;
			if (bodyCheckNeeded) messagePartsXsdHandler = new MessagePartsXsdHandler(multiplierInp.createNewStream(), 
											getXsdHandler(), getQNameFormatter(), getEucSelectLogic(), 
											getErrorMessages(), pcontext.getUzenet());
			
			// ... and start the processors...
			multiplierInp.startProcessors(InputStreamMultiplier.ActionOnFailure.FINISH_OTHERS_ON_FAILURE);
			// ...Then wait for the processing to finish...
			multiplierInp.waitForFinish();
			if (log.isDebugEnabled()) log.debug("waitForFinish finished");
			// Check the results of processing
			handleErrors(fullXsdHandler == null ? null : fullXsdHandler.getErrorResult(),
						 messagePartsXsdHandler == null ? null : messagePartsXsdHandler.getErrorResult());
			// return, because no exception is thrown and no error...
			return;
		} catch (XMLStreamException xse) {
			throw new InvalidMessageException(xse);
		} catch (ParserConfigurationException pce) {
			throw new 
				WrongSchemaException(pce);
		} catch (InvalidMessageException invmex) {
			throw invmex;
		} catch (WrongSchemaException wsex) {
			throw wsex;
		}catch (Throwable t) {
			log.error("Converting error to RuntimeException: " + t.getMessage(), t);
			throw new RuntimeException(t);
		}
	}
	
	/**
	 * Throws at most one of the two processor errors. If only one is non-null, that one is thrown.
	 * If both have the same class, a new instance is built with its String constructor and the two
	 * messages joined by a newline, so "a" and "b" give "a\nb"; it keeps neither original cause.
	 * Without a public String constructor the envelope's error is thrown.
	 * If the classes differ, the envelope's InvalidMessageException wins, otherwise the body's
	 * error.
	 */
	protected void handleErrors(Throwable envelopeError, Throwable bodyError) throws Throwable {
		Throwable[] ts = new Throwable[2];
		if (envelopeError != null) ts[0] = envelopeError;
		if (envelopeError == null) {
			if (bodyError == null) return;
			throw bodyError;
		}
		if (bodyError == null) throw envelopeError;
		ts[1] = bodyError;
		// envelopeError and bodyError are not null...
		if (envelopeError.getClass().equals(bodyError.getClass())) {
			Constructor constr = null;
			try {
				constr = envelopeError.getClass().getConstructor(new Class[]{String.class});
			} catch (NoSuchMethodException nsmex) {
				// no String constructor: the envelope's error is thrown below
			}
			if (constr != null) {
				throw (Throwable)constr.newInstance(new Object[]{envelopeError.getMessage()+ "\n" + bodyError.getMessage()});
			}
			throw envelopeError;
		}
		if (envelopeError instanceof InvalidMessageException) throw envelopeError;
		throw bodyError;
	}

	/**
	 * Loads the XSD from the context class loader and decodes it as UTF-8. A missing resource
	 * becomes FileNotFoundException and, like any read error, is reported as WrongSchemaException.
	 */
	public Sema getSema(String filename) throws WrongSchemaException {
		try {
			InputStream semaInp = Thread.currentThread().getContextClassLoader().getResourceAsStream(filename);
			if (semaInp == null) throw new FileNotFoundException("Sema xsd not found in classpath: " + filename);
			byte[] buffer = IOUtils.readInputStreamToBuffer(semaInp);
			Sema sema = new Sema();
			sema.setXsd(new String(buffer, "UTF-8"));
			sema.setFilenev(filename);
			return sema;
		} catch (IOException ioex) {
			throw new WrongSchemaException(ioex);
		}
	}

	public void setXsdHandler(XSDHandler xsdHandler) {
		this.xsdHandler = xsdHandler;
	}

	public XSDHandler getXsdHandler() {
		return xsdHandler;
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
	
	/* (non-Javadoc)
	 * @see vpop.kkk.kozvetito.xml.MessageProcessorImpl#setQNameFormatter(vpop.kkk.kozvetito.xml.QNameFormatter)
	 */
	@Override
	public void setQNameFormatter(QNameFormatter qNameFormatter) {
		this.qNameFormatter = qNameFormatter;
	}
	
	/* (non-Javadoc)
	 * @see vpop.kkk.kozvetito.xml.MessageProcessorImpl#getQNameFormatter()
	 */
	@Override
	public QNameFormatter getQNameFormatter() {
		return qNameFormatter;
	}

	private static final Log log = LogFactory.getLog(XSDValidationManager.class);
}
