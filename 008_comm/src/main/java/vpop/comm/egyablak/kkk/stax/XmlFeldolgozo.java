/*
 * Parses an XML envelope with StAX in one forward pass. It reads the VP Header into an XmlData
 * (header parameters, named properties and a transformation list) and hands it to the subclass
 * through storeHeader. Then, unless the process mode says otherwise, it streams each VP Body child
 * to output handlers the subclass supplies. A Body child may be plain XML, a BinaryData element
 * holding Base64 text, or an AttachmentEnvelope whose attachment headers go to storeAttachment and
 * whose contents are matched to them by ID. Content becomes an InputStream by chaining
 * XmlFilterEventReader or XmlCharactersEventReader, then ReaderToStream, then the decoders that
 * doTransformations stacks; all of them share the one event reader, so a handler has to consume
 * its stream before parsing continues.
 */
package vpop.comm.egyablak.kkk.stax;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.zip.GZIPInputStream;

import javax.xml.namespace.QName;
import javax.xml.stream.EventFilter;
import javax.xml.stream.XMLEventFactory;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLEventWriter;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Characters;
import javax.xml.stream.events.EndElement;
import javax.xml.stream.events.Namespace;
import javax.xml.stream.events.StartDocument;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;
import javax.xml.stream.util.EventReaderDelegate;
import javax.xml.transform.Source;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import vpop.comm.egyablak.kkk.dto.AbevCsatolmanyDTO;
import vpop.comm.utils.BASE64DecoderStream;

/**
 * törzset tartalmazó és 
 * csatolmányokat tartalmazó xml kezeléséhez használt logika
 * 
 *  A törzs lehet sima XML vagy BASE64
 */
public abstract class XmlFeldolgozo {
	
	
	/**
	 * Teljes feldolgozas: header es tartalom (body, csatolmanyok)
	 */
	public static final int PROCESS_MODE_FULL = 1;	
	/**
	 * Headert feldolgozza, ellenorzi ha jo xml, tartalmat (body) nem menti
	 */
	public static final int PROCESS_MODE_HEADER_WELL_FORMED_CHECK = 2;	
	/**
	 * Csak headert dolgozza fel
	 */
	public static final int PROCESS_MODE_HEADER_ONLY = 3;	
	
	private static final Log log = LogFactory.getLog(XmlFeldolgozo.class);
			
	public static final String VP_NAMESPACE = "http://schemas.vam.gov.hu/VPEnvelope/1.0";
	public static final String AE_NAMESPACE = "http://schemas.vam.gov.hu/AttachmentEnvelope/1.0";
	
	/**
	 * Element names the header and body loops compare with event names; QName equality checks the
	 * namespace URI and local part only, so the prefix used in the document does not matter.
	 */
	public static final QName VP_HEADER     = new QName(VP_NAMESPACE, "Header");
	public static final QName VP_BODY       = new QName(VP_NAMESPACE, "Body");
	public static final QName VP_PROPERTIES = new QName(VP_NAMESPACE, "Properties");
	public static final QName VP_PROPERTY   = new QName(VP_NAMESPACE, "Property");
	
	public static final QName VP_BINARYDATA   = new QName(VP_NAMESPACE, "BinaryData");
	
	
	/**
	 * Has no namespace, so it matches unprefixed name attributes on Property, Transformation and
	 * TransformationParameter.
	 */
	public static final QName NAME_ATTR     = new QName("name");
	
	
	public static final QName AE_BODY     = new QName(AE_NAMESPACE, "Body");
	
	
		
	public static final QName _ATTACHMENTENVELOPE          = 
		new QName(AE_NAMESPACE, "AttachmentEnvelope");
	public static final QName _ATTACHMENTENVELOPE_HEADER   = 
		new QName(AE_NAMESPACE, "Header");
	
	public static final QName _AEHEADER            = 
		new QName(AE_NAMESPACE, "AttachmentHeader");	
	public static final QName _ATTACHMENT_ID       = 
		new QName(AE_NAMESPACE, "AttachmentID");
	public static final QName _ATTACHMENT_MIMETYPE = 
		new QName(AE_NAMESPACE, "MimeType");
	public static final QName _ATTACHMENT_FORMAT   = 
		new QName(AE_NAMESPACE, "Format");	
	public static final QName _ATTACHMENT_NAME     = 
		new QName(AE_NAMESPACE, "Name");
	public static final QName _ATTACHMENT_COMMENT  = 
		new QName(AE_NAMESPACE, "Comment");
	
	public static final QName _AECONTENT         = 
		new QName(AE_NAMESPACE, "AttachmentContent");
	/**
	 * Attribute of AttachmentContent whose value is looked up among the IDs read earlier from
	 * attachment headers.
	 */
	public static final QName _AE_ID_ATTR        = new QName("", "attachmentID");
	public static final QName _ATTACHMENT_XMLDATA    = 
		new QName(AE_NAMESPACE, "XmlData");	
	public static final QName _ATTACHMENT_BINARYDATA = 
		new QName(AE_NAMESPACE, "BinaryData");
	
	/**
	 * Local names only; processHead and parseTransformations build the QNames with the namespace
	 * of the header being read, so the same tags work under VP and AE.
	 */
	public static final String _TRANSFORMATIONS              = "Transformations";
	public static final String _TRANSFORMATION               = "Transformation";
	public static final QName _TRANSFORMATION_NAME        = new QName("Name");
	public static final String _TRANSFORMATION_PARAMETER     = "TransformationParameter";
	public static final QName _TRANSFORMATION_PARAMETER_NAME = new QName("Name");
	public static final String BASE64DATA                    = "Base64Data";	
	
	/**
	 * Default chain for a binary attachment whose header lists no transformations: Base64 decoding
	 * only. The same list object is set on every such attachment.
	 */
	public static final List<TransformationTag> DEFAULT_BASE64DATA_TRANSFORMATIONS =
			new ArrayList<TransformationTag>();
	static {
		DEFAULT_BASE64DATA_TRANSFORMATIONS.add(new TransformationTag(BASE64DATA));
	}
	
	/**
	 * Replaced for each AttachmentEnvelope processed; holds the attachments added from attachment
	 * headers and the envelope-level transformations that later content lookups and body decoding
	 * read.
	 */
	private AttachmentEnvelope attEnvelope;
	
	/**
	 * Subclass hooks: storeHeader runs once per process call after the header is read, and
	 * closeBodyOutput runs in a finally block only if storeHeader returned.
	 * createBodyStreamHandler runs for each body part streamed. storeAttachment runs at each
	 * AttachmentHeader end tag, createAttachmentStreamHandler for each attachment content piece,
	 * and closeAttachmentOutput at each AttachmentContent end tag whose ID matched.
	 */
	protected abstract void storeHeader(Object msg, XmlData data) 
			throws Exception;
		
