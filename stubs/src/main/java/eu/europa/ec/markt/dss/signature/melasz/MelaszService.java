/*
 * Stand-in for the local "melasz" extension of the old EU DSS signature library: the members this project calls.
 * The XAdES work is done by the served DSS (XAdESService).
 */
package eu.europa.ec.markt.dss.signature.melasz;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.io.IOUtils;

import eu.europa.ec.markt.dss.signature.Document;
import eu.europa.ec.markt.dss.signature.InMemoryDocument;
import eu.europa.ec.markt.dss.signature.SignatureFormat;
import eu.europa.ec.markt.dss.signature.SignatureParameters;
import eu.europa.ec.markt.dss.validation.tsp.TSPSource;
import eu.europa.esig.dss.enumerations.SignatureAlgorithm;
import eu.europa.esig.dss.enumerations.SignatureLevel;
import eu.europa.esig.dss.enumerations.SignaturePackaging;
import eu.europa.esig.dss.model.DSSDocument;
import eu.europa.esig.dss.model.SignatureValue;
import eu.europa.esig.dss.model.x509.CertificateToken;
import eu.europa.esig.dss.validation.CommonCertificateVerifier;
import eu.europa.esig.dss.xades.XAdESSignatureParameters;
import eu.europa.esig.dss.xades.signature.XAdESService;

/**
 * Two-step XAdES signing of documents into an ASiC-E signatures document: toBeSigned gives the bytes the token
 * signs, signDocument builds the signature around the token's value. Both steps must get the same parameters and
 * documents with the same bytes; a MultiDocument is signed whole, one detached reference per named document.
 */
public class MelaszService {

    /** Root element of the ASiC-E signatures document. */
    public static final String XADES_SIGNATURES_NAMESPACE = "http://uri.etsi.org/2918/v1.1.1#";
    public static final String XADES_SIGNATURES = "XAdESSignatures";

    private TSPSource tspSource;

    public void setTspSource(TSPSource tspSource) {
        this.tspSource = tspSource;
    }

    /** Reads the documents fully and returns the canonical SignedInfo the token must sign. */
    public InputStream toBeSigned(Document document, SignatureParameters parameters) throws IOException {
        return new ByteArrayInputStream(
                service().getDataToSign(InMemoryDocument.readAll(document), dssParameters(parameters)).getBytes());
    }

    /** Reads the documents once, fully, and returns the signatures document holding the finished signature. */
    public Document signDocument(Document document, SignatureParameters parameters, byte[] signatureValue)
            throws IOException {
        XAdESSignatureParameters dssParameters = dssParameters(parameters);
        SignatureValue value = new SignatureValue(SignatureAlgorithm.getAlgorithm(
                dssParameters.getEncryptionAlgorithm(), dssParameters.getDigestAlgorithm()), signatureValue);
        DSSDocument signed = service().signDocument(InMemoryDocument.readAll(document), dssParameters, value);
        InputStream in = signed.openStream();
        try {
            return new InMemoryDocument(IOUtils.toByteArray(in), "signatures.xml");
        } finally {
            in.close();
        }
    }

    private XAdESService service() {
        // no fetching of issuer certificates: the signer's chain comes with the parameters
        CommonCertificateVerifier verifier = new CommonCertificateVerifier();
        verifier.setAIASource(null);
        XAdESService service = new XAdESService(verifier);
        service.setTspSource(tspSource);
        return service;
    }

    private static XAdESSignatureParameters dssParameters(SignatureParameters parameters) {
        XAdESSignatureParameters p = new XAdESSignatureParameters();
        p.setSignatureLevel(parameters.getSignatureFormat() == SignatureFormat.XAdES_T
                ? SignatureLevel.XAdES_BASELINE_T : SignatureLevel.XAdES_BASELINE_B);
        p.setSignaturePackaging(SignaturePackaging.DETACHED);
        p.setDigestAlgorithm(parameters.getDigestAlgorithm().toDss());
        p.bLevel().setSigningDate(parameters.getSigningDate());
        p.setSigningCertificate(new CertificateToken(parameters.getSigningCertificate()));
        List<CertificateToken> chain = new ArrayList<CertificateToken>();
        if (parameters.getCertificateChain() != null) {
            for (X509Certificate certificate : parameters.getCertificateChain()) {
                chain.add(new CertificateToken(certificate));
            }
        }
        p.setCertificateChain(chain);
        // the signature goes inside <asic:XAdESSignatures>
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            org.w3c.dom.Document root = factory.newDocumentBuilder().newDocument();
            root.appendChild(root.createElementNS(XADES_SIGNATURES_NAMESPACE, "asic:" + XADES_SIGNATURES));
            p.setRootDocument(root);
        } catch (ParserConfigurationException e) {
            throw new IllegalStateException(e);
        }
        return p;
    }
}
