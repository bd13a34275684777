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
            assertEquals(level.name(), 3, entries.size());
            assertEquals("application/vnd.etsi.asic-e+zip", new String(entries.get("mimetype"), StandardCharsets.UTF_8));
            assertArrayEquals(FileUtils.readFileToByteArray(content), entries.get("content.xml"));
            byte[] signatures = entries.get("META-INF/signatures.xml");
            assertNull(new ValidationLogicImpl().checkAsicFormat(new ByteArrayInputStream(signatures)));
            String xml = new String(signatures, StandardCharsets.UTF_8);
            assertTrue(xml.contains("URI=\"content.xml\""));
            assertEquals(level.name(), level == SignerLogic.SignatureLevel.XAdES_T, xml.contains("SignatureTimeStamp"));
            assertFalse(xml.contains("SignaturePolicyIdentifier"));
        }
    }
}
