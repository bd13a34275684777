/*
 * Stand-in for the local trusted-list extension of the old EU DSS signature library: the members this project
 * calls. Reads an ETSI TS 119 612 list of lists and the trusted list of one territory; the enveloped list
 * signatures are checked with the JDK's XML signature API.
 */
package eu.europa.ec.markt.dss.validation.tsl;

import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.SignatureException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.security.auth.x500.X500Principal;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.codec.binary.Base64;
import org.springframework.core.io.Resource;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import eu.europa.ec.markt.dss.validation.certificate.CertificateAndContext;
import eu.europa.ec.markt.dss.validation.certificate.CertificateSource;
import eu.europa.ec.markt.dss.validation.https.HTTPDataLoader;

/**
 * The service certificates of the trusted lists that the list of lists (lotlUrl) points to for the territory
 * filter (all territories when no filter is set). With checkSignature the list of lists must be signed by
 * lotlCertificate, and each trusted list by it or by a certificate its pointer names.
 */
public class TrustedListsCertificateSourceHU implements CertificateSource {

    private static final String TSL = "http://uri.etsi.org/02231/v2#";

    private HTTPDataLoader tslLoader;
    private boolean checkSignature;
    private Resource lotlCertificate;
    private String lotlUrl;
    private String lotlTerritoryFilter;
    private final List<CertificateAndContext> certificates = new ArrayList<CertificateAndContext>();

    public void setTslLoader(HTTPDataLoader tslLoader) {
        this.tslLoader = tslLoader;
    }

    public void setCheckSignature(boolean checkSignature) {
        this.checkSignature = checkSignature;
    }

    public void setLotlCertificate(Resource lotlCertificate) {
        this.lotlCertificate = lotlCertificate;
    }

    public void setLotlUrl(String lotlUrl) {
        this.lotlUrl = lotlUrl;
    }

    public void setLotlTerritoryFilter(String lotlTerritoryFilter) {
        this.lotlTerritoryFilter = lotlTerritoryFilter;
    }

    /** Loads the list of lists and the trusted lists it points to. */
    public void init() throws Exception {
        List<X509Certificate> lotlSigners = new ArrayList<X509Certificate>();
        if (checkSignature) {
            InputStream in = lotlCertificate.getInputStream();
            try {
                lotlSigners.add((X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in));
            } finally {
                in.close();
            }
        }
        Document lotl = load(lotlUrl, lotlSigners);
        NodeList pointers = lotl.getElementsByTagNameNS(TSL, "OtherTSLPointer");
        for (int i = 0; i < pointers.getLength(); i++) {
            Element pointer = (Element) pointers.item(i);
            String territory = text(pointer, TSL, "SchemeTerritory");
            String mimeType = text(pointer, "*", "MimeType");
            if ((lotlTerritoryFilter == null || lotlTerritoryFilter.equalsIgnoreCase(territory))
                    && (mimeType == null || mimeType.contains("xml"))) {
                List<X509Certificate> signers = new ArrayList<X509Certificate>(lotlSigners);
                signers.addAll(x509Certificates(pointer));
                Element services = (Element) load(text(pointer, TSL, "TSLLocation"), signers)
                        .getElementsByTagNameNS(TSL, "TrustServiceProviderList").item(0);
                if (services != null) {
                    for (X509Certificate certificate : x509Certificates(services)) {
                        certificates.add(new CertificateAndContext(certificate));
                    }
                }
            }
        }
    }

    public List<CertificateAndContext> getCertificates() {
        return certificates;
    }

    public List<CertificateAndContext> getCertificateBySubjectName(X500Principal subjectName) {
        List<CertificateAndContext> found = new ArrayList<CertificateAndContext>();
        for (CertificateAndContext certificate : certificates) {
            if (certificate.getCertificate().getSubjectX500Principal().equals(subjectName)) {
                found.add(certificate);
            }
        }
        return found;
    }

    /** Parses the list at the URL; when signers are given, its enveloped signature must verify with one of them. */
    private Document load(String url, List<X509Certificate> signers) throws Exception {
        InputStream in = tslLoader.get(url);
        Document document;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            document = factory.newDocumentBuilder().parse(in);
        } finally {
            in.close();
        }
        if (checkSignature) {
            for (X509Certificate signer : signers) {
                if (signedBy(document, signer)) {
                    return document;
                }
            }
            throw new SignatureException("The signature of " + url + " is missing or not valid");
        }
        return document;
    }

    private static boolean signedBy(Document document, X509Certificate signer) throws GeneralSecurityException {
        NodeList signatures = document.getElementsByTagNameNS(XMLSignature.XMLNS, "Signature");
        if (signatures.getLength() == 0) {
            return false;
        }
        DOMValidateContext context = new DOMValidateContext(signer.getPublicKey(), signatures.item(0));
        Element root = document.getDocumentElement();
        String rootId = root.getAttribute("Id");
        if (rootId.length() > 0) {
            context.setIdAttributeNS(root, null, "Id");
        }
        try {
            XMLSignature signature = XMLSignatureFactory.getInstance("DOM").unmarshalXMLSignature(context);
            // the signature must cover the whole list
            for (Object reference : signature.getSignedInfo().getReferences()) {
                String uri = ((Reference) reference).getURI();
                if (!"".equals(uri) && !("#" + rootId).equals(uri)) {
                    return false;
                }
            }
            return signature.validate(context);
        } catch (javax.xml.crypto.MarshalException e) {
            throw new SignatureException(e);
        } catch (javax.xml.crypto.dsig.XMLSignatureException e) {
            return false;
        }
    }

    /** The certificates in the X509Certificate elements under the element. */
    private static List<X509Certificate> x509Certificates(Element element) throws GeneralSecurityException {
        List<X509Certificate> list = new ArrayList<X509Certificate>();
        NodeList values = element.getElementsByTagNameNS(TSL, "X509Certificate");
        for (int i = 0; i < values.getLength(); i++) {
            byte[] der = Base64.decodeBase64(values.item(i).getTextContent().trim());
            list.add((X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new java.io.ByteArrayInputStream(der)));
        }
        return list;
    }

    private static String text(Element element, String namespace, String localName) {
        NodeList nodes = element.getElementsByTagNameNS(namespace, localName);
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent().trim();
    }
}
