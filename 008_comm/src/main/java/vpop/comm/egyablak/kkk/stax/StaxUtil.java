/*
 * Offers two StAX helpers over XML text. copyMessage re-serialises a stream into a String under a
 * fresh document declaration and keeps only the element tree. getRootElement reads a String just
 * far enough to return the name of its first element. Both turn off external entity support on
 * their input factory before creating a reader.
 */
package vpop.comm.egyablak.kkk.stax;

import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLEventFactory;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLEventWriter;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.XMLEvent;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class StaxUtil {

	private static final Log log = LogFactory.getLog(StaxUtil.class);
		
	public static String copyMessage(InputStream inp, String encoding) 
	throws XMLStreamException {
		
		XMLInputFactory inFactory = XMLInputFactory.newInstance();
		// külső entitások feloldásának tiltása
		inFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
		XMLOutputFactory outFactory = XMLOutputFactory.newInstance();
		XMLEventFactory eventFactory = XMLEventFactory.newInstance();
		XMLEventReader er = inFactory.createXMLEventReader(inp);
		
		StringWriter sw = new StringWriter();
		
		XMLEventWriter ew = outFactory.createXMLEventWriter(sw);
		
		// The encoding only labels the written declaration, because the result is a Java String; a
		// null encoding uses createStartDocument's defaults.
		if (encoding != null) {
			ew.add(eventFactory.createStartDocument(encoding));
		} else {
			ew.add(eventFactory.createStartDocument());
		}
		copyBody (er, ew);
		ew.add(eventFactory.createEndDocument());
		
		ew.flush();
		ew.close();
		er.close();
		
		return sw.toString();		
		
	}

	/**
	 * Csak az elemeken belüli eseményeket másolja át a kimenetre.
	 */
	protected static void copyBody (XMLEventReader er, XMLEventWriter ew) 
		throws XMLStreamException {

		// count is the element depth. It rises before a start tag is written and falls after an
		// end tag is written, so both root tags are copied, while the source's own document events
		// and any comments outside the root are dropped. Example: <!--c--><a><b/></a> copies as
		// <a><b></b></a>.
		int count = 0;
		while (er.hasNext()) {
			XMLEvent ev = er.nextEvent();
			if (ev.isStartElement()) {
				count++;
			}
			if (count > 0) {
				ew.add(ev);
			}
			if (ev.isEndElement()) {
				count--;
			}
		}
		
	
	}
	
	public static QName getRootElement (String message) 
		throws XMLStreamException {
	
		XMLInputFactory inFactory = XMLInputFactory.newInstance();
		// külső entitások feloldásának tiltása
		inFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
		Reader reader = new StringReader(message);
		XMLEventReader er = inFactory.createXMLEventReader(reader);
		QName rootElement = null;
		
		// Stops at the first start element, so the rest of the message is never parsed; a message
		// with no element returns null.
		while (er.hasNext() && rootElement == null) {
			XMLEvent ev = er.nextEvent();
			// nem foglalkozunk a dokumentum kezdetével (XMLStreamConstants.START_DOCUMENT)
			if (ev.isStartElement()) {
				rootElement = ev.asStartElement().getName();
				if (log.isDebugEnabled()) {
					log.debug("Found rootElement: " + rootElement);
				}
			}
		}
		
		er.close();
				
		return rootElement;
	}

}
