/*
 * Validates the body of an enveloped message against an XSD chosen by the message type named in
 * its header, working as one processor on a shared multiplied input stream. doRun feeds the stream
 * through an XmlFeldolgozo subclass: storeHeader keeps the header data, and the body handler reads
 * just far enough to find the body's root element. It then checks that the root's formatted name
 * equals the header's MessageType, looks up that schema and its included schemas, rewinds, and
 * validates the whole body. Attachments are read and discarded. Any failure is kept in errorResult
 * and signalled as FAILURE for the caller to collect.
 */
package vpop.kkk.kozvetito.xml.xsd;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.XMLConstants;
import javax.xml.namespace.QName;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;
import javax.xml.validation.Schema;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.MessageSource;

import vpop.comm.egyablak.kkk.dto.AbevCsatolmanyDTO;
import vpop.comm.egyablak.kkk.stax.CopyToOutFromInStreamHandler;
import vpop.comm.egyablak.kkk.stax.InputStreamHandler;
import vpop.comm.egyablak.kkk.stax.XmlData;
import vpop.comm.egyablak.kkk.stax.XmlFeldolgozo;
import vpop.kkk.euc.dto.Sema;
import vpop.kkk.kozvetito.dao.NoDataFoundException;
import vpop.kkk.kozvetito.dao.TooManyRowsException;
import vpop.kkk.kozvetito.dto.UzenetDTO;
import vpop.kkk.kozvetito.logic.EucSelectLogic;
import vpop.kkk.kozvetito.utils.InputStreamMultiplier;
import vpop.kkk.kozvetito.utils.MultipliedInputStreamProcessor;
import vpop.kkk.kozvetito.xml.InvalidMessageException;
import vpop.kkk.kozvetito.xml.QNameFormatter;
import vpop.kkk.kozvetito.xml.WrongSchemaException;
import vpop.kkk.kozvetito.xml.XSDHandler;

/**
 * Ellenorzi a beboritekolt uzenet torzsenek XSD szerinti helyesseget,
 * ellenorizve, hogy az uzenet tipusa az-e, amit a fejlec mond.
 */
public class MessagePartsXsdHandler extends MultipliedInputStreamProcessor {

	protected XSDHandler xsdHandler;
	private QNameFormatter qNameFormatter;
	private EucSelectLogic eucSelectLogic;
	private MessageSource errorMessages;

	private UzenetDTO uzenet;
	
	private boolean stop = false;
	
	/**
	 * Stays null on success; doRun stores whatever was thrown here, and XSDValidationManager reads
	 * it after waitForFinish to choose the exception it throws.
	 */
	private Throwable errorResult = null;
	
	public MessagePartsXsdHandler(InputStreamMultiplier.MultipliedInputStream inp, XSDHandler xsdHandler,
													QNameFormatter qNameFormatter, EucSelectLogic eucSelectLogic, 
													MessageSource errorMessages, UzenetDTO uzenet) {
		super(inp);
		this.xsdHandler = xsdHandler;
		this.qNameFormatter = qNameFormatter;
		this.eucSelectLogic = eucSelectLogic;
		this.errorMessages = errorMessages;
		this.uzenet = uzenet;
	}

	/* (non-Javadoc)
	 * @see vpop.kkk.kozvetito.utils.MultipliedInputStreamProcessor#doRun()
	 */
	@Override
	public void doRun() {
		try {
			XmlFeldolgozo xmlFeldolgozo = new 
				XsdCheckXmlFeldolgozo();
			// The outer uzenet goes to process, but the body handler reads uzenet and xmlData from
			// the inner class's own fields, which storeHeader sets, so the header must be stored
			// before the body stream is handled.
			xmlFeldolgozo.process(uzenet, getInputStream());
			if (log.isDebugEnabled()) log.debug("MessagePart validated."); 
		} catch (Throwable t) {
			errorResult = t;
			log.error("An error occured during processing: " + t.getMessage(), t);
			signalStateChange(StateChange.FAILURE);
		}
	}

	public class XsdCheckXmlFeldolgozo extends XmlFeldolgozo {

		/**
		 * Holds the header parameters; the body handler reads MessageType from them.
		 */
		private XmlData xmlData;
		private UzenetDTO uzenet;

		@Override
		protected void storeHeader(Object object, XmlData xmlData)
				throws Exception {
			if (log.isDebugEnabled()) log.debug("storeHeader, output: ");
			this.uzenet = (UzenetDTO)object;
			this.xmlData = xmlData;
		}

