/*
 * Checks EncrypterLogicImpl and DecrypterLogicImpl together on a PKI generated into a class-wide
 * temporary folder. The round-trip test encrypts the PKI's CA certificate file for the client-encr
 * keystore's own certificates plus an extra client-tls chain, and checks that the extra recipient
 * is named by issuer and serial. It then decrypts with client-encr and expects an
 * UnknownKeyException with server-encr. The second test gives the encrypter a self-made version 1
 * certificate, which has no extensions and so no key usage, and expects it to be named by its
 * subject in the output.
 */
package hu.gov.taltatia.ebt.logic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import hu.gov.taltatia.ebt.logic.decrypt.Pkcs12DecrypterFactory;
import hu.gov.taltatia.ebt.logic.decrypt.Pkcs12EncrypterFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;

import org.apache.commons.io.FileUtils;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v1CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.pki.TestPki;
import vpop.kkk.kozvetito.security.KeystoreManagerImpl;
import vpop.xml.crypto.UnknownKeyException;

public class EncrypterDecrypterLogicTest {

    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    /**
     * Opens <name>.p12 from the PKI folder with the test password for both the store and the
     * private key, and builds a new manager on each call, so the encrypting side and the
     * decrypting side never share one.
     */
    static KeystoreManagerImpl keystore(File pki, String name) {
        KeystoreManagerImpl keystore = new KeystoreManagerImpl();
        keystore.setKeystoreFile(new File(pki, name + ".p12").getPath());
        keystore.setKeystoreType("PKCS12");
        keystore.setKeystorePassword(TestPki.PASSWORD);
        keystore.setPrivateKeyPassword(TestPki.PASSWORD);
        // the provider that unwraps the content key
        keystore.setProvider("BC");
        return keystore;
    }

    /**
     * Wires a DecrypterLogicImpl over the keystore <name>.p12 and returns the decrypted bytes;
     * when no key of that store matches a recipient, the exception comes out of decryptDocument,
     * as the server-encr case shows.
     */
    static byte[] decrypt(File pki, String name, byte[] encrypted) throws Exception {
        Pkcs12DecrypterFactory factory = new Pkcs12DecrypterFactory();
        factory.setEbtDecrypterKeystoreManager(keystore(pki, name));
        DecrypterLogicImpl decrypter = new DecrypterLogicImpl();
        decrypter.setDecrypterFactory(factory);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        decrypter.decryptDocument(new ByteArrayInputStream(encrypted), out);
        return out.toByteArray();
    }

    @Test
    public void roundTripsToTheOwnKeyAndRefusesAKeyThatIsNoRecipient() throws Exception {
        File pki = folder.newFolder("pki");
        TestPki.generate(pki, null);
        // Any file of the generated PKI serves as content, and its bytes are compared exactly
        // after decryption.
        byte[] content = FileUtils.readFileToByteArray(new File(pki, "ca.cer"));

        // the encrypter adds the certificates of its own keystore as recipients
        Pkcs12EncrypterFactory factory = new Pkcs12EncrypterFactory();
        factory.setEbtDecrypterKeystoreManager(keystore(pki, "client-encr"));
        EncrypterLogicImpl encrypter = new EncrypterLogicImpl();
        encrypter.setEncrypterFactory(factory);
        ByteArrayOutputStream encrypted = new ByteArrayOutputStream();
        // a second recipient with its issuer: X509IssuerSerial names the issuer and the recipient's own serial
        KeyStore tls = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(new File(pki, "client-tls.p12"))) {
            tls.load(in, TestPki.PASSWORD.toCharArray());
        }
        // Keeps only the first two certificates, the leaf at index 0 and its issuer at index 1,
        // which are the two sources of the expected issuer name and serial.
        X509Certificate[] chain = Arrays.copyOf(tls.getCertificateChain("client-tls"), 2, X509Certificate[].class);
        ArrayList<Collection<X509Certificate>> certList = new ArrayList<Collection<X509Certificate>>();
        certList.add(Arrays.asList(chain));
        encrypter.encryptDocument(new ByteArrayInputStream(content), encrypted, certList);
        // The issuer name is the issuer's subject in the RFC 2253 form that getName returns, and
        // the serial is the leaf's own, so a mismatch in either fails the contains check.
        assertTrue(encrypted.toString("UTF-8").contains("X509IssuerName>" + chain[1].getSubjectX500Principal().getName()
                + "</enc:X509IssuerName><enc:X509SerialNumber>" + chain[0].getSerialNumber() + "<"));

        assertArrayEquals(content, decrypt(pki, "client-encr", encrypted.toByteArray()));
        try {
            // server-encr belongs to the same PKI but was never added as a recipient, so its
            // decrypter has to refuse.
            decrypt(pki, "server-encr", encrypted.toByteArray());
            fail("decrypted without being a recipient");
        } catch (UnknownKeyException expected) {
        }
    }

    @Test
    public void keepsAnOwnCertificateWithoutKeyUsage() throws Exception {
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        X500Name name = new X500Name("CN=no-key-usage");
        // A version 1 certificate carries no extensions and therefore no key usage; notBefore and
        // notAfter are both the current time, and it is signed with its own key.
        final X509Certificate plain = new JcaX509CertificateConverter().getCertificate(new JcaX509v1CertificateBuilder(
                name, BigInteger.ONE, new Date(), new Date(), name, keys.getPublic())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));
        EncrypterLogicImpl encrypter = new EncrypterLogicImpl();
        // Overriding getEncrypterCertificates bypasses the keystore, so this one certificate alone
        // is the encrypter's own recipient.
        encrypter.setEncrypterFactory(new Pkcs12EncrypterFactory() {
            @Override
            public Collection<X509Certificate> getEncrypterCertificates() {
                return Arrays.asList(plain);
            }
        });
        ByteArrayOutputStream encrypted = new ByteArrayOutputStream();
        // An empty list of extra recipients leaves the factory's certificate as the only
        // recipient, and one byte of content is enough to produce the output.
        encrypter.encryptDocument(new ByteArrayInputStream(new byte[] {1}), encrypted,
                new ArrayList<Collection<X509Certificate>>());
        assertTrue(encrypted.toString("UTF-8").contains("X509SubjectName>CN=no-key-usage<"));
    }
}
