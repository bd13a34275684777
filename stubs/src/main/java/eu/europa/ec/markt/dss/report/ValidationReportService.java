/*
 * Stand-in for the old EU DSS signature library (not served by any registry): the members this project calls.
 */
package eu.europa.ec.markt.dss.report;

import java.security.cert.X509Certificate;
import java.text.DateFormat;

import eu.europa.ec.markt.dss.validation.RevocationError;
import eu.europa.ec.markt.dss.validation.report.CertificateVerification;
import eu.europa.ec.markt.dss.validation.report.SignatureInformation;
import eu.europa.ec.markt.dss.validation.report.ValidationReport;

/** Writes a validation report into a report builder, dates in the given format. */
public class ValidationReportService {

    private final DateFormat dateFormat;

    public ValidationReportService(DateFormat dateFormat) {
        this.dateFormat = dateFormat;
    }

    public void createReport(ValidationReport report, TextReportBuilder builder) {
        builder.line(0, "Verification time", report.getTimeInformation() == null ? null
                : dateFormat.format(report.getTimeInformation().getVerificationTime()));
        for (SignatureInformation info : report.getSignatureInformationList()) {
            X509Certificate signer = info.getSignatureLevelAnalysis().getSignature().getSigningCertificate();
            builder.line(0, "Signature", info.getSignatureLevelAnalysis().getSignatureFormat());
            builder.line(1, "Signer", signer == null ? null : signer.getSubjectX500Principal().getName());
            builder.line(1, "Signature verification",
                    info.getSignatureVerification().getSignatureVerificationResult());
            builder.line(1, "Level T", info.getSignatureLevelAnalysis().getLevelT().getLevelReached());
            builder.line(1, "Certificate path", info.getCertPathRevocationAnalysis().getSummary());
            for (CertificateVerification verification
                    : info.getCertPathRevocationAnalysis().getCertificatePathVerification()) {
                builder.line(2, verification.getCertificate().getSubjectX500Principal().getName(),
                        verification.getRevocationResult());
                for (RevocationError error : verification.getRevocationErrors()) {
                    builder.line(3, error.getKey(), error.getUrl());
                }
            }
            builder.line(1, "Conclusion", info.getFinalConclusion() + ", " + info.getFinalConclusionComment());
        }
    }
}