		@Override
		protected InputStreamHandler createBodyStreamHandler() {
			return new InputStreamHandler() {
				
				public void handleInputStream(InputStream inp) throws Exception {
					log.debug("InputStream: " + inp.getClass().getName() + ", available: " + inp.available());
					// Only the first 10000 bytes can be replayed: the root search reads through
					// this wrapper, which is then reset once so validation starts again from byte
					// 0. If no start element appears within those bytes, the parser sees end of
					// stream.
					BuffferedBeginningInputStream bufInp = new BuffferedBeginningInputStream(inp, 10000);
					XMLInputFactory factory = XMLInputFactory.newInstance();
					// External entities are not resolved, and where supported an empty
					// ACCESS_EXTERNAL_DTD permits no protocol for fetching external DTDs.
					factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
					if (factory.isPropertySupported(XMLConstants.ACCESS_EXTERNAL_DTD)) {
						factory.setProperty(XMLConstants.ACCESS_EXTERNAL_DTD, "");
					}
					XMLStreamReader baseParser = factory.createXMLStreamReader(bufInp);
					QName msgType = null;
					// Stops at the first START_ELEMENT, which is the root; prolog events such as
					// comments or processing instructions before it are skipped.
					while (baseParser.hasNext()) {
						int event = baseParser.next();
						if (log.isDebugEnabled()) log.debug("Searching root element, current event: " + event + 
								", location.line:" + baseParser.getLocation().getLineNumber() +
								", location.pos:" + baseParser.getLocation().getColumnNumber());
						if (event == XMLStreamConstants.START_ELEMENT) {
							msgType = baseParser.getName();
							if (log.isDebugEnabled()) {
								log.debug("Root: " + msgType); 
								log.debug("NamespaceURI: " + baseParser.getNamespaceURI());
							}
							break;
						}
						
					}
					// An input with no element at all, such as an empty body, reaches this point
					// with msgType still null.
					if (msgType == null) throw new InvalidMessageException("Message body missing!");
					// A szabaly szerint beboritekolt uzenetnek a fejec MessageType attributumaban megadott
					// nevu schemaval kell rendelkeznie...
					String headMsgType = (String)xmlData.getHeadParams().get("MessageType");
					String body = MessagePartsXsdHandler.this.getQNameFormatter().formatQName(msgType);
					// A missing MessageType yields null, which never equals body, so it is
					// rejected just like a mismatch.
					if (!body.equals(headMsgType)) 
						throw new InvalidMessageException("A fejlecben megadott uzenettipus (" + headMsgType +
														") nem egyezik a beboritekolt uzenet tipusaval (" + body + ")!");
					// Both the body schema and its included schemas are looked up by the message's
					// submission timestamp.
					Sema bodySema = getSema(body, uzenet.getBekuldesTS());
					List<Sema> includeSemak = getEucSelectLogic().selectMSema(bodySema.getAzon(), uzenet.getBekuldesTS());
					List<Sema> egyebSemak = new ArrayList<Sema>();
					Schema schemaDoc = xsdHandler.getSchema(bodySema, egyebSemak, includeSemak);
					// The reset must come after the root search and before validate, and it may
					// happen only once; a second reset throws.
					bufInp.reset();
					xsdHandler.validate(schemaDoc, bufInp);
				}
				
			};
		}

		@Override
		protected void closeBodyOutput() throws Exception {
			if (log.isDebugEnabled()) log.debug("closeBodyOutput");
		}

		@Override
		protected void storeAttachment(AbevCsatolmanyDTO csatolmany)
				throws Exception {
			if (log.isDebugEnabled()) log.debug("StoreAttachment, csatolmany " + csatolmany);
		}

		@Override
		protected InputStreamHandler createAttachmentStreamHandler(
				AbevCsatolmanyDTO csatolmany) throws Exception {
			// Attachment bytes are copied into an OutputStream whose write ignores each byte, so
			// attachment content is consumed without being kept.
			return new CopyToOutFromInStreamHandler(new OutputStream() {
				
				@Override
				public void write(int b) {}
				
			});
		}

		@Override
		protected void closeAttachmentOutput(AbevCsatolmanyDTO csatolmany)
				throws Exception {
			if (log.isDebugEnabled()) log.debug("closeAttachmentOutput, csatolmany: " + csatolmany);
		}
		
	}
	
	public void onStopProcessing() {
		stop = true;
	}
	
	public Throwable getErrorResult() {
		return errorResult;
	}
	
	/**
	 * Records the first buffsize bytes of inp as they are read so they can be replayed once after
	 * reset. Before reset it ends at buffsize bytes; after reset it replays the buffer, then
	 * continues from inp.
	 */
	public class BuffferedBeginningInputStream extends InputStream {

