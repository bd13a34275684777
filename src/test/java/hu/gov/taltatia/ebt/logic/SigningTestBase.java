/*
 * Shared setup for the signing tests. A PKI is generated once per test class into a class-wide
 * temporary folder, and a timestamp server is started on it before any test and stopped after all
 * of them. Helpers build a SignerLogicImpl over that PKI and server, write a content file and
 * unzip a result. pki and tsa are static fields set in generatePkiAndStartTsa, so signer works
 * only once that method has run.
 */
package hu.gov.taltatia.ebt.logic;

import hu.gov.taltatia.ebt.common.signature.token.EbtKSSignatureTokenConnection;
import hu.gov.taltatia.ebt.dss.AuthenticationMethod;
import hu.gov.taltatia.ebt.dss.OnlineHTTPSAuthTspSource;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.rules.TemporaryFolder;

import standin.pki.TestPki;
import standin.tsa.TimestampServer;
import vpop.kkk.kozvetito.security.KeystoreManagerImpl;

/** The test PKI and timestamp server, and the signer wired as the configuration wires it. */
public abstract class SigningTestBase {

    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    static File pki;
    static TimestampServer tsa;

    @BeforeClass
    public static void generatePkiAndStartTsa() throws Exception {
        // The class rule creates the folder before any BeforeClass method runs, so newFolder can
        // be called here.
        pki = folder.newFolder("pki");
        TestPki.generate(pki, null);
        // The server's address is read back with getUrl each time a signer is built.
        tsa = TimestampServer.start(pki, 0);
    }

    @AfterClass
    public static void stopTsa() {
        tsa.stop();
    }

    /** The signer as the configuration wires it: the key of <name>.p12 through the keystore token, the TSA. */
    static SignerLogicImpl signer(String name) {
        KeystoreManagerImpl keystore = new KeystoreManagerImpl();
        keystore.setKeystoreFile(new File(pki, name + ".p12").getPath());
        keystore.setKeystoreType("PKCS12");
        keystore.setKeystorePassword(TestPki.PASSWORD);
        // The keystore reaches the signer only through the token connection; unlike the encryption
        // keystores, no private key password is set on it.
        EbtKSSignatureTokenConnection token = new EbtKSSignatureTokenConnection();
        token.setKeystoreManager(keystore);
        OnlineHTTPSAuthTspSource tspSource = new OnlineHTTPSAuthTspSource(tsa.getUrl());
        // The test server is reached without authentication.
        tspSource.setAuthenticationMethod(AuthenticationMethod.NO_AUTH);
        SignerLogicImpl signer = new SignerLogicImpl();
        signer.setSignatureTokenConnection(token);
        signer.setTspSource(tspSource);
        // The alias equals the file name, so <name>.p12 must hold its key under the alias <name>.
        signer.setSignerCertificateAlias(name);
        return signer;
    }

    static File content() throws Exception {
        File content = new File(folder.getRoot(), "content.xml");
        // The non-ASCII text is written as UTF-8, and the tests compare it byte for byte after
        // signing.
        FileUtils.writeStringToFile(content, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Test xmlns=\"urn:test\">"
                + "\u00e1rv\u00edzt\u0171r\u0151 t\u00fck\u00f6rf\u00far\u00f3g\u00e9p</Test>\n", StandardCharsets.UTF_8);
        return content;
    }

    /** The zip's entries by name. */
    static Map<String, byte[]> unzip(byte[] zip) throws Exception {
        Map<String, byte[]> entries = new HashMap<String, byte[]>();
        ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip));
        // IOUtils.toByteArray stops at the end of the current entry, because ZipInputStream
        // reports the end of each entry as the end of the stream; a later entry with a duplicate
        // name overwrites the earlier one in the map.
        for (ZipEntry entry; (entry = in.getNextEntry()) != null;) {
            entries.put(entry.getName(), IOUtils.toByteArray(in));
        }
        return entries;
    }
}