	protected abstract InputStreamHandler createBodyStreamHandler()
		throws Exception;
	
	protected abstract void closeBodyOutput()
		throws Exception;
	
	
	protected abstract void storeAttachment(AbevCsatolmanyDTO csatolmany) 
			throws Exception;
	
	protected abstract InputStreamHandler createAttachmentStreamHandler(AbevCsatolmanyDTO csatolmany)
		throws Exception;
	
	protected abstract void closeAttachmentOutput(AbevCsatolmanyDTO csatolmany)
		throws Exception;
	
	/**
	 * Attachment whose content is being read, set at each AttachmentContent start tag; null when
	 * its ID matched no header.
	 */
	private AbevCsatolmanyDTO currentOutputCsatolmany;
	
	/**
	 * Any value other than HEADER_ONLY and HEADER_WELL_FORMED_CHECK makes process behave as
	 * PROCESS_MODE_FULL.
	 */
	private int processMode;
	
	/**
	 * Read by XmlFilterEventReader when it decides whether the XML writer repairs namespaces.
	 */
	private boolean checkBeforeRepairingNamespaces;
		
	/**
	 * Defaults set by the constructor: full processing, no attachment target, namespace repairing
	 * always on.
	 */
	private void initFields() {
		currentOutputCsatolmany = null;
		processMode = PROCESS_MODE_FULL;
		checkBeforeRepairingNamespaces = false;
	}
		
	public XMLInputFactory createXMLInputFactory() throws XMLStreamException {
		XMLInputFactory inFactory = XMLInputFactory.newInstance();
		// With coalescing off, text can arrive split over several Characters events.
		// getElementText, XmlCharactersEventReader, processHead and parseTransformations join
		// consecutive ones.
		inFactory.setProperty(XMLInputFactory.IS_COALESCING,Boolean.FALSE);
		// kulso entitasok feloldasa tiltva
		inFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
		return inFactory;
	}
			
	public XmlData process(Object msg, InputStream stream) throws Exception {
		return this.process(msg, this.createXMLInputFactory().createXMLEventReader(stream));
	}
	
	public XmlData process(Object msg, Source source) throws Exception {
		return this.process(msg, this.createXMLInputFactory().createXMLEventReader(source));
	}
		
	public XmlData process(Object msg, XMLEventReader reader) 
	throws Exception {
		XmlData xmlData = new XmlData();
		boolean storeHeaderCalled = false;
		List<TransformationTag> vpheaderTransformations = new ArrayList<TransformationTag>();
		try {
			if (log.isDebugEnabled()) this.log.debug("Process 000");
			
			StartElement se = null;
			XMLEvent event = null;
			
			// headre feldolgozas
			String encoding = null;
			boolean headEnd = false;
			if (log.isDebugEnabled()) this.log.debug("Process 001");

			// Skips events until the first VP Header start tag. If there is none, the whole
			// document is consumed here, storeHeader receives an empty XmlData and the body loop
			// finds nothing left.
			while (reader.hasNext() && (!headEnd) ) {			
				event = reader.nextEvent();
				if (event.getEventType() == XMLEvent.START_ELEMENT) {					
					se = (StartElement)event;
					
					if (this.VP_HEADER.equals(se.getName())) {
						encoding = this.processHead(reader, xmlData, vpheaderTransformations);
						headEnd = true;
					}
				}
			}	
						
			if (log.isDebugEnabled()) this.log.debug("Process 002");
						
			/*
			 * a headert eltarolja, a body feldolgozasat veszi at a leszarmaztatott osztaly
			 */						
			this.storeHeader(msg, xmlData);
			// Set only after storeHeader returns, so the finally block closes body output only for
			// runs whose header was stored, including runs where body processing throws.
			storeHeaderCalled = true;
			
			if (this.processMode != PROCESS_MODE_HEADER_ONLY) {
				encoding = "UTF-8";		
							
				if (log.isDebugEnabled()) this.log.debug("Process 003");
							
				// Starts true, so a non-Body start element after the header is also treated as
				// body content. It turns false at the VP Body end tag and true again at a later
				// Body start tag.
				boolean inVPBody = true;
				try {
					while (reader.hasNext()) {
						if (log.isDebugEnabled()) this.log.debug("Process 003 nextEvent1");
						event = reader.nextEvent();
						
						// In WELL_FORMED_CHECK mode events are only read and dropped; reading them
						// all still makes the parser raise an XMLStreamException at the first
						// well-formedness error.
						if (this.processMode != PROCESS_MODE_HEADER_WELL_FORMED_CHECK) {
							if (event.isStartElement()) {						
								if (((StartElement)event).getName().equals(VP_BODY)) {
									inVPBody = true;
								} else {
									if (inVPBody) {							
										// processBody reads the child's content from this same
										// reader, so the next event seen here depends on how far
										// it read; after an AttachmentEnvelope nothing remains,
										// because that method reads to the end of the document.
										this.processBody(reader, vpheaderTransformations, (StartElement)event);											
									}
								}					
							} else
							if (event.isEndElement()) {					
								if (((EndElement)event).getName().equals(VP_BODY)) {
									inVPBody = false;
								}
							}					
						}					
					}
				} catch (OutOfMemoryError err) {
					// Logged with its stack before rethrowing; the finally block still closes the
					// body output.
					this.log.error("AAAAAA"+err.getMessage(), err);
					throw err;			
				}
			}
			
									
			if (log.isDebugEnabled()) this.log.debug("Process 004");
			
			// Reached only when no exception occurred.
			reader.close();
			if (log.isDebugEnabled()) this.log.debug("Process 009");
		} finally {
			if (storeHeaderCalled) {
				this.closeBodyOutput();
			}
		}
		
		return xmlData;			
	}
	
