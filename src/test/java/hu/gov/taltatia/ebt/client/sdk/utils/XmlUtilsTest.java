/*
 * Checks two helpers of XmlUtils. getMessageType is expected to skip the XML declaration and any
 * comment and return the root element's namespace and local name joined by '#'. validateXml is
 * checked against the VPEnvelope.xsd resource. Both turn bad input into a MessageException.
 */
package hu.gov.taltatia.ebt.client.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import hu.gov.taltatia.ebt.client.sdk.exception.base.MessageException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.junit.Test;

public class XmlUtilsTest {

    /**
     * The %s placeholder holds the Created value, so each test fills in a valid or an invalid
     * timestamp in an otherwise identical envelope.
     */
    private static final String ENVELOPE = "<vp:VPEnvelope xmlns:vp=\"http://schemas.vam.gov.hu/VPEnvelope/1.0\"><vp:Header>"
            + "<vp:MessageID>uuid:1</vp:MessageID><vp:MessageType>t</vp:MessageType><vp:To>C</vp:To>"
            + "<vp:Created>%s</vp:Created></vp:Header><vp:Body><x/></vp:Body></vp:VPEnvelope>";

    private static InputStream stream(String text) throws Exception {
        return new ByteArrayInputStream(text.getBytes("UTF-8"));
    }

    /**
     * Opens a new stream on each call, so no schema stream is reused between validations.
     */
    private static InputStream xsd() {
        return XmlUtils.class.getResourceAsStream("/VPEnvelope.xsd");
    }

    @Test
    public void messageTypeIsRootNamespaceAndNameAndBadXmlIsAMessageError() throws Exception {
        assertEquals("http://schemas.vam.gov.hu/VPFault/1.0#Fault",
                XmlUtils.getMessageType(stream("<?xml version=\"1.0\"?><!-- c --><f:Fault xmlns:f=\"http://schemas.vam.gov.hu/VPFault/1.0\"><f:Code/></f:Fault>")));
        try {
            XmlUtils.getMessageType(stream("no xml"));
            fail("no message type for text");
        } catch (MessageException expected) {
            // the caller answers a VPFault
        }
    }

    @Test
    public void validateXmlPassesAValidDocumentAndRejectsAnInvalidOneAsMessageError() throws Exception {
        XmlUtils.validateXml(stream(String.format(ENVELOPE, "2010-01-04T00:15:00+01:00")), xsd());
        // A plain word where the schema wants a date-time is the only difference that makes this
        // envelope invalid.
        String invalid = String.format(ENVELOPE, "yesterday");
        try {
            XmlUtils.validateXml(stream(invalid), xsd());
            fail("valid: " + invalid);
        } catch (MessageException expected) {
            // the downloaded envelope is marked failed and the batch goes on
        }
    }
}
