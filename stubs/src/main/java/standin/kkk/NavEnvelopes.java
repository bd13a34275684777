/*
 * Stand-in for the tax authority's (NAV) side of the EBT message exchange, for the message handler stand-in
 * (MessageHandlerServer): makes the envelopes NAV sends, through the project's own signer, encrypter and enveloper
 * classes, with the keys of the test PKI (standin.pki.TestPki) and the timestamp server. For tests and trials.
 */
package standin.kkk;

import hu.gov.taltatia.ebt.client.sdk.model.VPEnvelopeHeader;
import hu.gov.taltatia.ebt.client.sdk.model.xml.nav.ObjectFactory;
import hu.gov.taltatia.ebt.client.sdk.model.xml.nav.ProofOfReceiptType;
import hu.gov.taltatia.ebt.client.sdk.model.xml.nav.RelatedMessageHashType;
import hu.gov.taltatia.ebt.client.sdk.utils.DateUtils;
import hu.gov.taltatia.ebt.client.sdk.utils.WSUtils;
import hu.gov.taltatia.ebt.client.sdk.utils.XmlUtils;
import hu.gov.taltatia.ebt.client.sdk.xml.envelope.VPEnveloper;
import hu.gov.taltatia.ebt.common.signature.token.EbtKSSignatureTokenConnection;
import hu.gov.taltatia.ebt.dss.AuthenticationMethod;
import hu.gov.taltatia.ebt.dss.OnlineHTTPSAuthTspSource;
import hu.gov.taltatia.ebt.logic.EncrypterLogicImpl;
import hu.gov.taltatia.ebt.logic.SignerLogic;
import hu.gov.taltatia.ebt.logic.SignerLogicImpl;
import hu.gov.taltatia.ebt.logic.decrypt.Pkcs12EncrypterFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

import javax.xml.bind.JAXBContext;

import org.apache.axiom.attachments.ByteArrayDataSource;
import org.apache.commons.io.FileUtils;

import vpop.kkk.kozvetito.security.KeystoreManagerImpl;

public class NavEnvelopes {

    static final String HEADER_FILE = "VPEnvelopeHeader.properties";
    static final String CONTENT_FILE = "content.xml";
    /** Extra key of a queued message's header properties: whether NAV asks for a ProofOfDelivery. */
    static final String RECEIPT_REQUIRED = "receiptRequired";

    private static final String VPFAULT = "http://schemas.vam.gov.hu/VPFault/1.0#Fault";
    private static final String NAV_RECEIPT = "http://schemas.taltatia.gov.hu/EBT/NAVReceipt/1.0#";
    /** The digest named in receipts, under the name the client's hashLogic.algorithmMap gives it. */
    private static final String HASH_ALGORITHM = "SHA256";
    private static final String PASSWORD = "changeit";

    private final SignerLogicImpl signer = new SignerLogicImpl();
    private final EncrypterLogicImpl encrypter = new EncrypterLogicImpl();
    private final X509Certificate[] clientEncryptionChain;

    /**
     * @param signerName the key that signs, e.g. server-sign (the file name of its .p12 in pkiDir)
     */
    public NavEnvelopes(File pkiDir, String tsaUrl, String signerName) throws Exception {
        EbtKSSignatureTokenConnection token = new EbtKSSignatureTokenConnection();
        token.setKeystoreManager(keystore(pkiDir, signerName));
        OnlineHTTPSAuthTspSource tspSource = new OnlineHTTPSAuthTspSource(tsaUrl);
        tspSource.setAuthenticationMethod(AuthenticationMethod.NO_AUTH);
        signer.setSignatureTokenConnection(token);
        signer.setTspSource(tspSource);
        signer.setSignerCertificateAlias(signerName);
        signer.setDefaultSignatureLevel(SignerLogic.SignatureLevel.XAdES_T.name());
        // NAV is a recipient of what it sends, as the client is of what it uploads
        Pkcs12EncrypterFactory factory = new Pkcs12EncrypterFactory();
        factory.setEbtDecrypterKeystoreManager(keystore(pkiDir, "server-encr"));
        encrypter.setEncrypterFactory(factory);
        KeyStore client = keystore(pkiDir, "client-encr").getKeyStore();
        clientEncryptionChain = Arrays.copyOf(client.getCertificateChain("client-encr"), 1, X509Certificate[].class);
    }

