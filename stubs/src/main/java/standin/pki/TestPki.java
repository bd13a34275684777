/*
 * Stand-in for the certification authorities, trusted-list operator and CRL servers of the real deployment: writes a
 * test PKI into a folder (CA, keys and certificates of the client, the server and the timestamp authority, a revoked
 * and an untrusted signer, CRLs, and a signed list of lists with the Hungarian trusted list it points to, laid out as
 * tsl/<host>/<file> for the project's DirectoryDataLoader). For tests and trials only.
 */
package standin.pki;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.TimeZone;

import javax.xml.XMLConstants;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.CRLNumber;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cert.jcajce.JcaX509v2CRLBuilder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TestPki {

    public static final String PASSWORD = "changeit";
    public static final String DEFAULT_HOST = "pki.ebt.test";

    private static final String TSL_NS = "http://uri.etsi.org/02231/v2#";
    private static final String TSLX_NS = "http://uri.etsi.org/02231/v2/additionaltypes#";
    private static final String RSA_SHA256 = "http://www.w3.org/2001/04/xmldsig-more#rsa-sha256";
    private static final long DAY = 24L * 60 * 60 * 1000;

    private final Date now = new Date();
    private final Date notBefore = new Date(now.getTime() - DAY);
    private final Date notAfter = new Date(now.getTime() + 5 * 365 * DAY);
    private long serial;

    /** args: {@code <outputDir> [<host>]} */
    public static void main(String[] args) {
        if (args.length < 1 || args.length > 2) {
            System.err.println("usage: TestPki <outputDir> [<host>]");
            System.exit(10);
        }
        File dir = new File(args[0]);
        generate(dir, args.length > 1 ? args[1] : DEFAULT_HOST);
        System.out.println("Test PKI written to " + dir.getAbsolutePath());
    }

    /** Writes the whole test PKI into outputDir; host (default pki.ebt.test) names the CRL and list URLs. */
    public static void generate(File outputDir, String host) {
        try {
            new TestPki().write(outputDir, host == null ? DEFAULT_HOST : host);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot write the test PKI into " + outputDir, e);
        }
    }

    private void write(File dir, String host) throws Exception {
        File tslDir = new File(dir, "tsl/" + host);
        if (!tslDir.isDirectory() && !tslDir.mkdirs()) {
            throw new IOException("Cannot create " + tslDir);
        }
        String crlUrl = "http://" + host + "/ca.crl";
        int sign = KeyUsage.digitalSignature | KeyUsage.nonRepudiation;
        int encr = KeyUsage.keyEncipherment | KeyUsage.dataEncipherment;
        int tls = KeyUsage.digitalSignature | KeyUsage.keyEncipherment;

        KeyPair caKeys = newKeys();
        X509Certificate ca = certificate("EBT Test CA", caKeys.getPublic(), null, caKeys.getPrivate(), true,
                KeyUsage.keyCertSign | KeyUsage.cRLSign, null, null, null);
        KeyPair otherKeys = newKeys();
        X509Certificate otherCa = certificate("EBT Other Test CA", otherKeys.getPublic(), null,
                otherKeys.getPrivate(), true, KeyUsage.keyCertSign | KeyUsage.cRLSign, null, null, null);
        KeyPair lotlKeys = newKeys();
        X509Certificate lotlSigner = certificate("lotl-signer", lotlKeys.getPublic(), null, lotlKeys.getPrivate(),
                false, sign, null, null, null);
        pem(new File(dir, "ca.cer"), ca);
        pem(new File(dir, "other-ca.cer"), otherCa);
        pem(new File(dir, "lotl-signer.cer"), lotlSigner);

        endEntity(dir, "client-sign", ca, caKeys, sign, null, crlUrl, null);
        endEntity(dir, "client-encr", ca, caKeys, encr, null, crlUrl, null);
        endEntity(dir, "client-tls", ca, caKeys, tls, KeyPurposeId.id_kp_clientAuth, crlUrl, null);
        endEntity(dir, "server-sign", ca, caKeys, sign, null, crlUrl, null);
        endEntity(dir, "server-encr", ca, caKeys, encr, null, crlUrl, null);
        endEntity(dir, "server-tls", ca, caKeys, tls, KeyPurposeId.id_kp_serverAuth, crlUrl, new GeneralNames(
                new GeneralName[] {new GeneralName(GeneralName.dNSName, "localhost"),
                        new GeneralName(GeneralName.iPAddress, "127.0.0.1")}));
        endEntity(dir, "tsa", ca, caKeys, sign, KeyPurposeId.id_kp_timeStamping, crlUrl, null);
        X509Certificate revoked = endEntity(dir, "revoked-sign", ca, caKeys, sign, null, crlUrl, null);
        endEntity(dir, "untrusted-sign", otherCa, otherKeys, sign, null, "http://" + host + "/other-ca.crl", null);

        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("ca", ca);
        store(trust, new File(dir, "truststore.p12"));

        crl(new File(tslDir, "ca.crl"), ca, caKeys.getPrivate(), revoked);
        crl(new File(tslDir, "other-ca.crl"), otherCa, otherKeys.getPrivate(), null);

        Document lotl = newList("EUlistofthelists", "EU");
        Element pointer = add(add(info(lotl), "PointersToOtherTSL", null), "OtherTSLPointer", null);
        digitalId(add(pointer, "ServiceDigitalIdentities", null), lotlSigner);
        add(pointer, "TSLLocation", "http://" + host + "/tsl-hu.xml");
        Element more = add(pointer, "AdditionalInformation", null);
        add(add(more, "OtherInformation", null), "SchemeTerritory", "HU");
        Element mimeType = lotl.createElementNS(TSLX_NS, "tslx:MimeType");
        mimeType.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, "xmlns:tslx", TSLX_NS);
        mimeType.setTextContent("application/vnd.etsi.tsl+xml");
        add(more, "OtherInformation", null).appendChild(mimeType);
        finish(lotl, new File(tslDir, "lotl.xml"), lotlKeys.getPrivate(), lotlSigner);

        Document hu = newList("EUgeneric", "HU");
        Element service = add(add(add(add(add(hu.getDocumentElement(), "TrustServiceProviderList", null),
                "TrustServiceProvider", null), "TSPServices", null), "TSPService", null), "ServiceInformation", null);
        add(service, "ServiceTypeIdentifier", "http://uri.etsi.org/TrstSvc/Svctype/CA/QC");
        name(add(service, "ServiceName", null), "EBT Test CA");
        digitalId(service, ca);
        add(service, "ServiceStatus", "http://uri.etsi.org/TrstSvc/TrustedList/Svcstatus/granted");
        add(service, "StatusStartingTime", dateTime(notBefore));
        // Both lists here are signed with the one lotl-signer key, and the HU pointer names that
        // same certificate, so the HU list checks out against it. In the real scheme, the list of
        // lists and the national list are signed by different operators, and each pointer names
        // the national operator's own certificates.
        finish(hu, new File(tslDir, "tsl-hu.xml"), lotlKeys.getPrivate(), lotlSigner);
    }

    private KeyPair newKeys() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        return generator.generateKeyPair();
    }

    /** A certificate for subject CN=cn; self-signed when issuer is null. */
    private X509Certificate certificate(String cn, PublicKey key, X509Certificate issuer, PrivateKey signer,
            boolean ca, int keyUsage, KeyPurposeId purpose, String crlUrl, GeneralNames altNames) throws Exception {
        X500Name subject = new X500Name("CN=" + cn + ",O=EBT Test,C=HU");
        X500Name issuerName = issuer == null ? subject
                : X500Name.getInstance(issuer.getSubjectX500Principal().getEncoded());
        X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(issuerName,
                BigInteger.valueOf(++serial), notBefore, notAfter, subject, key);
        JcaX509ExtensionUtils utils = new JcaX509ExtensionUtils();
        builder.addExtension(Extension.subjectKeyIdentifier, false, utils.createSubjectKeyIdentifier(key));
        if (issuer != null) {
            builder.addExtension(Extension.authorityKeyIdentifier, false, utils.createAuthorityKeyIdentifier(issuer));
        }
        builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(ca));
        builder.addExtension(Extension.keyUsage, true, new KeyUsage(keyUsage));
        if (purpose != null) {
            builder.addExtension(Extension.extendedKeyUsage, purpose == KeyPurposeId.id_kp_timeStamping,
                    new ExtendedKeyUsage(purpose));
        }
        if (altNames != null) {
            builder.addExtension(Extension.subjectAlternativeName, false, altNames);
        }
        if (crlUrl != null) {
            GeneralNames url = new GeneralNames(new GeneralName(GeneralName.uniformResourceIdentifier, crlUrl));
            builder.addExtension(Extension.cRLDistributionPoints, false, new CRLDistPoint(
                    new DistributionPoint[] {new DistributionPoint(new DistributionPointName(url), null, null)}));
        }
        return new JcaX509CertificateConverter()
                .getCertificate(builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(signer)));
    }

    /** name.p12: one key entry under alias name with the chain up to the issuing CA. */
    private X509Certificate endEntity(File dir, String name, X509Certificate issuer, KeyPair issuerKeys, int keyUsage,
            KeyPurposeId purpose, String crlUrl, GeneralNames altNames) throws Exception {
        KeyPair keys = newKeys();
        X509Certificate cert = certificate(name, keys.getPublic(), issuer, issuerKeys.getPrivate(), false, keyUsage,
                purpose, crlUrl, altNames);
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setKeyEntry(name, keys.getPrivate(), PASSWORD.toCharArray(), new Certificate[] {cert, issuer});
        store(store, new File(dir, name + ".p12"));
        return cert;
    }

    private static void store(KeyStore store, File file) throws Exception {
        try (OutputStream out = new FileOutputStream(file)) {
            store.store(out, PASSWORD.toCharArray());
        }
    }

    private static void pem(File file, X509Certificate cert) throws IOException {
        try (JcaPEMWriter writer = new JcaPEMWriter(
                new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.US_ASCII))) {
            writer.writeObject(cert);
        }
    }

    /** A DER CRL of the issuer, revoking the given certificate (if any) an hour ago. */
    private void crl(File file, X509Certificate issuer, PrivateKey key, X509Certificate revoked) throws Exception {
        X509v2CRLBuilder builder = new JcaX509v2CRLBuilder(issuer, now);
        builder.setNextUpdate(new Date(now.getTime() + 30 * DAY));
        if (revoked != null) {
            builder.addCRLEntry(revoked.getSerialNumber(), new Date(now.getTime() - DAY / 24), CRLReason.keyCompromise);
        }
        builder.addExtension(Extension.authorityKeyIdentifier, false,
                new JcaX509ExtensionUtils().createAuthorityKeyIdentifier(issuer));
        builder.addExtension(Extension.cRLNumber, false, new CRLNumber(BigInteger.ONE));
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(key)).getEncoded());
        }
    }

    /** A TS 119 612 list up to its SchemeTerritory; finish() adds the dates and the signature. */
    private Document newList(String type, String territory) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Document doc = factory.newDocumentBuilder().newDocument();
        Element root = doc.createElementNS(TSL_NS, "TrustServiceStatusList");
        root.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, "xmlns", TSL_NS);
        root.setAttribute("TSLTag", "http://uri.etsi.org/19612/TSLTag");
        doc.appendChild(root);
        Element info = add(root, "SchemeInformation", null);
        add(info, "TSLVersionIdentifier", "5");
        add(info, "TSLSequenceNumber", "1");
        add(info, "TSLType", "http://uri.etsi.org/TrstSvc/TrustedList/TSLType/" + type);
        name(add(info, "SchemeOperatorName", null), "EBT Test " + territory + " scheme operator");
        add(info, "SchemeTerritory", territory);
        return doc;
    }

    private static Element info(Document list) {
        return (Element) list.getDocumentElement().getFirstChild();
    }

    private void finish(Document list, File file, PrivateKey key, X509Certificate cert) throws Exception {
        Element info = info(list);
        add(info, "ListIssueDateTime", dateTime(now));
        add(add(info, "NextUpdate", null), "dateTime", dateTime(new Date(now.getTime() + 180 * DAY)));

        XMLSignatureFactory factory = XMLSignatureFactory.getInstance("DOM");
        Reference reference = factory.newReference("", factory.newDigestMethod(DigestMethod.SHA256, null),
                Arrays.asList(factory.newTransform(Transform.ENVELOPED, (TransformParameterSpec) null),
                        factory.newTransform(CanonicalizationMethod.EXCLUSIVE, (TransformParameterSpec) null)),
                null, null);
        SignedInfo signedInfo = factory.newSignedInfo(
                factory.newCanonicalizationMethod(CanonicalizationMethod.EXCLUSIVE, (C14NMethodParameterSpec) null),
                factory.newSignatureMethod(RSA_SHA256, null), Collections.singletonList(reference));
        KeyInfoFactory keyInfos = factory.getKeyInfoFactory();
        KeyInfo keyInfo = keyInfos.newKeyInfo(
                Collections.singletonList(keyInfos.newX509Data(Collections.singletonList(cert))));
        DOMSignContext context = new DOMSignContext(key, list.getDocumentElement());
        context.setDefaultNamespacePrefix("ds");
        factory.newXMLSignature(signedInfo, keyInfo).sign(context);

        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(list), new StreamResult(file));
    }

    private static Element add(Element parent, String name, String text) {
        Element child = parent.getOwnerDocument().createElementNS(TSL_NS, name);
        if (text != null) {
            child.setTextContent(text);
        }
        parent.appendChild(child);
        return child;
    }

    private static void name(Element names, String name) {
        add(names, "Name", name).setAttributeNS(XMLConstants.XML_NS_URI, "xml:lang", "en");
    }

    private static void digitalId(Element parent, X509Certificate cert) throws Exception {
        add(add(add(parent, "ServiceDigitalIdentity", null), "DigitalId", null), "X509Certificate",
                Base64.getEncoder().encodeToString(cert.getEncoded()));
    }

    private static String dateTime(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }
}
