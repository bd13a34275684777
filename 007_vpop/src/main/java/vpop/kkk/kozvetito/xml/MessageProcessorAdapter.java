/*
 * Callback contract through which MessageProcessorImpl hands its prepared XMLStreamReader and the
 * envelope flag to the code that reads the message content.
 */
package vpop.kkk.kozvetito.xml;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public interface MessageProcessorAdapter {

    public void handleParser(ParsingContext pcontext, XMLStreamReader parser, boolean useEnvelope)
        throws XMLStreamException, ParserConfigurationException;
}