	/**
	 * Chooses how a Body child is streamed, each time with the VP header transformations. An
	 * AttachmentEnvelope is parsed as attachments. For a VP BinaryData, whose start tag is already
	 * consumed, the text that follows is streamed up to its end tag. Any other element is pushed
	 * back so the filter reader copies the element itself with its subtree; reading ends after its
	 * own end tag, because the filter reader tracks depth.
	 */
	public void processBody(XMLEventReader reader, 
			List<TransformationTag> vpheaderTransformations,
		StartElement event
		)
	throws Exception {		
		if (event.getName().equals(this._ATTACHMENTENVELOPE)) {
			this.processAttachmentEnvelope(reader, event, vpheaderTransformations);			
		} else if (event.getName().equals(this.VP_BINARYDATA)) {			
			this.processXmlResult(reader, event, this.createBodyStreamHandler(), VP_BINARYDATA, vpheaderTransformations, false);						
		} else {			
			this.processXmlResult(
				new PushBackXMLEventReader(reader, event), event, 
				this.createBodyStreamHandler(), this.VP_BODY, vpheaderTransformations, false);
		}
	}
	
	
	/**
	 * Reads every remaining event of the document as a flag-driven state machine. Known AE start
	 * and end tags set flags and fill attachment DTOs; any other event is content, routed by the
	 * flags to the body stream, a binary attachment stream or an XML attachment stream. An
	 * attachment header has to come before its AttachmentContent, because content is matched by ID
	 * against attachments already added.
	 */
	protected void processAttachmentEnvelope(
		XMLEventReader reader, XMLEvent event, 
		List<TransformationTag> vpheaderTransformations)
	throws XMLStreamException, Exception {
		int csatInd;
		String id;
		boolean inHeader = false;		
		boolean inAttachmentHeader = false;
		boolean inAttBody = false;
		boolean inBinaryData = false;
		boolean inXmlData = false;		
		// Becomes true only for a recognized AE tag; unknown tags and all text events leave it
		// false and go to the content branches below.
		boolean handled = true;
		
		this.attEnvelope = new AttachmentEnvelope();
		
		while (reader.hasNext()) {
			event = reader.nextEvent();
			if (log.isDebugEnabled()) this.log.debug("processAttachmentEnvelope, '"+this.getEventContentForLogging(event)+"'");
			handled = false;
			this.log.debug("inHeader: "+inHeader+", inAttachmentHeader: "+inAttachmentHeader+", inAttBody: "+inAttBody+
					", inBinaryData: "+inBinaryData+", inXmlData: "+inXmlData);
			
			if (event.isStartElement()) {
				handled = true;
				
				StartElement se = (StartElement)event;
				
				if (se.getName().equals(this._ATTACHMENTENVELOPE_HEADER)) {
					inHeader = true;
				} else
				if (se.getName().equals(this._AEHEADER)) {
					// Each AttachmentHeader adds a fresh DTO. The ID, MIME type, format, name and
					// comment elements that follow fill the envelope's current attachment, and the
					// end tag passes it to storeAttachment.
					this.attEnvelope.addCsatolmany(new AbevCsatolmanyDTO());
					inAttachmentHeader = true;
				} else 
				if (se.getName().equals(this._ATTACHMENT_ID)) {	
					if (this.log.isDebugEnabled()) {
						this.log.debug("current element: "+se.getName());
						this.log.debug("peek event: "+reader.peek().getClass().getName());
					}
					// getElementText reads only the text; the end tag is left for this loop, where
					// it is unhandled and only logged.
					this.attEnvelope.getCurrentCsatolmany().setId(this.getElementText(reader));				
				} else
				if (se.getName().equals(_ATTACHMENT_MIMETYPE)) {
					this.attEnvelope.getCurrentCsatolmany().setMimeType(this.getElementText(reader));
				} else
				if (se.getName().equals(_ATTACHMENT_FORMAT)) {
					this.attEnvelope.getCurrentCsatolmany().setFormatum(this.getElementText(reader));
				} else
				if (se.getName().equals(_ATTACHMENT_NAME)) {
					this.attEnvelope.getCurrentCsatolmany().setNev(this.getElementText(reader));				
				} else
				if (se.getName().equals(_ATTACHMENT_COMMENT)) {
					this.attEnvelope.getCurrentCsatolmany().setMegjegyzes(this.getElementText(reader));				
				} else
				if (se.getName().equals(new QName(AE_NAMESPACE, _TRANSFORMATIONS) ) ) {
					List<TransformationTag> trafos = new ArrayList<TransformationTag>();
					this.parseTransformations(reader, AE_NAMESPACE, trafos);
					// When both flags are set, the envelope-level list gets it. A Transformations
					// element outside both headers is parsed and dropped.
					if (inHeader) {
						this.attEnvelope.setTransformations(trafos);
					} else
					if (inAttachmentHeader) {
						this.attEnvelope.getCurrentCsatolmany().setTransformations(trafos);
					}
				} else
				if (se.getName().equals(this.AE_BODY)) {
					inAttBody = true;					
				} else										
				if (se.getName().equals(_AECONTENT)) {
					// An ID that matches no stored attachment sets the target to null, so that
					// content's events fall through every branch and are only logged.
					id = se.getAttributeByName(_AE_ID_ATTR).getValue();
					csatInd = this.attEnvelope.getCsatolmanyIndex(id);
					if (csatInd >= 0) {
						this.currentOutputCsatolmany = this.attEnvelope.getCsatolmanyok().get(csatInd);
					} else {
						this.currentOutputCsatolmany = null;
					}
				} else 
				if (se.getName().equals(_ATTACHMENT_XMLDATA)) {
					inXmlData = true;
				} else
				if (se.getName().equals(_ATTACHMENT_BINARYDATA)) {
					inBinaryData = true;
				} else {
					handled = false;
				}
			} else
			if (event.isEndElement()) {
				handled = true;
				EndElement ee = (EndElement)event;
				if (ee.getName().equals(_ATTACHMENTENVELOPE_HEADER)) {
					inHeader = false;
				} else
				if (ee.getName().equals(this._AEHEADER)) {
					this.storeAttachment(this.attEnvelope.getCurrentCsatolmany());
					inAttachmentHeader = false;
				} else
				if (ee.getName().equals(_ATTACHMENT_XMLDATA)) {
					inXmlData = false;
				} else
				if (ee.getName().equals(_ATTACHMENT_BINARYDATA)) {
					inBinaryData = false;
				} else
				if (ee.getName().equals(_AECONTENT)) {
					// Content whose ID matched no attachment was skipped: nothing to close.
					if (this.currentOutputCsatolmany != null) {
						this.closeAttachmentOutput(this.currentOutputCsatolmany);
					}
				} else 
				if (ee.getName().equals(this.AE_BODY)) {
					inAttBody = false;
				} else {
					handled = false;
				}
			} 			
			
			// A BinaryData start tag directly inside the attachment Body makes it the body
			// container. The tag is pushed back, and processXmlResult skips to it when the
			// envelope transformations begin with Base64Data, then streams its text; otherwise the
			// BinaryData element, tags included, is copied as XML. Both flags are then cleared, so
			// the later BinaryData end tag changes nothing.
			if (handled && inAttBody && inBinaryData) {
				this.processXmlResult(new PushBackXMLEventReader(reader, event), event,							
						this.createBodyStreamHandler(),
						AE_BODY,
						this.attEnvelope.getTransformations(), true);
				inAttBody = false;
				inBinaryData = false;
			} else
			if (!handled) {
				if (inAttBody) {
					// a body tartalma xml doc lesz az elso elemtol a utolso End Elementig
					// A zipped body comes as vp:BinaryData, transformed as the VP header says
					// (VPEnvelopeAkcioRunner with attachments and zippedBodyOutput).
					List<TransformationTag> bodyTransformations = this.attEnvelope.getTransformations();
					// The envelope transformations come first; the VP header list is used only
					// when the envelope has none and the content starts with a VP BinaryData tag.
					if (bodyTransformations == null && event.isStartElement()
							&& event.asStartElement().getName().equals(VP_BINARYDATA)) {
						bodyTransformations = vpheaderTransformations;
					}
					this.processXmlResult(
						new PushBackXMLEventReader(reader, event), event,							
						this.createBodyStreamHandler(), AE_BODY, bodyTransformations, true);
					// Only the first content event in the attachment Body starts body streaming;
					// once the flag is cleared, later events go to the attachment branches.
					inAttBody = false;
				} else
				if (inBinaryData && (this.currentOutputCsatolmany!=null)) {
					// base64 data van benne
					try {
						if (this.log.isDebugEnabled()) this.log.debug("ProcessVPBody, setCsatolmany 001");					
						// The unhandled event here has to be the first text event after the
						// BinaryData start tag, since asCharacters fails for other event types.
						// The stream covers it and every text event directly after it, and stops
						// before the end tag, which this loop then handles.
						InputStream inp =
							new ReaderToStream(
							new XmlCharactersEventReader(
								reader, event.asCharacters()
								));
						
						// Missing transformations default to Base64 decoding only, by storing the
						// shared default list on the DTO.
						if (this.currentOutputCsatolmany.getTransformations()==null) {
							this.currentOutputCsatolmany.setTransformations(this.DEFAULT_BASE64DATA_TRANSFORMATIONS);
						}
						
						// A new handler is created for each content piece; closeAttachmentOutput
						// follows later, at the AttachmentContent end tag.
						this.doTransformations(
							inp, 
							this.createAttachmentStreamHandler(this.currentOutputCsatolmany), 
							this.currentOutputCsatolmany.getTransformations());
									
						if (this.log.isDebugEnabled()) this.log.debug("ProcessVPBody, setCsatolmany 002");							
					} catch (UnsupportedEncodingException ex) {
						// Only an encoding error is caught here; it is logged and reading goes on
						// with the next event.
						this.log.error("Hiba a binaris csatolmany bytetombbe alakitasakor: "+
							this.currentOutputCsatolmany.toString());
					}
				} else
				if (inXmlData && (this.currentOutputCsatolmany!=null)) {
					try {						
						// The XML attachment comes either as escaped text, as VPEnvelopeAkcioRunner
						// writes it, whose characters are the attachment, or as markup: a root start
						// tag is pushed back so the filter reader copies it, whitespace before the
						// root is skipped. Content stops at the XmlData end tag.
						if (event.isCharacters() && !event.asCharacters().isWhiteSpace()) {
							// Unlike binary content, null transformations pass this text through
							// unchanged.
							this.doTransformations(
								new ReaderToStream(new XmlCharactersEventReader(reader, event.asCharacters())),
								this.createAttachmentStreamHandler(this.currentOutputCsatolmany),
								this.currentOutputCsatolmany.getTransformations());
						} else {
							this.processXmlResult(
								event.isStartElement() ? new PushBackXMLEventReader(reader, event) : reader, event,
								this.createAttachmentStreamHandler(this.currentOutputCsatolmany), 
								_ATTACHMENT_XMLDATA, 
								this.currentOutputCsatolmany.getTransformations(), false);
						}
						// Cleared after one piece, so any further content before the XmlData end
						// tag falls through as unhandled.
						inXmlData = false;
					} catch (UnsupportedEncodingException ex) {
						this.log.error("Hiba az xml csatolmany bytetombbe alakitasakor: "+
							this.currentOutputCsatolmany.toString());
					}
				} else 
					this.log.debug("Event not handled!");
			} else
				this.log.debug("Event handled!");
		}
	}
	
