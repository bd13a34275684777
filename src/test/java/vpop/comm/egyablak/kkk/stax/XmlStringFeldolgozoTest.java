/*
 * Runs XmlStringFeldolgozo over two envelopes, one plain and one with a gzipped body. It collects
 * attachments by overriding storeAttachment. The body is not returned, so it is observed through
 * the class's log4j output, which a temporary appender captures into a string.
 */
package vpop.comm.egyablak.kkk.stax;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Test;

import vpop.comm.egyablak.kkk.dto.AbevCsatolmanyDTO;

public class XmlStringFeldolgozoTest {

    @Test
    public void collectsBodyAndAttachmentsInMemory() throws Exception {
        final List<AbevCsatolmanyDTO> attachments = new ArrayList<AbevCsatolmanyDTO>();
        // The override calls super first, so the attachment is recorded only after the normal
        // store has run and filled its content.
        XmlStringFeldolgozo feldolgozo = new XmlStringFeldolgozo() {
            protected void storeAttachment(AbevCsatolmanyDTO csatolmany) throws Exception {
                super.storeAttachment(csatolmany);
                attachments.add(csatolmany);
            }
        };
        // The same instance processes both envelopes, so the attachment list accumulates across
        // them. Its final size of 2 means the gzip envelope adds none.
        String plain = process(feldolgozo, "envelope-attachments.xml");
        String gzipped = process(feldolgozo, "envelope-gzip.xml");

        // The body is expected in the log line written when the body output closes, quoted as a
        // whole.
        String body = "closeBodyOutput, stringWriter: '" + XmlFileOutputFeldolgozoTest.BODY + "'";
        assertTrue(plain, plain.contains(body));
        assertTrue(gzipped, gzipped.contains(body));
        assertEquals(2, attachments.size());
        assertEquals("adat.bin", attachments.get(0).getNev());
        assertArrayEquals(new byte[] {0, 1, 2, (byte) 0xFF, (byte) 0x80, 10, 13, 'A'}, content(attachments.get(0)));
        assertEquals("Xml", attachments.get(1).getFormatum());
        assertEquals("<m:Melleklet xmlns:m=\"urn:teszt:melleklet\"><m:Sor>egy &amp; ketto</m:Sor></m:Melleklet>",
                new String(content(attachments.get(1)), "UTF-8"));
    }

    private static byte[] content(AbevCsatolmanyDTO csatolmany) {
        // The cast assumes the processor collects attachment content in memory in a
        // ByteArrayOutputStream. Any other stream type fails here with a ClassCastException.
        return ((ByteArrayOutputStream) csatolmany.getAttContext().outputStream).toByteArray();
    }

    private String process(XmlStringFeldolgozo feldolgozo, String envelope) throws Exception {
        StringWriter log = new StringWriter();
        WriterAppender appender = new WriterAppender(new SimpleLayout(), log);
        // The appender goes on the processor's own logger and is removed in finally, so captures
        // do not pile up across calls or leak into other tests.
        Logger.getLogger(XmlStringFeldolgozo.class).addAppender(appender);
        InputStream in = getClass().getResourceAsStream("/vpop/comm/" + envelope);
        try {
            feldolgozo.process(null, in);
        } finally {
            in.close();
            Logger.getLogger(XmlStringFeldolgozo.class).removeAppender(appender);
        }
        return log.toString();
    }
}
