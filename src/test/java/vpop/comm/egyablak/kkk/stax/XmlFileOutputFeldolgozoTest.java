/*
 * Splits envelopes into files with XmlFileOutputFeldolgozo. Each test gives a path prefix inside a
 * per-test temporary folder. The body is written to prefix plus main.xml and attachment n to
 * prefix plus _csatn.bin. Header values and properties come back in the returned XmlData's head
 * parameters.
 */
package vpop.comm.egyablak.kkk.stax;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XmlFileOutputFeldolgozoTest {

    static final String BODY = "<b:Bevallas xmlns:b=\"urn:teszt:bevallas\"><b:Adoszam>12345678</b:Adoszam><b:Osszeg>1000</b:Osszeg></b:Bevallas>";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The envelope is read from the classpath, and null is passed as the first argument of
     * process. The stream is closed even if parsing throws.
     */
    private XmlData split(String envelope, String prefix) throws Exception {
        InputStream in = getClass().getResourceAsStream("/vpop/comm/" + envelope);
        try {
            return new XmlFileOutputFeldolgozo(prefix).process(null, in);
        } finally {
            in.close();
        }
    }

    @Test
    public void splitsBodyAndBothAttachmentsIntoFiles() throws Exception {
        // File names are appended directly to the prefix, with no separator. For example, a prefix
        // ending in msg gives msgmain.xml and msg_csat1.bin.
        String prefix = new File(tmp.getRoot(), "msg").getPath();
        XmlData data = split("envelope-attachments.xml", prefix);

        assertEquals("6f1c2a90-0d3e-4b7a-9c55-1e2f3a4b5c6d", data.getHeadParams().get("MessageID"));
        assertEquals("urn:teszt:bevallas#Bevallas", data.getHeadParams().get("MessageType"));
        assertEquals(BODY, read(prefix + "main.xml"));
        // The binary attachment must arrive byte for byte, including the values above 127 and the
        // CR and LF bytes.
        assertArrayEquals(new byte[] {0, 1, 2, (byte) 0xFF, (byte) 0x80, 10, 13, 'A'},
                FileUtils.readFileToByteArray(new File(prefix + "_csat1.bin")));
        // The XML attachment is written as markup, and its escaped ampersand stays escaped.
        assertEquals("<m:Melleklet xmlns:m=\"urn:teszt:melleklet\"><m:Sor>egy &amp; ketto</m:Sor></m:Melleklet>",
                read(prefix + "_csat2.bin"));
    }

    @Test
    public void unzipsAGzippedBase64Body() throws Exception {
        String prefix = new File(tmp.getRoot(), "zip").getPath();
        XmlData data = split("envelope-gzip.xml", prefix);

        // Properties from the header are stored under their name with XmlData.PROPERTY_PREFIX in
        // front, while header fields such as MessageID use the bare name.
        assertEquals("5", data.getHeadParams().get(XmlData.PROPERTY_PREFIX + "Priority"));
        // The body is stored gzipped and Base64-encoded in this envelope, yet the file holds the
        // same plain body as in the first test.
        assertEquals(BODY, read(prefix + "main.xml"));
    }

    @Test
    public void keepsTheRootOfAnXmlAttachmentGivenAsMarkupAndSkipsUndeclaredContent() throws Exception {
        String prefix = new File(tmp.getRoot(), "markup").getPath();
        split("envelope-markup.xml", prefix);

        assertEquals("<m:Melleklet xmlns:m=\"urn:teszt:melleklet\"><m:Sor>1</m:Sor></m:Melleklet>", read(prefix + "_csat1.bin"));
        // Content that the envelope does not declare as an attachment produces no file.
        assertEquals(false, new File(prefix + "_csat9.bin").exists());
    }

    @Test
    public void keepsTheWholeTextOfAHeaderValueGivenInParts() throws Exception {
        // Each header value is split across plain text, a CDATA section and an entity. The values
        // must be joined from all their text events, not taken from the first one.
        String envelope = "<vp:VPEnvelope xmlns:vp=\"http://schemas.vam.gov.hu/VPEnvelope/1.0\"><vp:Header>"
                + "<vp:From>user:<![CDATA[42]]></vp:From><vp:Properties><vp:Property name=\"Megjegyzes\">egy &amp; <![CDATA[ketto]]></vp:Property>"
                + "</vp:Properties></vp:Header><vp:Body><b/></vp:Body></vp:VPEnvelope>";
        XmlData data = new XmlFileOutputFeldolgozo(new File(tmp.getRoot(), "reszek").getPath())
                .process(null, new ByteArrayInputStream(envelope.getBytes("UTF-8")));

        assertEquals("user:42", data.getHeadParams().get("From"));
        // The entity is unescaped, so the stored value holds a plain ampersand.
        assertEquals("egy & ketto", data.getHeadParams().get(XmlData.PROPERTY_PREFIX + "Megjegyzes"));
    }

    private static String read(String file) throws Exception {
        return FileUtils.readFileToString(new File(file), "UTF-8");
    }
}
