/*
 * Stand-in for the old EU DSS signature library (not served by any registry): the members this project calls.
 * The served DSS parses the signature, checks its value, references and timestamps, builds the certificate paths
 * and fetches their revocation data; this class reads its diagnostic data into the old report.
 */
package eu.europa.ec.markt.dss.validation;

import java.io.IOException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.security.auth.x500.X500Principal;

import eu.europa.ec.markt.dss.signature.Document;
import eu.europa.ec.markt.dss.signature.InMemoryDocument;
import eu.europa.ec.markt.dss.validation.certificate.CertificateAndContext;
import eu.europa.ec.markt.dss.validation.certificate.CertificateSource;
import eu.europa.ec.markt.dss.validation.report.CertificateVerification;
import eu.europa.ec.markt.dss.validation.report.Result;
import eu.europa.ec.markt.dss.validation.report.Result.ResultStatus;
import eu.europa.ec.markt.dss.validation.report.SignatureInformation;
import eu.europa.ec.markt.dss.validation.report.ValidationReport;
import eu.europa.esig.dss.diagnostic.CertificateRevocationWrapper;
import eu.europa.esig.dss.diagnostic.CertificateWrapper;
import eu.europa.esig.dss.diagnostic.DiagnosticData;
import eu.europa.esig.dss.diagnostic.SignatureWrapper;
import eu.europa.esig.dss.diagnostic.TimestampWrapper;
import eu.europa.esig.dss.diagnostic.jaxb.XmlDigestMatcher;
import eu.europa.esig.dss.enumerations.TimestampType;
import eu.europa.esig.dss.enumerations.TokenExtractionStrategy;
import eu.europa.esig.dss.model.x509.CertificateToken;
import eu.europa.esig.dss.spi.DSSUtils;
import eu.europa.esig.dss.spi.x509.CommonTrustedCertificateSource;
import eu.europa.esig.dss.validation.AdvancedSignature;
import eu.europa.esig.dss.validation.CommonCertificateVerifier;

/** Validates a detached signature document against its signed documents. */
public class SignedDocumentValidator {

    private final eu.europa.esig.dss.validation.SignedDocumentValidator validator;
    private TrustedListCertificateVerifier certificateVerifier;

    private SignedDocumentValidator(eu.europa.esig.dss.validation.SignedDocumentValidator validator) {
        this.validator = validator;
    }

    /** A validator for the signature document, which is read fully here. */
    public static SignedDocumentValidator fromDocument(Document document) throws IOException {
        return new SignedDocumentValidator(eu.europa.esig.dss.validation.SignedDocumentValidator
                .fromDocument(InMemoryDocument.readAll(document).get(0)));
    }

    /** The signed documents, each under its name (every named document of a MultiDocument). */
    public void setExternalContent(Document externalContent) throws IOException {
        validator.setDetachedContents(InMemoryDocument.readAll(externalContent));
    }

    public void setCertificateVerifier(TrustedListCertificateVerifier certificateVerifier) {
        this.certificateVerifier = certificateVerifier;
    }

    public ValidationReport validateDocument() {
        Date verificationTime = new Date();
        CommonCertificateVerifier verifier = new CommonCertificateVerifier();
        verifier.setAIASource(null);
        verifier.setTrustedCertSources(trustedCertificates());
        verifier.setCrlSource(certificateVerifier.getCrlSource());
        verifier.setOcspSource(certificateVerifier.getOcspSource());
        validator.setCertificateVerifier(verifier);
        validator.setTokenExtractionStrategy(TokenExtractionStrategy.EXTRACT_CERTIFICATES_ONLY);
        validator.setValidationTime(verificationTime);
        DiagnosticData data = new DiagnosticData(validator.getDiagnosticData());

        List<SignatureInformation> infos = new ArrayList<SignatureInformation>();
        for (SignatureWrapper signature : data.getSignatures()) {
            infos.add(signatureInformation(signature));
        }
        return new ValidationReport(new ValidationReport.TimeInformation(verificationTime), infos);
    }

    /** The trusted-list certificates named as subject or issuer of a certificate the signatures carry. */
    private CommonTrustedCertificateSource trustedCertificates() {
        CommonTrustedCertificateSource trusted = new CommonTrustedCertificateSource();
        CertificateSource source = certificateVerifier.getTrustedListCertificatesSource();
        for (AdvancedSignature signature : validator.getSignatures()) {
            for (CertificateToken token : signature.getCertificates()) {
                X500Principal[] names = { token.getSubject().getPrincipal(), token.getIssuerX500Principal() };
                for (X500Principal name : names) {
                    List<CertificateAndContext> found = source.getCertificateBySubjectName(name);
                    if (found != null) {
                        for (CertificateAndContext certificate : found) {
                            trusted.addCertificate(new CertificateToken(certificate.getCertificate()));
                        }
                    }
                }
            }
        }
        return trusted;
    }