	/**
	 * Joins the text events that directly follow a start tag and drops each one that is whitespace
	 * only. For example, the pieces "A1", "  ", "B2" give "A1B2", and an empty element gives an
	 * empty string. The end tag is left unread.
	 */
	protected String getElementText(XMLEventReader reader) throws XMLStreamException {
	   StringBuilder content = new StringBuilder();

	       while (reader.hasNext() && reader.peek().isCharacters()) {

	           XMLEvent event = reader.nextEvent();
	           Characters characters = event.asCharacters();
	           if (characters.isIgnorableWhiteSpace() || characters.isWhiteSpace())
	               continue;
	           
	           content.append(characters.getData());
	       }
	       
	       return content.toString();
	}
	
	/**
	 * Wraps the stream once per listed transformation, in list order, so a list of Base64Data then
	 * Compression decodes Base64 first and then decompresses the result. An unknown transformation
	 * name, an unknown compression format or a null list leaves the stream as it is. The handler
	 * receives the outermost stream.
	 */
	protected void doTransformations(InputStream inp, 
			InputStreamHandler inputStreamHandler, List<TransformationTag> trafos)
	throws Exception {
		InputStream current = inp;
		
		if (trafos!=null) {
			for (TransformationTag transformationTag: trafos) {				
				if (transformationTag.getName().equals(this.BASE64DATA)) {
					current = new BASE64DecoderStream(current);
				} else 
				if (transformationTag.getName().equals("Compression")) {
					TransformationTag.TransformationParameterTag param =
						transformationTag.getParameterByName("CompressionFormat");
					// Compression format defaults to GZIP when the parameter or its value is
					// missing; the comparison ignores case, so "gzip" and "Bzip2" match too.
					String comprFormat = "GZIP";
					if ( (param!=null) && (param.getValue()!=null) ) {
						comprFormat = param.getValue();
					} else {
						this.log.warn("CompressionFormat parameter not defined or empty, using default GZip");
					}
					if ("GZIP".equals(comprFormat.toUpperCase())) {						
						// GZIPInputStream reads the GZIP header in its constructor, so bytes are
						// pulled from the wrapped stream here, and a bad header fails at this
						// point.
						current = new GZIPInputStream(current);
					} else 
					if ("BZIP2".equals(comprFormat.toUpperCase())) {
						current = new BZip2CompressorInputStream(current);
					} else {
						this.log.warn("Unknown compression format: "+comprFormat);
					}
				}
			}
		}
				
		inputStreamHandler.handleInputStream(current);		
	}
	
