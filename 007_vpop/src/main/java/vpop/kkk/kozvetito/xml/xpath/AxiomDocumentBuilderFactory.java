/*
 * Parses XML from a byte stream or a string into an Axiom element tree and returns its root
 * element. Both overloads follow the same steps. Each creates a fresh StAX factory with external
 * entity support turned off, opens a stream reader over the input, and lets a StAXOMBuilder yield
 * the document element.
 */
package vpop.kkk.kozvetito.xml.xpath;

import java.io.InputStream;
import java.io.StringReader;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.impl.builder.StAXOMBuilder;

import vpop.kkk.kozvetito.xml.InvalidMessageException;

public class AxiomDocumentBuilderFactory {

    public OMElement buildDocumentElement(InputStream inp) {
        // A new factory per call keeps the external-entity setting local to this parse. A parse
        // error raised by the reader is rethrown as InvalidMessageException.
        XMLInputFactory factory = XMLInputFactory.newInstance();
        factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
        try {
            XMLStreamReader parser = factory.createXMLStreamReader(inp);
            StAXOMBuilder builder = new StAXOMBuilder(parser);
            return builder.getDocumentElement();
        } catch (XMLStreamException ex) {
            throw new InvalidMessageException(ex);
        }
    }

    public OMElement buildDocumentElement(String xml) {
        XMLInputFactory factory = XMLInputFactory.newInstance();
        factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
        try {
            XMLStreamReader parser = factory.createXMLStreamReader(new StringReader(xml));
            StAXOMBuilder builder = new StAXOMBuilder(parser);
            return builder.getDocumentElement();
        } catch (XMLStreamException ex) {
            throw new InvalidMessageException(ex);
        }
    }



}
