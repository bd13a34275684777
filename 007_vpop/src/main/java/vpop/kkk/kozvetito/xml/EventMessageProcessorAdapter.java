/*
 * Callback contract through which EventMessageProcessorImpl hands its prepared XMLEventReader and
 * the envelope flag to the code that reads the message content.
 */
package vpop.kkk.kozvetito.xml;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLStreamException;

public interface EventMessageProcessorAdapter {

    public void handleReader(ParsingContext pcontext, XMLEventReader parser, boolean useEnvelope)
        throws XMLStreamException, ParserConfigurationException;
}