	/**
	 * Renders the event as XML text for debug logs; if rendering fails, the exception message is
	 * returned instead, so logging doesn't interrupt processing.
	 */
	protected String getEventContentForLogging(XMLEvent event) {
		try {
			StringWriter logWriter = new StringWriter();
			event.writeAsEncodedUnicode(logWriter);
			return logWriter.toString();
		} catch (Exception ex) {
			return ex.getMessage();
		}
	}
	
	/**
	 * BODY feldolgozás
	 * @param reader
	 * @param inputStreamHandler
	 * @param exitQName a tag, ameddig feldolgozzuk a gyökér BODY XML tartalmát
	 * @param checkForContainerTag : a BinaryData feldolgozásánál a Body Base64 módon lehet becsomagolva
	 * @param transformations bemeno tipust hataroz meg: Base64, tomoritett, plain xml, stb. 
	 * @throws XMLStreamException
	 * @throws Exception
	 */
	private void processXmlResult(XMLEventReader reader, 
			XMLEvent event,
			InputStreamHandler inputStreamHandler,
			QName exitQName, List<TransformationTag> transformations,
			boolean checkForContainerTag) 
		throws XMLStreamException, Exception {		
		
		if (this.log.isDebugEnabled()) this.log.debug("processXmlResult, '"+this.getEventContentForLogging(event)+"'");
				
		// True only when the caller asks for it and the chain starts with Base64Data. Events are
		// then skipped up to the next BinaryData start tag of either namespace, and that element's
		// own name becomes the stop tag, so the stream holds only its Base64 text.
		boolean skipBinaryDataTag = 
			( (checkForContainerTag) && (transformations!=null) && (transformations.size() > 0) && this.BASE64DATA.equals(transformations.get(0).getName()) );
		
		if (skipBinaryDataTag) {
			// azonosan nevu binarydata ele lep az event
			while (reader.hasNext()) {
				event = reader.nextEvent();
				if (event.isStartElement() && 
						(event.asStartElement().getName().equals(this._ATTACHMENT_BINARYDATA) ||
						event.asStartElement().getName().equals(this.VP_BINARYDATA)) ) {
					exitQName = event.asStartElement().getName();
					break;
				}
			}
		}
		
		// Final copy of the stop name for use in the anonymous filter.
		final QName endQName = exitQName;		
		
		// The copied XML is encoded as UTF-8 whatever encoding the input document used.
		InputStream inp =
			new ReaderToStream(
					new XmlFilterEventReader(
							reader, new EventFilter() {
							// Rejects only end tags carrying the stop name; the filter reader then
							// ends without consuming that tag, so the caller's loop still sees it.
							public boolean accept(XMLEvent event) {
								if (XMLEvent.END_ELEMENT == event.getEventType()) {
									if (((EndElement)event).getName().equals(endQName)) {
										return false;										
									} else {
										return true;
									}
								} else {
									return true;
								}
							}
						}						
					),
				"UTF-8");
			
		this.doTransformations(inp, inputStreamHandler, transformations);
	}
			
	/**
	 * VP HEADER feldolgozasa
	 * @return a dokumentum kodolasa, ha a START_DOCUMENT esemeny itt kerul feldolgozasra
	 */
	private String processHead(XMLEventReader reader, 
		XmlData data, List<TransformationTag> vpheaderTransformations)
	throws XMLStreamException {
		// Reads until the VP Header end tag. Named Property elements inside Properties become head
		// properties, and a Transformations element fills vpheaderTransformations. Any other start
		// element, nested or not, becomes a head parameter keyed by its local name; this includes
		// elements other than Property inside Properties.
		boolean inHead = true;
		boolean inProperties = false;		
		String encoding = null;
		StartElement se = null;
		XMLEvent ev;
		QName xname;
		Characters ch;
		
		while (reader.hasNext() && inHead) {
			ev = reader.nextEvent();
			
			if (ev.getEventType() == XMLEvent.START_ELEMENT) {
				se = (StartElement) ev;
				xname = se.getName();
				// A Property without a name attribute is ignored. Its value is the text of the
				// consecutive Characters events, and null when the end tag follows directly.
				if (inProperties && VP_PROPERTY.equals(xname)) {
					if (se.getAttributeByName(NAME_ATTR) != null) {
						String value = null;
						
						// ha kovetkezo karakter, akkor szoveges tartalommal rendelkezo 
						// element, kulonben a kovetkezo a </Property>
						XMLEvent next = reader.peek();
						if (next.isCharacters()) {
							ch = (Characters) reader.nextEvent();
							
							value = ch.getData();
							while (reader.hasNext() && reader.peek().isCharacters()) {
								value += reader.nextEvent().asCharacters().getData();
							}
						} else {
							value = null;
						}
		
						data.addHeadProperty(se.getAttributeByName(NAME_ATTR).getValue(), value);
						this.log.debug("Head property: "+ 
							se.getAttributeByName(NAME_ATTR).getValue() + 
							" has value: " +
							value);
					}
				} else {
					if ( (new QName(VP_NAMESPACE, _TRANSFORMATIONS)).equals(xname) ) {
						this.parseTransformations(reader, VP_NAMESPACE, vpheaderTransformations);
					} else
					if (VP_PROPERTIES.equals(xname)) {
						inProperties = true;
					} 
					else {
						// The value is the joined text right after the start tag. An element A
						// holding a newline and spaces before its child B therefore records that
						// whitespace, B with text 1 records 1, and an element followed directly by
						// a tag records null.
						String value = null;
						
						// ha kovetkezo karakter, akkor szoveges tartalommal rendelkezo 
						// element, kulonben a kovetkezo a zaro tag
						XMLEvent next = reader.peek();
						if (next.isCharacters()) {
							ch = (Characters) reader.nextEvent();
							value = ch.getData();
							while (reader.hasNext() && reader.peek().isCharacters()) {
								value += reader.nextEvent().asCharacters().getData();
							}
						} else {
							value = null;
						}
						data.addHeadParam(xname.getLocalPart(), value);
						this.log.debug("Head parameter: "+xname.getLocalPart() + " has value: " + value);
					}
				}
			}
			else if (ev.getEventType() == XMLEvent.END_ELEMENT) {
				xname = ((EndElement)ev).getName();
				// While inside Properties, only the Properties end tag is checked.
				if (inProperties) {
					if (VP_PROPERTIES.equals(xname)) {
						inProperties = false;
					}
				} else {
					if (inHead && VP_HEADER.equals(xname)) {
						inHead = false;
					}
				}
			}			
			else if (ev.getEventType() == XMLEvent.START_DOCUMENT) {			
				encoding = ((StartDocument)ev).getCharacterEncodingScheme();								
			}
		}
		
		return encoding;
	}
	
