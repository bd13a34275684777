package vpop.kkk.kozvetito.xml;

import java.io.OutputStream;

import javax.xml.stream.XMLEventFactory;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLEventWriter;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.XMLEvent;

import vpop.kkk.kozvetito.KozvetitoConstants;

/**
 * Writes the body of the message, without its envelope, as a document of its own into the
 * stream found under "NewXmlOutputStream" in the message properties. The body's root element
 * gets the namespace declarations it used from the envelope; text outside the root is dropped.
 */
public class EnvelopeRemoverAdapter implements EventMessageProcessorAdapter, KozvetitoConstants {

	private static final String ENCODING = "UTF-8";

	public void handleReader(ParsingContext pcontext, XMLEventReader parser, boolean useEnvelope)
			throws XMLStreamException {
		OutputStream out = (OutputStream) pcontext.getMessageProperties().get(NEW_XML_OUTPUTSTREAM);
		XMLOutputFactory factory = XMLOutputFactory.newInstance();
		factory.setProperty(XMLOutputFactory.IS_REPAIRING_NAMESPACES, Boolean.TRUE);
		XMLEventWriter writer = factory.createXMLEventWriter(out, ENCODING);
		writer.add(XMLEventFactory.newInstance().createStartDocument(ENCODING));
		int depth = 0;
		while (parser.hasNext()) {
			XMLEvent event = parser.nextEvent();
			if (event.isStartElement()) {
				depth++;
			}
			if (depth > 0) {
				writer.add(event);
			}
			if (event.isEndElement()) {
				depth--;
				// the body's root element is closed: nothing after it belongs to the body
				if (depth == 0) {
					break;
				}
			}
		}
		writer.add(XMLEventFactory.newInstance().createEndDocument());
		writer.flush();
		writer.close();
	}
}
