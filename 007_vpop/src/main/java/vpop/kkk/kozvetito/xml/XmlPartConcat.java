package vpop.kkk.kozvetito.xml;

import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLEventWriter;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.events.XMLEvent;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import vpop.comm.egyablak.kkk.dto.AbevCsatolmanyDTO;
import vpop.comm.egyablak.kkk.stax.InputStreamHandler;
import vpop.comm.egyablak.kkk.stax.XmlData;
import vpop.comm.egyablak.kkk.stax.XmlFeldolgozo;
import vpop.kkk.kozvetito.dto.UzenetXmlDTO;

/**
 *  A body xml esemenyeit a megadott XMLEventWriter-be irja at (csatolmanyok nelkul).
 *  
 *  writeStart, writeEnd: a body nyito, illetve lezaro eleme is kiirasra kerul-e.
 */
public class XmlPartConcat extends XmlFeldolgozo {

    private static final Log log = LogFactory.getLog( XmlPartConcat.class );

	/** üzenet tartalma */
	private UzenetXmlDTO uzenetXml;
	private XMLEventWriter ew;
	/**
	 * a body nyito eleme is kiirasra kerul-e
	 */
	private boolean writeStart;
	
	/**
	 * a body lezaro eleme is kiirasra kerul-e
	 */
	private boolean writeEnd;
	
	private OutputStream baos = null;

	public XmlPartConcat(UzenetXmlDTO uzenetXml, XMLEventWriter ew, boolean writeStart, boolean writeEnd ) {
		this.uzenetXml = uzenetXml;
		this.ew = ew;
		this.writeStart = writeStart;
		this.writeEnd = writeEnd;
	}
	
	/**
	 * The header is not copied. Only body events go to ew.
	 */
	@Override
	protected void storeHeader(Object msg, XmlData xmlData) throws Exception {
	}


	/**
	 * A body xml esemenyeit az ew writer-be masolja.
	 */
	@Override
	protected InputStreamHandler createBodyStreamHandler() throws Exception {
		return new InputStreamHandler() {
			@Override
			public void handleInputStream( InputStream inputStream)
					throws Exception {
				
				XMLInputFactory inFactory = createXMLInputFactory();
				XMLEventReader er = inFactory.createXMLEventReader( inputStream );
				
				// count is the element depth inside the body stream. Events at depth 0, such as
				// document start and end or text outside the root, are never copied.
				int	count = 0;
				
				while ( er.hasNext() ) {
					XMLEvent ev = er.nextEvent();

					// kezdő elemre csak akkor van szükség
					//	ha a writeStart jelzőbit beáll!!
					if( count==0 && ev.isStartElement() && writeStart ) {
						ew.add(ev);
					}

					// esemény ellenőrzések
					if ( ev.isEndElement() ) {
						// Depth drops before the write check, so a closing tag at depth 1 or more
						// is copied. Only the outermost closing tag falls to writeEnd.
						count--;}
					
					// visszaírás, csak ha ez nem az első vagy az utolsó elem
					if( count > 0 )
						ew.add( ev );
					
					// counter növelés
					if ( ev.isStartElement() )
						count++;
					
					// lezáró elemre csak akkor van szükség,
					// ha a writeEnd jelzőbit beáll
					if( count==0 && ev.isEndElement() && writeEnd) {
						ew.add( ev );}
				}
			}
		};
	}

	// ================================================================================================
    protected void closeBodyOutput() throws Exception {
		if ( baos!=null )
			baos.close();
	}
	
	// ================================================================================================
	@Override
	protected void storeAttachment(AbevCsatolmanyDTO csatolmany)
			throws Exception {
	}

	// ================================================================================================
	@Override
	protected InputStreamHandler createAttachmentStreamHandler(
			AbevCsatolmanyDTO csatolmany) throws Exception {
		// Attachments get no stream handler here.
		return null;
	}

	@Override
	protected void closeAttachmentOutput(AbevCsatolmanyDTO csatolmany)
			throws Exception {
	}
	
}