	/**
	 * Appends to the given list instead of replacing it, in document order, which is the order
	 * doTransformations applies them. Reading stops after the Transformations end tag of the given
	 * namespace and consumes it.
	 */
	protected void parseTransformations(XMLEventReader reader, String namespace, List<TransformationTag> trafos)
	throws XMLStreamException {
		XMLEvent event;
		StartElement se;
		TransformationTag currentTrafo = null;		
		
			if (this.log.isDebugEnabled()) this.log.debug("Parsing transformations");
			while (reader.hasNext()) {
				event = reader.nextEvent();
				if (event.getEventType() == XMLEvent.START_ELEMENT) {
					se = event.asStartElement();
					
					if ( (new QName(namespace, this._TRANSFORMATION)).equals(se.getName()) ) {
						currentTrafo = new TransformationTag();
						// The name comes from the unqualified name attribute.
						currentTrafo.setName(se.getAttributeByName(NAME_ATTR).getValue());
						trafos.add(currentTrafo);
					} else
					if ( (new QName(namespace, this._TRANSFORMATION_PARAMETER)).equals(se.getName()) ) {						
						if (currentTrafo == null) {
							throw new XMLStreamException(
								(new QName(namespace, this._TRANSFORMATION_PARAMETER))+" must be included in a "+
								(new QName(namespace, this._TRANSFORMATION)));							
						}
						String name = se.getAttributeByName(NAME_ATTR).getValue();
						String value = null;
						XMLEvent next = reader.peek();
						if (next.isCharacters()) {
							// Parameter text split over several events is joined; an empty
							// parameter element gets null.
							value = reader.nextEvent().asCharacters().getData();
							while (reader.hasNext() && reader.peek().isCharacters()) {
								value += reader.nextEvent().asCharacters().getData();
							}
						}
						currentTrafo.addParameter(name, value);
					}
				} else
				if (event.getEventType() == XMLEvent.END_ELEMENT) {					
					if ((new QName(namespace, this._TRANSFORMATIONS)).equals(event.asEndElement().getName())) {
						break;
					} else
					if ( (new QName(namespace, this._TRANSFORMATION)).equals(event.asEndElement().getName()) ) {
						// Cleared so that a parameter after a Transformation end tag is rejected
						// above.
						currentTrafo = null;
					}
				}
			}
			
			if (this.log.isDebugEnabled())
				this.log.debug("Parsed transformations: "+trafos);			
	}
	
	
	public void setProcessMode(int processMode) {
		this.processMode = processMode;
	}
	
	public int getProcessMode() {
		return this.processMode;
	}
	
	/**
	 * Null-safe equality: two nulls are equal, while a null and any string are not.
	 */
	public boolean strEqual(String s1, String s2) {
		if ( (s1==null) && (s2==null) ) return true;
		if (s1==null) return false;
		return s1.equals(s2);
	}
	
	public void setCheckBeforeRepairingNamespaces(boolean checkBeforeRepairingNamespaces) {
		this.checkBeforeRepairingNamespaces = checkBeforeRepairingNamespaces;
	}
	
	public boolean isCheckBeforeRepairingNamespaces() {
		return this.checkBeforeRepairingNamespaces;
	}
	
	public XmlFeldolgozo() {
		this.initFields();
	}
	
	/**
	 * Reader over the text of one Characters event and each Characters event directly after it in
	 * the base reader; it stops at the first other event and leaves that event unread. close does
	 * nothing, so the shared event reader stays open.
	 */
	public class XmlCharactersEventReader extends Reader {

		private XMLEventReader baseReader;
		private Characters curEvent;
		private int pos;
		private boolean end;
		
		public XmlCharactersEventReader(XMLEventReader baseReader, Characters curEvent) {
			this.baseReader = baseReader;
			this.curEvent = curEvent;			
			this.pos = 0;
			this.end = false;
		}
	
		@Override
		public void close() {
		}

		@Override
		public int read(char[] cbuf, int off, int len) throws IOException {
			
			if (XmlFeldolgozo.this.log.isDebugEnabled()) XmlFeldolgozo.this.log.debug("read, off: "+off+", len: "+len);
			
			if (this.end) {
				if (XmlFeldolgozo.this.log.isDebugEnabled()) XmlFeldolgozo.this.log.debug("Returning -1, as end of stream");
				return -1;
			} 
			
			try {				
				int numCopied = 0;
				
				String data;
					
				// When the current text is already used up and the next event is not text, a call
				// returns 0 instead of -1, and the following call returns -1; ReaderToStream
				// treats the 0 as the end.
				while (numCopied < len && (!this.end)) {
					
					data = this.curEvent.getData();
					int maxCopy = Math.min(len-numCopied, data.length()-this.pos);
					data.getChars(this.pos, this.pos+maxCopy, cbuf, off+numCopied);
					this.pos += maxCopy;
					numCopied += maxCopy;
					
					if (numCopied < len) {
						// mehet tovabb 
						XMLEvent p = this.baseReader.peek();
						if (p.isCharacters()) {
							// next returns Object, hence the cast; pos restarts at the new event's
							// text.
							this.curEvent = ((Characters)this.baseReader.next()).asCharacters();
							this.pos = 0;
						} else {
							this.end = true;
						}			
					}
				}
			
				return numCopied;
				
			} catch (XMLStreamException xmlEx) {
				XmlFeldolgozo.this.log.error("XML Error: "+xmlEx.getMessage(), xmlEx);				
				throw new IOException(xmlEx.getMessage());
			}
			
		}
		
	}
		
	
	/**
	 * Az XMLEventReader esemenyeit szovegkent olvashatova teszi,
	 * amig a szuro az esemenyt elfogadja
	 *
	 */
	public class XmlFilterEventReader extends Reader {
		
		private XMLEventReader baseReader;
		private EventFilter eventFilter;
		private XMLEvent curEvent;
		private StringWriter cursw;
		private String curtext;
		private int pos;
		private boolean end;
		private XMLEventWriter eventWriter;
		/**
		 * Element depth relative to the first copied event: -1 before it and 0 after it. When the
		 * first event is a start tag, the depth returns to -1 after its matching end tag and
		 * reading stops, so just that element is copied.
		 */
		private int level;
		
