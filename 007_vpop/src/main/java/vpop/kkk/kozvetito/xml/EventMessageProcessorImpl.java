/*
 * Parses a message with a StAX event reader and passes that reader to an
 * EventMessageProcessorAdapter. When an envelope is expected, processMessage first reads forward
 * through the envelope. It checks the root element, copies Header children into the context's
 * header map through fillHeaderMap and getElementText, and stops just after the Body start tag, so
 * the adapter begins inside Body. The adapter must be set before use, and stream errors surface as
 * InvalidMessageException.
 */
package vpop.kkk.kozvetito.xml;

import java.io.InputStream;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.stream.EventFilter;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.Characters;
import javax.xml.stream.events.EndElement;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class EventMessageProcessorImpl {

    private static final Log log = LogFactory.getLog(EventMessageProcessorImpl.class);

    /**
     * QName equality compares namespace and local name but not prefix, so an element with the same
     * local name in another namespace never matches these.
     */
    public static final QName VPENVELOPE = new QName("http://schemas.vam.gov.hu/VPEnvelope/1.0", "VPEnvelope");
    public static final QName VPHEADER = new QName("http://schemas.vam.gov.hu/VPEnvelope/1.0", "Header");
    public static final QName VPBODY = new QName("http://schemas.vam.gov.hu/VPEnvelope/1.0", "Body");

    /**
     * Called through its getter at the end of processMessage, so it must be set before any message
     * is processed.
     */
    private EventMessageProcessorAdapter eventMessageProcessorAdapter;

    private QNameFormatter qNameFormatter;

    public void processMessage(ParsingContext pcontext, InputStream inputStream, boolean useEnvelope) {
        processMessage(pcontext, inputStream, useEnvelope, true);
    }

    /**
     * Ha useEnvelope igaz, a VPEnvelope fejlecet beolvassa a headerMap-be, es az adapter mar a Body tartalmat kapja.
     * Ha filterOutEndOfVPBody igaz, a </Body> es az utana kovetkezo esemenyek ki vannak szurve.
     */
    public void processMessage(ParsingContext pcontext, InputStream inputStream, boolean useEnvelope,
            boolean filterOutEndOfVPBody) {
        boolean envelopeFound = false;
        try {
            boolean bodyFound = false;

            // A null stream means the message is read again from the XML bytes stored in the
            // context.
            if (inputStream == null) {
                inputStream = pcontext.getNewInputStream();
            }

            XMLInputFactory factory = XMLInputFactory.newInstance();
            // External entity resolution is switched off for every reader this factory creates.
            factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);

            XMLEventReader rawReader = factory.createXMLEventReader(inputStream);

            XMLEventReader baseReader = null;
            if (useEnvelope) {
                if (filterOutEndOfVPBody) {
                    // The end flag latches on the first </Body>, so that event and every later one
                    // are rejected and the adapter's reader has no events left after the last one
                    // inside Body; a new filter is built for each call.
                    EventFilter filter = new EventFilter() {

                        private boolean end = false;

                        public boolean accept(XMLEvent event) {
                            if (end) {
                                return false;
                            }

                            if (event.getEventType() == XMLEvent.END_ELEMENT
                                && VPBODY.equals(((EndElement) event).getName())) {
                                if (log.isDebugEnabled()) {
                                    log.debug("Body found, rejecting, line: " + event.getLocation().getLineNumber());
                                }
                                end = true;
                                return false;
                            }

                            return true;
                        }

                    };
                    baseReader = factory.createFilteredReader(rawReader, filter);
                }
                else {
                    baseReader = rawReader;
                }

                // Consumes events up to and including the Body start tag; if none appears, the
                // loop runs to the end of input and the adapter still receives the exhausted
                // reader.
                while (baseReader.hasNext() && !bodyFound) {
                    XMLEvent event = baseReader.nextEvent();

                    if (event.getEventType() == XMLEvent.START_ELEMENT) {
                        // The first start tag is the root, and any name other than VPEnvelope
                        // aborts the parse; building the message needs qNameFormatter to be set.
                        if (!envelopeFound) {
                            if (!VPENVELOPE.equals(((StartElement) event).getName())) {
                                throw new InvalidMessageException("Root element must be "
                                    + qNameFormatter.formatQName(VPENVELOPE));
                            }

                            pcontext.setEnvelopeQName(((StartElement) event).getName());
                            envelopeFound = true;
                        }

                        // fillHeaderMap consumes events through </Header> on the same reader, so
                        // this loop resumes after the header.
                        if (VPHEADER.equals(((StartElement) event).getName())) {
                            fillHeaderMap(baseReader, pcontext.getHeaderMap());
                        }

                        if (VPBODY.equals(((StartElement) event).getName())) {
                            bodyFound = true;
                        }
                    }
                }
            }
            else {
                baseReader = rawReader;
            }

            // With the envelope the next event the adapter reads is whatever follows <Body>;
            // without it the reader is still at the start of the document.
            getEventMessageProcessorAdapter().handleReader(pcontext, baseReader, useEnvelope);

        } catch (XMLStreamException xse) {
            throw new InvalidMessageException(xse);
        } catch (ParserConfigurationException pce) {
            throw new WrongSchemaException(pce);
        }
    }

    /**
     * A <Header> elemeit olvassa be a headerMap-be a </Header>-ig.
     */
    protected void fillHeaderMap(XMLEventReader reader, Map headerMap) throws XMLStreamException {
        boolean end = false;

        while (reader.hasNext() && !end) {
            XMLEvent event = reader.nextEvent();

            if (event.getEventType() == XMLEvent.END_ELEMENT) {
                EndElement curElement = (EndElement) event;
                if (VPHEADER.equals(curElement.getName())) {
                    end = true;
                }
            }

            if (event.isStartElement()) {
                StartElement curElement = (StartElement) event;

                String nodeName = curElement.getName().getLocalPart();

                if ("Properties".equals(nodeName)) {
                    // csak tarolo elem, a Property gyerekei kerulnek be
                } else if ("Property".equals(nodeName)) {
                    // Example: <Property name="a">x</Property> stores key Property.a with value x;
                    // a missing name attribute yields the key Property.null.
                    String propName = getAttributeValue(curElement, new QName("name"));
                    String propValue = getElementText(reader);
                    headerMap.put("Property." + propName, propValue);
                } else {
                    // Only the child's text events are read. Its end tag is left for the loop, which
                    // ignores it unless it is </Header>.
                    String text = getElementText(reader);
                    // Stored under the local name with the namespace dropped; a repeated name
                    // replaces the earlier value, and an empty child stores null.
                    headerMap.put(nodeName, text);
                }

            }
        }
    }

    protected String getAttributeValue(StartElement event, QName name) {
        Attribute attr = event.getAttributeByName(name);
        if (attr == null) {
            return null;
        }
        return attr.getValue();
    }

    /**
     * A kovetkezo szoveg esemenyeket olvassa (a parser egy szoveget tobb esemenyben is adhat, pl.
     * CDATA vagy hosszu szoveg eseten); ha az osszefuzott szoveg nem csak whitespace, azt adja
     * vissza, kulonben null-t.
     */
    protected String getElementText(XMLEventReader reader) throws XMLStreamException {
        String content = null;

        // Peeks before consuming, so the first non-text event, such as a child start tag or the
        // element's end tag, stays in the reader for the caller; text "a" followed by a CDATA
        // section "b" gives "ab".
        while (reader.hasNext() && reader.peek().isCharacters()) {
            XMLEvent event = reader.nextEvent();

            if (event.isCharacters()) {
                Characters characters = event.asCharacters();
                if (content == null) {
                    content = characters.getData();

                } else {
                    content += characters.getData();
                }
            }
        }

        // Trimming is only used for the test, so real text is returned with its surrounding
        // whitespace intact.
        if (content != null && content.trim().length() == 0) {
            content = null;
        }
        return content;
    }

    public void setQNameFormatter(QNameFormatter qNameFormatter) {
        this.qNameFormatter = qNameFormatter;
    }

    public QNameFormatter getQNameFormatter() {
        return qNameFormatter;
    }

    public void setEventMessageProcessorAdapter(EventMessageProcessorAdapter eventMessageProcessorAdapter) {
        this.eventMessageProcessorAdapter = eventMessageProcessorAdapter;
    }

    public EventMessageProcessorAdapter getEventMessageProcessorAdapter() {
        return eventMessageProcessorAdapter;
    }
}
