/*
 * Checks ASiC signatures in two ways: a full cryptographic validation and a quick structural check
 * of the signature XML. validate builds a certificate verifier from the trust list, CRL and OCSP
 * sources supplied by SignUtils. It then validates the signature document against the signed
 * content given as external content. From the report it gathers the signing certificates, an
 * evaluation result and a text report, and wraps them in a ValidationResult. checkAsicFormat
 * streams the XML with StAX and reports the first structural problem as an AsicFormatError, or
 * null when the layout fits.
 */
package hu.gov.taltatia.ebt.logic;

import eu.europa.ec.markt.dss.report.TextReportBuilder;
import eu.europa.ec.markt.dss.report.ValidationReportService;
import eu.europa.ec.markt.dss.signature.Document;
import eu.europa.ec.markt.dss.validation.SignedDocumentValidator;
import eu.europa.ec.markt.dss.validation.TrustedListCertificateVerifier;
import eu.europa.ec.markt.dss.validation.report.SignatureInformation;
import eu.europa.ec.markt.dss.validation.report.ValidationReport;

import hu.gov.taltatia.ebt.common.validation.eval.ReportEvaluation;
import hu.gov.taltatia.ebt.common.validation.eval.Result;
import hu.gov.taltatia.ebt.dss.SignUtils;

import java.io.IOException;
import java.io.InputStream;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.XMLEvent;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ValidationLogicImpl implements ValidationLogic {
    private static final Log log = LogFactory.getLog(ValidationLogicImpl.class);

    public static final QName XADESSIGNATURES = new QName("http://uri.etsi.org/2918/v1.1.1#", "XAdESSignatures");
    public static final QName SIGNATURE = new QName("http://www.w3.org/2000/09/xmldsig#", "Signature");


    /**
     * Must be set before validate is called, since validate reads the trust list, CRL and OCSP
     * sources from it.
     */
    private SignUtils signUtils;

    @Override
    public ValidationResult validate(Document signatureDoc, Document signedDocuments) throws IOException {
        TrustedListCertificateVerifier certVerifier = new TrustedListCertificateVerifier();
        certVerifier.setTrustedListCertificatesSource(signUtils.getTrustListCertificateSource());
        certVerifier.setCrlSource(getSignUtils().createCrlSource());
        certVerifier.setOcspSource(getSignUtils().createOcspSource());


        // The validator type is chosen from the signature document itself. The signed files are
        // supplied separately because the signature is detached from them.
        SignedDocumentValidator docValidator = SignedDocumentValidator.fromDocument(signatureDoc);
        log.debug("docValidator: " + docValidator.getClass().getName());
        docValidator.setExternalContent(signedDocuments);
        docValidator.setCertificateVerifier(certVerifier);
        
        ValidationReport report = null;
        report = docValidator.validateDocument();
        

        List<SignatureInformation> infos = report.getSignatureInformationList();
        // Holds one certificate per signature entry in the report, in report order, and becomes
        // the signer list of the result.
        ArrayList<X509Certificate> signingCerts = new ArrayList<X509Certificate>();
        for (SignatureInformation info : infos) {
            if (log.isDebugEnabled()) {
                log.debug("FinalConclusion: " + info.getFinalConclusion().toString());
                log.debug("SignatureFormat: " + info.getSignatureLevelAnalysis().getSignatureFormat());
                log.debug("FinalConclusionComment: " + info.getFinalConclusionComment());
                log.debug("VerificationResult.description: " + info.getSignatureVerification().getSignatureVerificationResult().getDescription());
                log.debug("VerificationResult.status: " + info.getSignatureVerification().getSignatureVerificationResult().getStatus().toString());
            }
            final X509Certificate signingCert = info.getSignatureLevelAnalysis().getSignature().getSigningCertificate();
            signingCerts.add(signingCert);
            if (log.isDebugEnabled())
                log.debug("Signing cert subject: " + signingCert.getSubjectX500Principal().getName());
        }


        boolean xadesTRequired = true;
        // The flag passed to ReportEvaluation is fixed to true here and has no setter, so every
        // call evaluates with the same setting.
        ReportEvaluation evaluation = new ReportEvaluation(xadesTRequired);

        Result evaluationResult = evaluation.evaluate(report);

        if (log.isDebugEnabled())
            log.debug("VerificationTime: " + (report.getTimeInformation() == null ? null : report.getTimeInformation().getVerificationTime()));

        // Dates in the text report are formatted with the default locale's date-time style.
        ValidationReportService reportService = new ValidationReportService(SimpleDateFormat.getDateTimeInstance());
        TextReportBuilder builder = new TextReportBuilder();
        reportService.createReport(report, builder);
        builder.getTextReport();

        // The error slot is always null on this path, because failures are thrown as exceptions
        // instead of being stored.
        ValidationResult result = new ValidationResult(signingCerts, evaluationResult, builder.getTextReport(), null);

        if (log.isDebugEnabled())
            log.debug("ValidationResult: " + result.toString());

        return result;
    }

    /**
     * Parses the signature xml and checks its asic format.
     *
     * @param signature
     * @return null if format is valid, error enum otherwise
     */
    @Override
    public AsicFormatError checkAsicFormat(final InputStream signature) {
        try {
            // A new factory is made on each call and configured to process no DTD and resolve no
            // external entities, so only the document's own elements are read.
            final XMLInputFactory factory = XMLInputFactory.newInstance();
            factory.setProperty(XMLInputFactory.IS_COALESCING, Boolean.FALSE);
            factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
            factory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
            final XMLEventReader reader = factory.createXMLEventReader(signature);

            XMLEvent event = null;
            // nextTag skips whitespace and comments and throws XMLStreamException on other
            // content. That exception ends in the catch block as XML_FORMAT_ERROR.
            if (!reader.hasNext() || (event = reader.nextTag()) == null) {
                return AsicFormatError.EMPTY_XML;
            }

            if (!event.asStartElement().getName().equals(XADESSIGNATURES)) {
                log.warn("Wrong start element: " + event.asStartElement().getName());
                return AsicFormatError.MISSING_XADESSIGNATURES;
            }

            // nextTag may return the end tag of an empty XAdESSignatures element
            if (!reader.hasNext() || (event = reader.nextTag()) == null || !event.isStartElement()
                    || !event.asStartElement().getName().equals(SIGNATURE)) {
                log.warn("Wrong signature element: " + (event.isStartElement() ? event.asStartElement().getName() : event));
                return AsicFormatError.MISSING_SIGNATURE;
            }

            // Reads the rest of the document so that malformed content after the first Signature
            // still raises an XMLStreamException.
            while (reader.hasNext()) {
                event = reader.nextEvent();
            }

        }
        catch (XMLStreamException xmlEx) {
            log.warn("Error while checking asic format: " + xmlEx.getMessage(), xmlEx);
            return AsicFormatError.XML_FORMAT_ERROR;
        }
        // A null return means the layout fits, and callers test for null instead of a success
        // constant.
        return null;
    }


    public void setSignUtils(final SignUtils signUtils) {
        this.signUtils = signUtils;
    }

    public SignUtils getSignUtils() {
        return signUtils;
    }
}
