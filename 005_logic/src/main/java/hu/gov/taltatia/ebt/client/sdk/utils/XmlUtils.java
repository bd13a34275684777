package hu.gov.taltatia.ebt.client.sdk.utils;

import hu.gov.taltatia.ebt.client.sdk.exception.SdkInternalException;
import hu.gov.taltatia.ebt.client.sdk.exception.SdkMessageException;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.XMLConstants;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.xml.sax.SAXException;

/**
 * XML helpers of the SDK. Both methods close the streams they get.
 */
public class XmlUtils {

    /**
     * Validates a document against a schema.
     *
     * @throws SdkMessageException when the document is not well-formed or not valid
     * @throws SdkInternalException when the schema itself cannot be read
     */
    public static void validateXml(InputStream xml, InputStream xsd) throws IOException {
        try {
            Schema schema;
            try {
                schema = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(new StreamSource(xsd));
            } catch (SAXException e) {
                throw new SdkInternalException("Invalid XML schema: " + e.getMessage(), "sdk_xmlutils.invalid_schema", e);
            }
            try {
                Validator validator = schema.newValidator();
                // external DTDs and entities of the document are not fetched
                validator.setProperty(XMLConstants.ACCESS_EXTERNAL_DTD, "");
                validator.validate(new StreamSource(xml));
            } catch (SAXException e) {
                throw new SdkMessageException("XML document is not valid: " + e.getMessage(), "sdk_xmlutils.invalid_xml", e);
            }
        } finally {
            IOUtils.closeQuietly(xml);
            IOUtils.closeQuietly(xsd);
        }
    }

    /**
     * The message type of a document: the namespace and the local name of its root element, joined
     * by '#', e.g. "http://schemas.vam.gov.hu/VPFault/1.0#Fault".
     *
     * @throws SdkMessageException when the document is not well-formed XML
     */
    public static String getMessageType(InputStream xml) {
        try {
            XMLInputFactory factory = XMLInputFactory.newInstance();
            factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
            XMLStreamReader reader = factory.createXMLStreamReader(xml);
            while (reader.hasNext()) {
                if (reader.next() == XMLStreamConstants.START_ELEMENT) {
                    return StringUtils.defaultString(reader.getNamespaceURI()) + "#" + reader.getLocalName();
                }
            }
            throw new SdkMessageException("XML document has no root element", "sdk_xmlutils.no_root_element");
        } catch (XMLStreamException e) {
            throw new SdkMessageException("XML document cannot be read: " + e.getMessage(), "sdk_xmlutils.invalid_xml", e);
        } finally {
            IOUtils.closeQuietly(xml);
        }
    }
}
