/*
 * Exercises ClientContentSaver as the target that ZipExtractLogicImpl fills while it unpacks a
 * decrypted zip. The first test builds an ASiC-E style zip in memory and extracts it into a
 * temporary work directory. It then reads back the signature, the content and the attachments from
 * the saver, and the signed documents in order through a ZipBackedMultiDocument over the same
 * directory. The second test feeds bytes that are no zip, then a zip whose entry name climbs out
 * of the work directory, and expects a MessageException and an IOException in turn.
 */
package hu.gov.taltatia.ebt.client.sdk.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import hu.gov.taltatia.ebt.client.sdk.exception.base.MessageException;
import hu.gov.taltatia.ebt.client.sdk.model.Attachment;
import hu.gov.taltatia.ebt.client.sdk.model.ZipBackedMultiDocument;
import hu.gov.taltatia.ebt.logic.ZipExtractLogicImpl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ClientContentSaverTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Takes names and contents in alternating pairs, so four arguments yield two entries, and an
     * odd count throws ArrayIndexOutOfBoundsException on the missing content. Closing the stream
     * before taking the bytes writes the zip's central directory, without which the result would
     * not read back as a zip.
     */
    private static InputStream zip(String... namesAndContents) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        for (int i = 0; i < namesAndContents.length; i += 2) {
            zip.putNextEntry(new ZipEntry(namesAndContents[i]));
            zip.write(namesAndContents[i + 1].getBytes("UTF-8"));
        }
        zip.close();
        return new ByteArrayInputStream(bytes.toByteArray());
    }

    /**
     * Closes the stream even when reading fails, so each content stream opened by the tests is
     * released before the temporary folder goes away.
     */
    private static String read(InputStream in) throws IOException {
        try {
            return IOUtils.toString(in, "UTF-8");
        } finally {
            in.close();
        }
    }

    @Test
    public void asicZipSplitsIntoSignatureContentAttachmentsAndSignedDocuments() throws Exception {
        String workDir = tmp.getRoot().getPath();
        // a file of the work directory itself is not one of the signed documents
        new File(workDir, "decrypted.xml").createNewFile();
        // The saver is handed to extractZip, which fills it, so its getters are read only after
        // extraction has returned.
        ClientContentSaver saver = new ClientContentSaver(workDir);
        new ZipExtractLogicImpl().extractZip(zip("mimetype", "application/vnd.etsi.asic-e+zip", "content.xml", "<c/>",
                "melleklet.pdf", "%PDF", "META-INF/signatures.xml", "<s/>"), saver);

        // The signature comes from META-INF/signatures.xml and the content from content.xml, while
        // the single attachment shows that the mimetype entry is not counted among the
        // attachments.
        assertEquals("<s/>", read(saver.getSignature().getInputStream()));
        assertEquals("<c/>", read(saver.getContent().getInputStream()));
        List<Attachment> attachments = saver.getAttachments();
        assertEquals(1, attachments.size());
        assertEquals("melleklet.pdf", attachments.get(0).getFileName());
        assertEquals("%PDF", read(attachments.get(0).getContentStream().getInputStream()));

        // Opens the same directory apart from the saver; the expected list holds only content.xml
        // and melleklet.pdf in that order, leaving out the mimetype entry, the signature file and
        // decrypted.xml.
        ZipBackedMultiDocument documents = new ZipBackedMultiDocument(workDir);
        assertEquals(Arrays.asList("content.xml", "melleklet.pdf"), documents.listNames());
        assertEquals("content.xml", documents.getName());
        assertEquals("<c/>", read(documents.openStream()));
        // Reading twice gives the same text, so each openStream call has to hand out a stream that
        // starts again from the beginning.
        assertEquals("<c/>", read(documents.openStream()));
        // loadByName switches the current document, so the next openStream reads the attachment
        // rather than content.xml.
        documents.loadByName("melleklet.pdf");
        assertEquals("%PDF", read(documents.openStream()));
        documents.close();
    }

    @Test
    public void zipWithoutSignatureOrWithAnEntryOutsideTheWorkDirectoryIsAMessageError() throws Exception {
        // decrypted bytes that are no zip at all: nothing is extracted
        ClientContentSaver saver = new ClientContentSaver(tmp.newFolder("nozip").getPath());
        new ZipExtractLogicImpl().extractZip(new ByteArrayInputStream("no zip".getBytes("UTF-8")), saver);
        try {
            saver.getSignature().getInputStream();
            fail("signature of a zip that had none");
        } catch (MessageException expected) {
            // answered with a VPFault; the batch goes on
        }

        File workDir = tmp.newFolder("work");
        try {
            // The entry name resolves two levels above the work directory, so extraction must
            // refuse it with an IOException instead of writing it.
            new ZipExtractLogicImpl().extractZip(zip("../../evil.xml", "<e/>"), new ClientContentSaver(workDir.getPath()));
            fail("entry written outside");
        } catch (IOException expected) {
            // the caller reports a message error (unzip failed)
        }
        assertEquals(false, new File(tmp.getRoot(), "evil.xml").exists());
    }
}
