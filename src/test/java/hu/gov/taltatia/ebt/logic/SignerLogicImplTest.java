/*
 * Signs the shared content file at each SignatureLevel with the client-sign key and unpacks the
 * resulting ASiC-E zip. Each zip must hold exactly three entries: a mimetype entry that comes
 * first and is stored, the unchanged content, and a META-INF/signatures.xml for which
 * ValidationLogicImpl.checkAsicFormat returns null. Only XAdES_T may carry a SignatureTimeStamp,
 * obtained from the timestamp server of SigningTestBase. A separate test wraps ten bytes with
 * BinaryDataLogicImpl and reads them back.
 */
package hu.gov.taltatia.ebt.logic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.activation.FileDataSource;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

public class SignerLogicImplTest extends SigningTestBase {

    @Test
    public void signsContentIntoAsicEZipAtBesAndT() throws Exception {
        File content = content();
        for (SignerLogic.SignatureLevel level : SignerLogic.SignatureLevel.values()) {
            ByteArrayOutputStream zip = new ByteArrayOutputStream();
            signer("client-sign").signDocuments(level, new FileDataSource(content), zip);

            Map<String, byte[]> entries = unzip(zip.toByteArray());
            // Passing the level name as the message shows which level failed inside the loop.
            assertEquals(level.name(), 3, entries.size());
            assertEquals("application/vnd.etsi.asic-e+zip", new String(entries.get("mimetype"), StandardCharsets.UTF_8));
            // the first entry, stored uncompressed
            ZipEntry first = new ZipInputStream(new ByteArrayInputStream(zip.toByteArray())).getNextEntry();
            assertEquals("mimetype", first.getName());
            assertEquals(ZipEntry.STORED, first.getMethod());
            assertArrayEquals(FileUtils.readFileToByteArray(content), entries.get("content.xml"));
            byte[] signatures = entries.get("META-INF/signatures.xml");
            // checkAsicFormat returns null for a signature file it accepts; any other value fails
            // the test.
            assertNull(new ValidationLogicImpl().checkAsicFormat(new ByteArrayInputStream(signatures)));
            String xml = new String(signatures, StandardCharsets.UTF_8);
            assertTrue(xml.contains("URI=\"content.xml\""));
            // Compares two booleans: for XAdES_T the timestamp must be present, and for every
            // other level it must be absent.
            assertEquals(level.name(), level == SignerLogic.SignatureLevel.XAdES_T, xml.contains("SignatureTimeStamp"));
            assertFalse(xml.contains("SignaturePolicyIdentifier"));
        }
    }

    @Test
    public void binaryDataReadsBackWhatItWraps() throws Exception {
        // ten bytes: the last Base64 group is a single byte with its padding
        byte[] data = "0123456789".getBytes(StandardCharsets.UTF_8);
        BinaryDataLogicImpl logic = new BinaryDataLogicImpl();
        ByteArrayOutputStream wrapped = new ByteArrayOutputStream();
        logic.createBinaryData(new ByteArrayInputStream(data), wrapped);
        ByteArrayOutputStream read = new ByteArrayOutputStream();
        // Ten bytes make three full groups and one single byte, so the Base64 text is 16
        // characters ending in ==; extractBinaryData must return true and give back every byte.
        assertTrue(logic.extractBinaryData(new ByteArrayInputStream(wrapped.toByteArray()), read));
        assertArrayEquals(data, read.toByteArray());
    }
}