		private InputStream inp;
		private int buffsize;
		/**
		 * pos is the next buffer index handed to the caller, blen is how many buffer bytes have
		 * been filled, and initialized marks that the first fill has happened.
		 */
		private int pos = 0;
		private int blen = 0;
		private boolean initialized = false;
		private boolean resetted = false;
		private byte[] buffer;
		
		public BuffferedBeginningInputStream(InputStream inp, int buffsize) {
			this.inp = inp;
			this.buffsize = buffsize;
			this.buffer = new byte[buffsize];
		}
		
		/* (non-Javadoc)
		 * @see java.io.InputStream#read(byte[], int, int)
		 */
		@Override
		public int read(byte[] b, int off, int len) throws IOException {
			// Ha meg nem telitett be a buffer, akkor atmasoljuk
			// belole az adatokat...
			int n;
			if (pos < buffsize) {
				// Refills on the very first read or when the caller has consumed everything filled
				// so far, writing from blen onward. For example, with buffsize 10000, a first
				// underlying read of 4096 sets blen to 4096, and a caller asking for 8192 gets
				// 4096. The next call finds pos equal to blen and reads into buffer[4096..9999].
				if ((pos == 0 && !initialized) || pos == blen) {
					initialized = true;
					// Ha elertunk a buffer utolso adatahoz, de meg nem tellt
					// bele, akkor probalunk beteni meg belole, itt is ugyanugy viselkedunk,
					// mintha csak ugyanebbol a bufferbol olvasgatna valaki...
					int numread = inp.read(buffer, pos, buffsize - pos);
					if (log.isDebugEnabled()) log.debug("MyBuf: init, buffersize: " + buffsize + ", numread: " + numread);
					// End of input from inp is passed straight back to the caller.
					if (numread <= 0) return numread;
					blen += numread;
				}
				int minlen = Math.min(len, blen - pos);
				if (log.isDebugEnabled()) log.debug("MyBuf: pos: " + pos + ", off: " + off +", minlen: " + minlen);
				System.arraycopy(buffer, pos, b, off, minlen);
				pos += minlen;
				return minlen;
			}
			else {
				// Ha meg nem volt reset, akkor itt megall...
				if (!resetted) return -1;
				// Reset utan a buffer vegen tul az eredeti streambol
				// olvas tovabb...
				n = inp.read(b, off, len);
				if (log.isDebugEnabled()) log.debug("MyBuf: returning from stream, off: " + off + ", len: " + len +
													", number of bytes read: "  + n);
				return n;
			}
		}
		
		@Override
		public void reset() throws IOException {
			// Ha mar egyszer volt reset, akkor itt elhasal...
			if (resetted) throw new IllegalStateException("It can't be resetted again!");
			pos = 0;
			resetted = true;
		}
		
		/* (non-Javadoc)
		 * @see java.io.InputStream#read()
		 */
		@Override
		public int read() throws IOException {
			byte[] b = new byte[1];
			int ch = read(b);
			if (ch == -1) return -1;
			// Masking to 0..255 keeps a 0xFF byte distinct from the -1 end marker.
			return b[0] & 0xFF;
		}
		
		
		/* (non-Javadoc)
		 * @see java.io.InputStream#read(byte[])
		 */
		@Override
		public int read(byte[] b) throws IOException {
			return read(b, 0, b.length);
		}
		
	}
	
	public void setQNameFormatter(QNameFormatter qNameFormatter) {
		this.qNameFormatter = qNameFormatter;
	}

	public QNameFormatter getQNameFormatter() {
		return qNameFormatter;
	}

	/**
	 * Maps a missing schema to InvalidMessageException and an ambiguous lookup to
	 * WrongSchemaException. Both use localised texts from errorMessages with the schema name or
	 * the lookup error's message as the argument; only the second keeps the original cause.
	 */
	protected Sema getSema(String semaNev, long referenceDate) {
		try {
			return getEucSelectLogic().getSema(0, null, semaNev, referenceDate);
		} catch (NoDataFoundException ndfEx) {
			throw new InvalidMessageException(errorMessages.getMessage(
					"XSDVALIDATORADAPTER_INVALID_SEMA", new Object[]{semaNev}, new Locale("hu", "HU")));
		} catch (TooManyRowsException tmrEx) {
			throw new WrongSchemaException(errorMessages.getMessage(
					"XSDVALIDATORADAPTER_WRONG_SEMA", new Object[]{tmrEx.getMessage()}, new Locale("hu")), tmrEx);
		}
	}

	public void setEucSelectLogic(EucSelectLogic eucSelectLogic) {
		this.eucSelectLogic = eucSelectLogic;
	}

	public EucSelectLogic getEucSelectLogic() {
		return eucSelectLogic;
	}
	private static final Log log = LogFactory.getLog(MessagePartsXsdHandler.class);
}
