/*
 * Stand-in for the old EU DSS signature library (not served by any registry): the members this project calls.
 */
package eu.europa.ec.markt.dss.validation.report;

import java.security.cert.X509Certificate;
import java.util.List;

/**
 * Validation of one signature: the signature value and references, the signature form and its timestamp (level T),
 * the signer's certificate path with its revocation, and the conclusion drawn from them.
 */
public class SignatureInformation {

    /** Signature value and references. */
    public static class SignatureVerification {

        private final Result signatureVerificationResult;

        public SignatureVerification(Result signatureVerificationResult) {
            this.signatureVerificationResult = signatureVerificationResult;
        }

        public Result getSignatureVerificationResult() {
            return signatureVerificationResult;
        }
    }

    /** The signature as found: its signer. */
    public static class Signature {

        private final X509Certificate signingCertificate;

        public Signature(X509Certificate signingCertificate) {
            this.signingCertificate = signingCertificate;
        }

        public X509Certificate getSigningCertificate() {
            return signingCertificate;
        }
    }

    /** Level T: a valid signature timestamp. */
    public static class LevelT {

        private final Result levelReached;

        public LevelT(Result levelReached) {
            this.levelReached = levelReached;
        }

        public Result getLevelReached() {
            return levelReached;
        }
    }

    /** Form of the signature and the levels it reaches. */
    public static class SignatureLevelAnalysis {

        private final String signatureFormat;
        private final Signature signature;
        private final LevelT levelT;

        public SignatureLevelAnalysis(String signatureFormat, Signature signature, LevelT levelT) {
            this.signatureFormat = signatureFormat;
            this.signature = signature;
            this.levelT = levelT;
        }

        public String getSignatureFormat() {
            return signatureFormat;
        }

        public Signature getSignature() {
            return signature;
        }

        public LevelT getLevelT() {
            return levelT;
        }
    }

    /** The signer's path to a trusted-list certificate and the revocation of each certificate on it. */
    public static class CertPathRevocationAnalysis {

        private final Result summary;
        private final List<CertificateVerification> certificatePathVerification;

        public CertPathRevocationAnalysis(Result summary, List<CertificateVerification> certificatePathVerification) {
            this.summary = summary;
            this.certificatePathVerification = certificatePathVerification;
        }

        public Result getSummary() {
            return summary;
        }

        public List<CertificateVerification> getCertificatePathVerification() {
            return certificatePathVerification;
        }
    }

    private final SignatureVerification signatureVerification;
    private final SignatureLevelAnalysis signatureLevelAnalysis;
    private final CertPathRevocationAnalysis certPathRevocationAnalysis;
    private final Result finalConclusion;
    private final String finalConclusionComment;

    public SignatureInformation(SignatureVerification signatureVerification,
            SignatureLevelAnalysis signatureLevelAnalysis, CertPathRevocationAnalysis certPathRevocationAnalysis,
            Result finalConclusion, String finalConclusionComment) {
        this.signatureVerification = signatureVerification;
        this.signatureLevelAnalysis = signatureLevelAnalysis;
        this.certPathRevocationAnalysis = certPathRevocationAnalysis;
        this.finalConclusion = finalConclusion;
        this.finalConclusionComment = finalConclusionComment;
    }

    public SignatureVerification getSignatureVerification() {
        return signatureVerification;
    }

    public SignatureLevelAnalysis getSignatureLevelAnalysis() {
        return signatureLevelAnalysis;
    }

    public CertPathRevocationAnalysis getCertPathRevocationAnalysis() {
        return certPathRevocationAnalysis;
    }

    public Result getFinalConclusion() {
        return finalConclusion;
    }

    public String getFinalConclusionComment() {
        return finalConclusionComment;
    }
}