		private void initFields() {
			this.level = -1;
		}
		
		public void logMsg(String pre, XMLEvent event) {
			if (XmlFeldolgozo.this.log.isDebugEnabled()) {
				if (event.isStartElement()) {
					XmlFeldolgozo.this.log.debug(pre+", start: "+this.curEvent.asStartElement().getName());
				} else
				if (event.isEndElement()) {
					XmlFeldolgozo.this.log.debug(pre+", end: "+this.curEvent.asEndElement().getName());
				} else
				if (event.isCharacters()) {
					XmlFeldolgozo.this.log.debug(pre+", characters: "+this.curEvent.asCharacters().getData());
				} else {
					XmlFeldolgozo.this.log.debug(pre+", "+event);
				}
			}
		}
		
		/**
		 * Writes one event and returns only the text it produced, then clears the buffer. The
		 * pieces are meant to be joined, since a writer may hold back a start tag's closing
		 * bracket until the next event.
		 */
		protected String copyEvent(XMLEvent event) throws XMLStreamException {
			if (XmlFeldolgozo.this.log.isDebugEnabled()) {
				XmlFeldolgozo.this.log.debug("Event to be copied: "+event);
				if (event.isStartElement()) {
					XmlFeldolgozo.this.log.debug("Start element: "+event.asStartElement().getName());
				}
			}
			this.eventWriter.add(event);
			
			this.eventWriter.flush();
			String text = this.cursw.toString();
			this.cursw.getBuffer().delete(0, this.cursw.getBuffer().length());
			
			XmlFeldolgozo.this.log.debug("CopyEvent: copied: "+text);
			return text; 
		}
		
		public XmlFilterEventReader(XMLEventReader baseReader, EventFilter eventFilter)
		throws XMLStreamException {
			this.initFields();
			this.baseReader = baseReader;
			this.eventFilter = eventFilter;
			// The first event is the content's root start element, which callers push back so it
			// is read here again, or, for Base64 content, its first text event.
			this.curEvent = baseReader.nextEvent();
			logMsg("zzz", this.curEvent); 
			this.cursw = new StringWriter(); 
			XMLOutputFactory factory = XMLOutputFactory.newInstance();
			
			StartElement curStart = this.curEvent.isStartElement() ? this.curEvent.asStartElement() : null;
			// Repairing is on unless checkBeforeRepairingNamespaces is set and the root start tag
			// itself declares the prefix and URI of its own name; repairing lets the writer add
			// declarations the copied fragment needs.
			boolean shouldRepair = true;
			if (curStart != null && XmlFeldolgozo.this.log.isDebugEnabled()) {
				XmlFeldolgozo.this.log.debug("Prefix: " + curStart.getName().getPrefix());
				XmlFeldolgozo.this.log.debug("NamespaceURI: " + curStart.getName().getNamespaceURI());
				XmlFeldolgozo.this.log.debug("LocalPart: " + curStart.getName().getLocalPart());
			}
			if (XmlFeldolgozo.this.isCheckBeforeRepairingNamespaces()) {				
				if (this.curEvent.isStartElement()) {					
					Iterator iter = curStart.getNamespaces();
					while (iter.hasNext()) {
						Namespace ns = (Namespace)iter.next();
						if (XmlFeldolgozo.this.log.isDebugEnabled()) {
							XmlFeldolgozo.this.log.debug("NS.Prefix: "+ns.getPrefix());
							XmlFeldolgozo.this.log.debug("NS.NamespaceURI: "+ns.getNamespaceURI());														
							XmlFeldolgozo.this.log.debug("NS: "+ns.toString());
						}
						if (XmlFeldolgozo.this.strEqual(curStart.getName().getPrefix(), ns.getPrefix()) &&
							XmlFeldolgozo.this.strEqual(curStart.getName().getNamespaceURI(), ns.getNamespaceURI())) {
							shouldRepair = false;
						}
					}
				}
			}
			if (shouldRepair) factory.setProperty(XMLOutputFactory.IS_REPAIRING_NAMESPACES, true);
			
			this.eventWriter = factory.createXMLEventWriter(this.cursw); 
			XMLEventFactory eventFactory = XMLEventFactory.newInstance();
			// A throwaway start tag and a space are written and their output erased. The writer is
			// then inside an element whose tag is closed, so copied events, including a text first
			// event, are written as element content.
			this.eventWriter.add(eventFactory.createStartElement("aaaa", "http://xyz.com/aaa", "bbb"));
			this.eventWriter.add(eventFactory.createCharacters(" "));
			this.eventWriter.flush();
			this.cursw.getBuffer().delete(0, this.cursw.getBuffer().length());
			
			// The first piece comes from the constructor's event, so the first read returns it
			// before any further event is taken.
			this.curtext = this.copyEvent(this.curEvent);
			this.level ++;
			this.pos = 0;
			this.end = false;
		}
		
		@Override
		public void close() {
		}

		@Override
		public int read(char[] cbuf, int off, int len) throws IOException {
			
			if (XmlFeldolgozo.this.log.isDebugEnabled()) XmlFeldolgozo.this.log.debug("read, off: "+off+", len: "+len);
			
			if (this.end) {
				if (XmlFeldolgozo.this.log.isDebugEnabled()) XmlFeldolgozo.this.log.debug("Returning -1, as end of stream");
				return -1;
			} 
			
			try {				
				int numCopied = 0;
				String data;
					
				while (numCopied < len && (!this.end)) {
					
					data = this.curtext;
					int maxCopy = Math.min(len-numCopied, data.length()-this.pos);
					data.getChars(this.pos, this.pos+maxCopy, cbuf, off+numCopied);
					this.pos += maxCopy;
					numCopied += maxCopy;
					
					if (numCopied < len) {
						// mehet tovabb 
						XMLEvent p = this.baseReader.peek();
						// The next event is taken only if the filter accepts it and the depth is
						// still 0 or more; an event not taken stays in the base reader.
						if (this.eventFilter.accept(p) && this.level > -1) {							
							this.curEvent = this.baseReader.nextEvent();
							if (this.curEvent.isStartElement()) this.level ++;
							else
							if (this.curEvent.isEndElement()) this.level --;
							this.curtext = this.copyEvent(this.curEvent);
							this.pos = 0;
						} else {
							this.end = true;
						}			
					}
				}
			
				return numCopied;
				
			} catch (XMLStreamException xmlEx) {
				XmlFeldolgozo.this.log.error("XML Error: "+xmlEx.getMessage(), xmlEx);
				throw new IOException(xmlEx.getMessage());
			}
			
		}
		
	}
	
