/*
 * Round-trips envelopes through VPEnveloper: makeEnvelope writes a header and a body into an
 * output stream, and getVPEnvelopeHeader reads the header back. The tests compare the two headers
 * by their property maps and validate the result against VPEnvelope.xsd. An XML body is expected
 * as the first element under Body, with its namespace and non-ASCII text kept. A binary body is
 * expected as a BinaryData element whose Base64 text decodes to the original bytes. An envelope
 * without a required header element, a document with another root, and truncated XML must each
 * raise a MessageException.
 */
package hu.gov.taltatia.ebt.client.sdk.xml.envelope;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import hu.gov.taltatia.ebt.client.sdk.exception.base.MessageException;
import hu.gov.taltatia.ebt.client.sdk.model.VPEnvelopeHeader;
import hu.gov.taltatia.ebt.client.sdk.utils.DateUtils;
import hu.gov.taltatia.ebt.client.sdk.utils.XmlUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.codec.binary.Base64;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class VPEnveloperTest {

    private static final String VP = "http://schemas.vam.gov.hu/VPEnvelope/1.0";

    /**
     * Fills seven header fields; Created is epoch millisecond 0 turned into an xsd:dateTime string
     * by DateUtils.
     */
    private static VPEnvelopeHeader header() {
        VPEnvelopeHeader header = new VPEnvelopeHeader();
        header.setMessageID("uuid:6F1C2A0E-0B7A-4C1D-9C55-3E2F1A0B9D11");
        header.setRelatesToRaw("0A1B2C3D-0000-4000-8000-000000000001");
        header.setMessageType("http://schemas.example/Business/1.0#Bejelentes");
        header.setFrom("user:client");
        header.setTo("CHANNEL");
        header.setOnBehalfOf("12345678");
        header.setCreated(DateUtils.toXsdDateTime(0L));
        return header;
    }

    /**
     * The boolean picks how the body is embedded: false puts the XML inline and true wraps the
     * bytes in BinaryData, as the two round-trip tests show.
     */
    private static byte[] envelope(VPEnvelopeHeader header, byte[] body, boolean binary) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        VPEnveloper.makeEnvelope(header, new ByteArrayInputStream(body), binary, out);
        return out.toByteArray();
    }

    /**
     * Parses namespace-aware so that Body can be found by its namespace, then returns the first
     * element of any namespace beneath it: BinaryData for a binary body, or the business root for
     * an XML body.
     */
    private static Element body(byte[] envelope) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(envelope));
        Element body = (Element) doc.getElementsByTagNameNS(VP, "Body").item(0);
        return (Element) body.getElementsByTagNameNS("*", "*").item(0);
    }

    /**
     * Comparing whole property maps checks every header field at once, so a field that is dropped
     * or altered on the way through fails the test.
     */
    private static void assertSameHeader(VPEnvelopeHeader expected, VPEnvelopeHeader actual) {
        assertEquals(expected.getProperties(), actual.getProperties());
    }

    private static void assertValid(byte[] envelope) throws Exception {
        XmlUtils.validateXml(new ByteArrayInputStream(envelope), VPEnveloper.class.getResourceAsStream("/VPEnvelope.xsd"));
    }

    @Test
    public void xmlBodyEnvelopeReadsBackWithTheSameHeader() throws Exception {
        VPEnvelopeHeader header = header();
        byte[] envelope = envelope(header, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<b:Bejelentes xmlns:b=\"http://schemas.example/Business/1.0\"><b:Nev>Árvíztűrő</b:Nev></b:Bejelentes>".getBytes("UTF-8"), false);

        assertSameHeader(header, VPEnveloper.getVPEnvelopeHeader(new ByteArrayInputStream(envelope)));
        assertValid(envelope);
        Element root = body(envelope);
        assertEquals("http://schemas.example/Business/1.0", root.getNamespaceURI());
        assertEquals("Árvíztűrő", root.getTextContent());
    }

    @Test
    public void binaryBodyEnvelopeReadsBackWithTheSameHeader() throws Exception {
        VPEnvelopeHeader header = header();
        // only To is set, as the sign test does; the rest is left out of the envelope
        header.setRelatesToRaw(null);
        header.setFrom(null);
        header.setOnBehalfOf(null);
        // The body is 3000 bytes of the pattern i*31 cut to a byte; for example i = 9 gives 279,
        // stored as 23. Since 3000 divides by 3, the Base64 text ends without padding.
        byte[] zip = new byte[3000];
        for (int i = 0; i < zip.length; i++) {
            zip[i] = (byte) (i * 31);
        }
        byte[] envelope = envelope(header, zip, true);

        VPEnvelopeHeader read = VPEnveloper.getVPEnvelopeHeader(new ByteArrayInputStream(envelope));
        assertSameHeader(header, read);
        assertNull(read.getFrom());
        assertValid(envelope);
        Element binaryData = body(envelope);
        assertEquals("BinaryData", binaryData.getLocalName());
        assertArrayEquals(zip, Base64.decodeBase64(binaryData.getTextContent()));
    }

    @Test
    public void headerWithoutRequiredElementOrNotAnEnvelopeIsAMessageError() throws Exception {
        VPEnvelopeHeader noTo = header();
        noTo.setTo(null);
        // Three ways to fail: an envelope written without To, a Fault document in place of an
        // envelope, and XML cut off inside MessageID.
        byte[][] faulty = {
            envelope(noTo, "<a/>".getBytes("UTF-8"), false),
            "<Fault xmlns=\"http://schemas.vam.gov.hu/VPFault/1.0\"/>".getBytes("UTF-8"),
            "<vp:VPEnvelope xmlns:vp=\"http://schemas.vam.gov.hu/VPEnvelope/1.0\"><vp:Header><vp:MessageID>".getBytes("UTF-8"),
        };
        for (byte[] envelope : faulty) {
            try {
                VPEnveloper.getVPEnvelopeHeader(new ByteArrayInputStream(envelope));
                fail("accepted: " + new String(envelope, "UTF-8"));
            } catch (MessageException expected) {
                // a message error, so the batch goes on and a VPFault can be answered
            }
        }
    }
}
