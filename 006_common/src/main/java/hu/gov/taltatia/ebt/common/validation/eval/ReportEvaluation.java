/*
 * Turns a validation report into a Result by checking the signatures in order and stopping at the
 * first that fails. A signature passes when its cryptographic check is valid and its certificate
 * path revocation summary is valid. When xadesTRequired is set (the default), it must also reach
 * level T. For a failing signature, createError reports user codes if any apply. Only when none
 * apply does it report environment codes with a detail string, and otherwise OTHER. A report with
 * no signatures gives a valid Result.
 */
package hu.gov.taltatia.ebt.common.validation.eval;

import eu.europa.ec.markt.dss.validation.RevocationError;
import eu.europa.ec.markt.dss.validation.report.CertificateVerification;
import eu.europa.ec.markt.dss.validation.report.SignatureInformation;
import eu.europa.ec.markt.dss.validation.report.ValidationReport;

import java.util.HashSet;
import java.util.List;

public class ReportEvaluation {
    private boolean xadesTRequired;
    public ReportEvaluation() {
        this(true);
    }
    public ReportEvaluation(boolean xadesTRequired) {
        this.xadesTRequired = xadesTRequired;
    }
    public Result evaluate(ValidationReport report) {
        for (SignatureInformation info : report.getSignatureInformationList()) {
            // Each part must be isValid. A result that is neither valid nor invalid, such as
            // undetermined, still fails here and is then sorted by createError.
            boolean signatureValid = info.getSignatureVerification().getSignatureVerificationResult().isValid()
                    && (!xadesTRequired || info.getSignatureLevelAnalysis().getLevelT().getLevelReached().isValid())
                    && info.getCertPathRevocationAnalysis().getSummary().isValid();
            if (!signatureValid) {
                return createError(info);
            }
        }
        return new Result();
    }
    /**
     * Értéklékeléskor nem állunk le az első eltérésnél, maximum teljes listát állítunk elő amennyire a belső setek lehetőséget adnak.
     */
    private Result createError(SignatureInformation info) {
        HashSet<String> hibak = new HashSet<>();
        eu.europa.ec.markt.dss.validation.report.Result levelTReached = info.getSignatureLevelAnalysis().getLevelT().getLevelReached();
        if (!info.getSignatureVerification().getSignatureVerificationResult().isValid()) {
            hibak.add("invalid.signature");
        }
        // Only an invalid level T counts as a user error here; an undetermined one is handled
        // under ENVIRONMENT below.
        if (xadesTRequired && levelTReached.isInvalid()) {
            hibak.add("XAdES.T.notReached");
        }
        if (info.getCertPathRevocationAnalysis().getSummary().isInvalid()) {
            hibak.add("CertRevocationError");
        }
        // Any user code returns at once, so revocation fetch errors are not collected in that
        // case.
        if (hibak.size() > 0) {
            return new Result(Error.USER, hibak);
        }
        List<CertificateVerification> pathVerifications = info.getCertPathRevocationAnalysis().getCertificatePathVerification();
        boolean networkError = false;
        StringBuilder sb = new StringBuilder();
        // Joins every revocation error from every certificate as "key: url". For example, two
        // errors give "k1: u1, k2: u2", which becomes the Result's errorDetail.
        for (CertificateVerification verification : pathVerifications) {
            for (RevocationError re : verification.getRevocationErrors()) {
                networkError = true;
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(re.getKey()+ ": "+ re.getUrl());
            }
        }
        if (networkError) {
            hibak.add("network.error");
        }
        if (xadesTRequired && levelTReached.isUndetermined()) {
            hibak.add("XAdES.T.undetermined");
        }
        if (hibak.size() > 0) {
            return new Result(Error.ENVIRONMENT, hibak, sb.toString());
        }
        // Reached when nothing matched, for example an undetermined revocation summary with no
        // revocation errors and level T not required.
        return new Result(Error.OTHER);
    }
}