	/**
	 * InputStream that pulls characters from a Reader in chunks and serves their bytes in the
	 * given encoding; the next chunk is read and encoded only when the current chunk's bytes are
	 * used up, and the first chunk is read on the first read call.
	 */
	public class ReaderToStream extends InputStream {
		private Reader reader;
		/**
		 * Characters are read in chunks of up to 500, and each chunk is encoded on its own; a
		 * surrogate pair is kept within one chunk. The byte count varies: 500 ASCII characters
		 * give 500 bytes, while 500 'é' give 1000 bytes in UTF-8.
		 */
		private char[] cbuf = new char[500];
		private byte[] bbuf = null;		
		private int boff;
		private int blen;
		private int clen;
		private boolean initialized = false;
		private String encoding;
		
		private void initFields() {
			this.cbuf = new char[500];
			this.bbuf = null;
			this.initialized = false;
			
		}
		
		/**
		 * Reads at most 499 characters, keeping one slot free so that a chunk ending in a high
		 * surrogate also takes its low surrogate and the pair is encoded together. Returns 0 or -1
		 * when the reader has nothing more.
		 */
		private int readChunk() throws IOException {
			int n = reader.read(cbuf, 0, cbuf.length - 1);
			if (n > 0 && Character.isHighSurrogate(cbuf[n - 1]) && reader.read(cbuf, n, 1) > 0) n++;
			return n;
		}
		
		/**
		 * An unknown encoding name fails only at the first read, as an
		 * UnsupportedEncodingException from getBytes.
		 */
		public ReaderToStream(Reader reader, String encoding) {
			this.initFields();
			this.reader = reader;
			this.encoding = encoding;
		}
		
		public ReaderToStream(Reader reader) {
			this(reader, "UTF-8");
		}

		@Override
		public int read() throws IOException {
			
			byte[] b = new byte[1];
			int ch = this.read(b);
			if (ch == -1) return -1;
			// Masking gives 0 to 255, so a byte of value -1 is not mistaken for end of stream.
			return b[0] & 0xFF;
			
		}

		@Override
		public int read(byte[] buffer) throws IOException {
			return this.read(buffer, 0, buffer.length);
		}

		@Override
		public int available() throws IOException {
			// Counts only the bytes left in the current chunk, and 0 before the first read.
			if (!initialized) {
				return 0;
			} else {
				return blen-boff;
			}
		}
		
		public int read(byte[] b, int off, int len) throws IOException {			
			
			if (b == null) {
	            throw new NullPointerException("Buffer must not be null");
	         }
			
			if (XmlFeldolgozo.this.log.isDebugEnabled()) XmlFeldolgozo.this.log.debug("b.length: "+b.length+", off: "+off+", len: "+len);
			if ((off < 0) || (len < 0) || (off + len > b.length)) {
	            throw new IndexOutOfBoundsException("Invalid parameters, off:"+off+", len: "+len+", buffer length: "+b.length);
	        } else if (len == 0) {
	            return 0;
	        }
			
			if (!initialized) {
				clen = this.readChunk();
				if (clen > 0) {
					bbuf = new String(cbuf, 0, clen).getBytes(this.encoding);
					blen = bbuf.length;
				} else {
					blen = 0;
				}
				boff = 0;
				initialized = true;
			}
			
			// An empty first chunk makes this and every later call return -1.
			if (blen <= 0) return -1;
			
			
			int minlen = -1;
			int numread = 0;
			// For len 1000 and chunks of 499 ASCII characters: 499 bytes are copied and the next
			// chunk read, another 499 are copied, then 2 bytes of the third chunk. 1000 is
			// returned, and the next call starts at offset 2 of that chunk.
			while (numread < len) {				
				minlen = Math.min(blen-boff, len-numread);
				if (minlen <= 0) {
					minlen = -1;
					break;
				}
				
				if (XmlFeldolgozo.this.log.isDebugEnabled()) XmlFeldolgozo.this.log.debug("arraycopy, minlen: "+minlen+", numread: "+numread);
				System.arraycopy(bbuf, boff, b, off+numread, minlen);
				
				numread += minlen;
				boff += minlen;
				
				if (boff == blen) {
					// egy blokk fogyott el, tobbre van igeny
					clen = this.readChunk();
					// An empty next chunk ends this call with the bytes already copied; boff then
					// equals blen, so the next call gets minlen 0 and returns -1.
					if (clen <= 0) {
						break;
					} else {
						bbuf = new String(cbuf, 0, clen).getBytes(this.encoding);
						blen = bbuf.length;
						boff = 0;
					}
				}
			}
						
			int retVal = 0;
			if ((numread == 0)&&(minlen == -1))
				retVal = -1;
			else
				retVal = numread;
			
			if (XmlFeldolgozo.this.log.isDebugEnabled()) XmlFeldolgozo.this.log.debug("returning: "+retVal);
			return retVal;
		};
		
	}
	
	/**
	 * Event reader that first returns one held event and then the parent's events, so that a start
	 * tag already taken from the parser can be read again by XmlFilterEventReader. Only hasNext,
	 * nextEvent, peek and nextTag check the held event; other inherited methods, such as next, go
	 * straight to the parent.
	 */
	public class PushBackXMLEventReader extends EventReaderDelegate {
		private XMLEvent eventToPushBack; 
		
		public PushBackXMLEventReader(XMLEventReader parent, XMLEvent eventToPushBack) {			
			super(parent);
			this.eventToPushBack = eventToPushBack;
		}
		
		public boolean hasNext() {
			if (this.eventToPushBack != null) return true;
			return super.hasNext();
		}

		public XMLEvent nextEvent() throws XMLStreamException {
			if (this.eventToPushBack != null) {
				XMLEvent tmpEvent = this.eventToPushBack;
				this.eventToPushBack = null;
				return tmpEvent;
			}
			return super.nextEvent();
		}
		
		public XMLEvent peek() throws XMLStreamException {
			if (this.eventToPushBack != null) return this.eventToPushBack;
			return super.peek();
		}
		
		public XMLEvent nextTag() throws XMLStreamException {
			// A held text event is not returned by nextTag; the call goes to the parent and the
			// held event stays pending.
			if (this.eventToPushBack != null && 
					(this.eventToPushBack.isStartElement() || 
					this.eventToPushBack.isEndElement() ) )	{
				XMLEvent tmpEvent = this.eventToPushBack;
				this.eventToPushBack = null;
				return tmpEvent;			      
		    } 
			return super.nextTag();
		}
	}
}
