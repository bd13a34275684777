/*
 * Performs the same envelope handling as the event-based processor, but passes a cursor-style
 * XMLStreamReader to a MessageProcessorAdapter. processMessage always reads the context's stored
 * XML and wraps the parser in a filter when an envelope is used. findVpBody checks the root, fills
 * the header map through fillHeaderMap and stops on the Body start tag. A missing Body is rejected
 * here.
 */
package vpop.kkk.kozvetito.xml;

import java.io.InputStream;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.stream.StreamFilter;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.events.XMLEvent;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MessageProcessorImpl {

    private static final Log log = LogFactory.getLog(MessageProcessorImpl.class);

    public static final QName VPENVELOPE = new QName("http://schemas.vam.gov.hu/VPEnvelope/1.0", "VPEnvelope");
    public static final QName VPHEADER = new QName("http://schemas.vam.gov.hu/VPEnvelope/1.0", "Header");
    public static final QName VPBODY = new QName("http://schemas.vam.gov.hu/VPEnvelope/1.0", "Body");

    private MessageProcessorAdapter messageProcessorAdapter;

    private QNameFormatter qNameFormatter;

    public void processMessage(ParsingContext pcontext, boolean useEnvelope) {
        processMessage(pcontext, useEnvelope, true);
    }

    public void processMessage(ParsingContext pcontext, boolean useEnvelope, boolean filterOutEndOfVPBody) {

        try {
            InputStream inputStream = pcontext.getNewInputStream();

            XMLInputFactory factory = XMLInputFactory.newInstance();
            factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);

            XMLStreamReader rawParser = factory.createXMLStreamReader(inputStream);

            XMLStreamReader baseParser = null;
            // With an envelope, the </Body> filter rejects </Body> and what follows only if the
            // third argument is true.
            if (useEnvelope) {
                // a </Body> es az utana kovetkezo esemenyek kiszurese
                StreamFilter filter = new StreamFilter() {

                    private boolean doFilter = filterOutEndOfVPBody;
                    // Latches on the first </Body>, so every later event is rejected as well.
                    private boolean end = false;

                    public boolean accept(XMLStreamReader reader) {
                        if (end) {
                            return false;
                        }

                        // At debug level, the local name of every end tag is logged, whether it is
                        // filtered or not.
                        if (reader.getEventType() == XMLEvent.END_ELEMENT) {
                            if (log.isDebugEnabled()) {
                                log.debug(reader.getLocalName());
                            }
                            if (VPBODY.equals(reader.getName()) && doFilter) {
                                if (log.isDebugEnabled()) {
                                    log.debug("Body found, rejecting, line: " + reader.getLocation().getLineNumber());
                                }
                                end = true;
                                return false;
                            }
                        }

                        return true;
                    }

                };
                baseParser = factory.createFilteredReader(rawParser, filter);

                // An envelope without a Body start tag is rejected before the adapter runs.
                if (!findVpBody(pcontext, baseParser)) {
                    throw new InvalidMessageException("Envelope body missing!");
                }
            } else {
                baseParser = rawParser;
            }

            // With the envelope, the parser's current event is the Body start tag itself, because
            // findVpBody stops on it; without the envelope, the raw parser is at the document
            // start.
            messageProcessorAdapter.handleParser(pcontext, baseParser, useEnvelope);

        } catch (XMLStreamException xse) {
            throw new InvalidMessageException(xse);
        } catch (ParserConfigurationException pce) {
            throw new WrongSchemaException(pce);
        }
    }


    /**
     * Returns true once the Body start tag has been read and leaves the parser on it, or false if
     * input ends first; the first start tag must be VPEnvelope.
     */
    protected boolean findVpBody(ParsingContext pcontext, XMLStreamReader baseParser) throws XMLStreamException {
        boolean envelopeFound = false;
        boolean bodySeen = false;
        while (baseParser.hasNext() && !bodySeen) {
            int event = baseParser.next();

            if (event == XMLEvent.START_ELEMENT) {
                if (!envelopeFound) {
                    if (!VPENVELOPE.equals(baseParser.getName())) {
                        throw new InvalidMessageException("Root element must be "
                                + qNameFormatter.formatQName(VPENVELOPE));
                    }

                    pcontext.setEnvelopeQName(baseParser.getName());
                    envelopeFound = true;
                }

                if (VPHEADER.equals(baseParser.getName())) {
                    fillHeaderMap(baseParser, pcontext.getHeaderMap());
                }

                if (VPBODY.equals(baseParser.getName())) {
                    bodySeen = true;
                }
            }
        }

        if (log.isDebugEnabled()) {
            log.debug("Body found, passing to fileUploadLogic, line: " + baseParser.getLocation().getLineNumber());
        }
        return bodySeen;
    }

    protected void fillHeaderMap(XMLStreamReader parser, Map headerMap) throws XMLStreamException {
        boolean end = false;

        while (parser.hasNext() && !end) {
            int event = parser.next();

            // getElementText leaves the parser on a child's end tag and next() moves past it, so
            // the end tags this loop sees are those it reaches itself, ending at </Header>.
            if ((event == XMLEvent.END_ELEMENT) && VPHEADER.equals(parser.getName())) {
                end = true;
            }

            if (event == XMLEvent.START_ELEMENT) {
                String nodeName = parser.getLocalName();

                if ("Properties".equals(nodeName)) {
                    // csak tarolo elem, a Property gyerekei kerulnek be
                } else if ("Property".equals(nodeName)) {
                    String propName = parser.getAttributeValue(null, "name");
                    // getElementText requires text-only content, so a child element here throws
                    // XMLStreamException, which processMessage turns into InvalidMessageException;
                    // an empty element gives an empty string, not null.
                    String propValue = parser.getElementText();
                    headerMap.put("Property." + propName, propValue);
                } else {
                    String text = parser.getElementText();
                    // Keyed by local name only; a repeated name overwrites the earlier value.
                    headerMap.put(nodeName, text);
                }

            }
        }
    }

    public void setMessageProcessorAdapter(MessageProcessorAdapter messageProcessorAdapter) {
        this.messageProcessorAdapter = messageProcessorAdapter;
    }

    public MessageProcessorAdapter getMessageProcessorAdapter() {
        return messageProcessorAdapter;
    }

    public void setQNameFormatter(QNameFormatter qNameFormatter) {
        this.qNameFormatter = qNameFormatter;
    }

    public QNameFormatter getQNameFormatter() {
        return qNameFormatter;
    }

}
