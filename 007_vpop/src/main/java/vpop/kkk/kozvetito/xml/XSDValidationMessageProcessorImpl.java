/*
 * Prepares an incoming message for XSD validation. It reads the whole input into memory,
 * optionally walks the envelope with a StAX reader to reach the body, and then hands that reader
 * to the configured MessageProcessorAdapter. With envelopeNeeded, findAeBody first looks for an
 * attachment-envelope Body and records the envelope name and header values in the ParsingContext.
 * If no such Body is found, the bytes are parsed again and findVpBody is called. VPStreamFilter
 * cuts the event stream at the first body end tag, and StAX errors map to InvalidMessageException
 * while parser configuration errors map to WrongSchemaException.
 */
package vpop.kkk.kozvetito.xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.namespace.QName;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.stream.StreamFilter;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class XSDValidationMessageProcessorImpl extends MessageProcessorImpl {

	private static final Log log = LogFactory.getLog(XSDValidationMessageProcessorImpl.class);

    public static final QName AEENVELOPE =
    	new QName("http://schemas.vam.gov.hu/AttachmentEnvelope/1.0","AttachmentEnvelope");

    /**
     * Marks the attachment body: findAeBody stops at its start tag, and VPStreamFilter rejects
     * everything from its end tag on.
     */
    public static final QName AEBODY =
    	new QName("http://schemas.vam.gov.hu/AttachmentEnvelope/1.0","Body");

	private MessageProcessorAdapter messageProcessorAdapter;
	private QNameFormatter qNameFormatter;

	@Override
	public void processMessage( ParsingContext pcontext, boolean envelopeNeeded, boolean bodyCheckNeeded ) {
		try {
			// The bytes are kept in memory so the message can be parsed a second time when no
			// attachment body is found.
			InputStream inputStream = pcontext.getNewInputStream();
			byte [] messageBytes = null;
			try {
				messageBytes = new byte[inputStream.available()];
				inputStream.read(messageBytes);
			} catch ( IOException ex ) {
				log.error( ex );
				throw new InvalidMessageException( ex );
			}
        
			XMLStreamReader baseParser=null;

			// nem a stax-rol hibas-e az xml, hanem a body-k miatt (envelope-heder, stb)
			XMLInputFactory factory = XMLInputFactory.newInstance();
			// External entities are not resolved while the envelope is scanned.
			factory.setProperty( XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE );
			XMLStreamReader rawParser = factory.createXMLStreamReader(
					new ByteArrayInputStream( messageBytes ) );

			if ( envelopeNeeded ) {
				StreamFilter filter = new VPStreamFilter();

				baseParser = factory.createFilteredReader( rawParser, filter );
      
				// findAeBody consumed the first reader, so a fresh reader and filter over the same
				// bytes let the second search start from the top.
				if ( !findAeBody( pcontext, baseParser ) ) {
		            rawParser = factory.createXMLStreamReader(
		                    new ByteArrayInputStream( messageBytes ) );
		            
		            filter = new VPStreamFilter();
		            baseParser = factory.createFilteredReader(rawParser, filter );
        
		            findVpBody( pcontext, baseParser );
				}
			}
			else {
				// Without an envelope the unfiltered reader goes to the adapter, and the first
				// start element of the document is then taken as the body.
				baseParser = rawParser;
			}

			messageProcessorAdapter.handleParser( pcontext, baseParser, envelopeNeeded );
		} catch ( XMLStreamException xse ) {
			throw new InvalidMessageException(xse);
		} catch ( ParserConfigurationException pce ) {
			throw new WrongSchemaException(pce);
		}
	}

	/**
	 * Requires the first element to be VPENVELOPE and throws otherwise. It fills the header map
	 * when VPHEADER is met. It returns true as soon as an AEBODY start tag has been read, leaving
	 * the reader just after it, and false if the filtered stream ends first.
	 */
	protected boolean findAeBody( ParsingContext pcontext, XMLStreamReader baseParser )
		throws XMLStreamException {
		boolean vpenvelopeFound = false;
		boolean aeenvelopeFound = false;
		boolean bodySeen = false;
        
		while ( baseParser.hasNext() && !bodySeen ) {
			int event = baseParser.next();
			if ( event == XMLStreamConstants.START_ELEMENT ) {
				if ( !vpenvelopeFound ) {
					if ( !( VPENVELOPE.equals( baseParser.getName() ) ) ) {
						throw new InvalidMessageException((
								"Root element must be " + qNameFormatter.formatQName( VPENVELOPE ) ) );
					}
					pcontext.setEnvelopeQName( baseParser.getName() );
					vpenvelopeFound = true;
				}
				if ( VPHEADER.equals( baseParser.getName() ) ) {
		            fillHeaderMap( baseParser, pcontext.getHeaderMap() );
				}
				
				if ( AEENVELOPE.equals( baseParser.getName() ) ) {
					aeenvelopeFound = true;
				}
				if ( AEBODY.equals( baseParser.getName() ) ) {
					bodySeen = true;
				}
			}
		}
		return bodySeen;
	}

	@Override
	public void setMessageProcessorAdapter( MessageProcessorAdapter messageProcessorAdapter ) {
		this.messageProcessorAdapter = messageProcessorAdapter;
	}

	@Override
	public MessageProcessorAdapter getMessageProcessorAdapter() {
		return messageProcessorAdapter;
	}

	@Override
	public void setQNameFormatter(QNameFormatter qNameFormatter) {
		this.qNameFormatter = qNameFormatter;
	}

	@Override
	public QNameFormatter getQNameFormatter() {
		return qNameFormatter;
	}

	// a body lezaro elemenel megallitja az olvasast
	protected class VPStreamFilter implements StreamFilter {
		private boolean doFilter=true;
		private boolean end=false;
    
		VPStreamFilter() {
		}
    
		/**
		 * Once an end tag of VPBODY or AEBODY passes, that event and every later one are rejected.
		 * The filtered reader then reports no further events, so content after the body is never
		 * read.
		 */
		public boolean accept(XMLStreamReader reader) {
			if ( end ) {
				return false;
			}
			else if ( reader.getEventType() == XMLStreamConstants.END_ELEMENT ) {
				log.debug( reader.getLocalName() );
				if ( ( VPBODY.equals( reader.getName() ) ||
								AEBODY.equals( reader.getName() ) ) && doFilter )
				{
					log.debug( "Body found, rejecting, line: " + reader.getLocation().getLineNumber() );
					end=true;
					return false;
				}
			}
			return true;
		}
	}
}