    private static SignatureInformation signatureInformation(SignatureWrapper signature) {
        boolean referencesOk = !signature.getDigestMatchers().isEmpty();
        for (XmlDigestMatcher matcher : signature.getDigestMatchers()) {
            referencesOk &= matcher.isDataFound() && matcher.isDataIntact();
        }
        Result verification = signature.isSignatureIntact() && signature.isSignatureValid() && referencesOk
                ? new Result(ResultStatus.VALID, null)
                : new Result(ResultStatus.INVALID, referencesOk ? "signature value does not match"
                        : "signed data not found or altered");

        Result levelT = new Result(ResultStatus.INVALID, "no valid signature timestamp");
        for (TimestampWrapper timestamp : signature.getTimestampListByType(TimestampType.SIGNATURE_TIMESTAMP)) {
            if (timestamp.isMessageImprintDataFound() && timestamp.isMessageImprintDataIntact()
                    && timestamp.isSignatureIntact() && timestamp.isSignatureValid()) {
                levelT = new Result(ResultStatus.VALID, "timestamp of " + timestamp.getProductionTime());
            }
        }

        CertificateWrapper signer = signature.getSigningCertificate();
        SignatureInformation.CertPathRevocationAnalysis path = certPath(signer);
        boolean valid = verification.isValid() && levelT.isValid() && path.getSummary().isValid();
        return new SignatureInformation(new SignatureInformation.SignatureVerification(verification),
                new SignatureInformation.SignatureLevelAnalysis(String.valueOf(signature.getSignatureFormat()),
                        new SignatureInformation.Signature(x509(signer)), new SignatureInformation.LevelT(levelT)),
                path, new Result(valid ? ResultStatus.VALID : ResultStatus.INVALID, null),
                valid ? "The signature is valid" : "The signature is not valid");
    }

    /**
     * Valid when the signer chains to a trusted-list certificate and each certificate before it has revocation data
     * saying it is not revoked; invalid when it does not chain or one is revoked; undetermined when revocation data
     * is missing.
     */
    private static SignatureInformation.CertPathRevocationAnalysis certPath(CertificateWrapper signer) {
        List<CertificateVerification> verifications = new ArrayList<CertificateVerification>();
        if (signer == null || !signer.isTrustedChain()) {
            return new SignatureInformation.CertPathRevocationAnalysis(
                    new Result(ResultStatus.INVALID, "no path to a trusted list certificate"), verifications);
        }
        List<CertificateWrapper> path = new ArrayList<CertificateWrapper>();
        path.add(signer);
        path.addAll(signer.getCertificateChain());
        ResultStatus summary = ResultStatus.VALID;
        for (CertificateWrapper certificate : path) {
            if (certificate.isTrusted()) {
                break;
            }
            ResultStatus status = ResultStatus.UNDETERMINED;
            for (CertificateRevocationWrapper revocation : certificate.getCertificateRevocationData()) {
                if (revocation.isSignatureIntact() && revocation.isSignatureValid()) {
                    status = revocation.isRevoked() ? ResultStatus.INVALID
                            : status == ResultStatus.INVALID ? status : ResultStatus.VALID;
                }
            }
            List<RevocationError> errors = new ArrayList<RevocationError>();
            if (status == ResultStatus.UNDETERMINED) {
                for (String url : certificate.getCRLDistributionPoints()) {
                    errors.add(new RevocationError("crl.not.available", url));
                }
                for (String url : certificate.getOCSPAccessUrls()) {
                    errors.add(new RevocationError("ocsp.not.available", url));
                }
                if (errors.isEmpty()) {
                    errors.add(new RevocationError("no.revocation.source", null));
                }
            }
            if (status == ResultStatus.INVALID || summary == ResultStatus.VALID) {
                summary = status;
            }
            verifications.add(new CertificateVerification(x509(certificate),
                    new Result(status, status == ResultStatus.INVALID ? "revoked" : null), errors));
        }
        return new SignatureInformation.CertPathRevocationAnalysis(new Result(summary,
                summary == ResultStatus.INVALID ? "a certificate on the path is revoked" : null), verifications);
    }

    private static X509Certificate x509(CertificateWrapper certificate) {
        return certificate == null ? null : DSSUtils.loadCertificate(certificate.getBinaries()).getCertificate();
    }
}