    static KeystoreManagerImpl keystore(File pkiDir, String name) {
        KeystoreManagerImpl keystore = new KeystoreManagerImpl();
        keystore.setKeystoreFile(new File(pkiDir, name + ".p12").getPath());
        keystore.setKeystoreType("PKCS12");
        keystore.setKeystorePassword(PASSWORD);
        return keystore;
    }

    /**
     * The header of a message folder (VPEnvelopeHeader.properties beside content.xml): the message id defaults to
     * the folder's name, the message type to the content's root element.
     */
    public static Properties readHeader(File folder) {
        Properties header = WSUtils.loadProperties(new File(folder, HEADER_FILE));
        if (header.getProperty("messageID") == null) {
            header.setProperty("messageID", folder.getName());
        }
        if (header.getProperty("messageType") == null) {
            header.setProperty("messageType", XmlUtils.getMessageType(
                    new ByteArrayInputStream(readContent(folder))));
        }
        return header;
    }

    static byte[] readContent(File folder) {
        try {
            return FileUtils.readFileToByteArray(new File(folder, CONTENT_FILE));
        } catch (Exception e) {
            throw new IllegalArgumentException("No content.xml in " + folder, e);
        }
    }

    /**
     * The envelope NAV sends of a message folder: a VPFault's body as it is, a NAV receipt signed into an ASiC zip,
     * any other message signed and encrypted to the client's and NAV's encryption certificates.
     */
    public byte[] envelope(File folder) throws Exception {
        VPEnvelopeHeader header = new VPEnvelopeHeader(readHeader(folder));
        if (header.getCreated() == null) {
            header.setCreated(DateUtils.toXsdDateTime(System.currentTimeMillis()));
        }
        byte[] content = readContent(folder);
        if (VPFAULT.equals(header.getMessageType())) {
            return envelope(header, content, false);
        }
        byte[] signed = sign(content);
        if (header.getMessageType().startsWith(NAV_RECEIPT)) {
            return envelope(header, signed, true);
        }
        List<Collection<X509Certificate>> recipients = new ArrayList<Collection<X509Certificate>>();
        recipients.add(Arrays.asList(clientEncryptionChain));
        ByteArrayOutputStream encrypted = new ByteArrayOutputStream();
        encrypter.encryptDocument(new ByteArrayInputStream(signed), encrypted, recipients);
        return envelope(header, encrypted.toByteArray(), false);
    }

    /**
     * The ProofOfReceipt NAV answers an upload with: the hash of the uploaded bytes, signed, addressed back to the
     * sender of the uploaded envelope.
     */
    public byte[] proofOfReceipt(byte[] uploaded, VPEnvelopeHeader uploadedHeader, String from) throws Exception {
        RelatedMessageHashType hash = new RelatedMessageHashType();
        hash.setHashAlgorithm(HASH_ALGORITHM);
        hash.setValue(MessageDigest.getInstance("SHA-256").digest(uploaded));
        ProofOfReceiptType receipt = new ProofOfReceiptType();
        receipt.setRelatedMessageHash(hash);
        ByteArrayOutputStream xml = new ByteArrayOutputStream();
        JAXBContext.newInstance(ObjectFactory.class).createMarshaller()
                .marshal(new ObjectFactory().createProofOfReceipt(receipt), xml);

        VPEnvelopeHeader header = new VPEnvelopeHeader();
        header.setMessageIDRaw(UUID.randomUUID().toString().toUpperCase());
        header.setRelatesToRaw(uploadedHeader.getMessageIDRaw());
        header.setMessageType(NAV_RECEIPT + "ProofOfReceipt");
        header.setFrom(from);
        header.setTo(uploadedHeader.getFrom() != null ? uploadedHeader.getFrom() : uploadedHeader.getOnBehalfOf());
        header.setCreated(DateUtils.toXsdDateTime(System.currentTimeMillis()));
        return envelope(header, sign(xml.toByteArray()), true);
    }

    private byte[] sign(byte[] content) throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        signer.signDocuments(new ByteArrayDataSource(content, "text/xml"), zip);
        return zip.toByteArray();
    }

    private static byte[] envelope(VPEnvelopeHeader header, byte[] body, boolean binary) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        VPEnveloper.makeEnvelope(header, new ByteArrayInputStream(body), binary, out);
        return out.toByteArray();
    }
}
