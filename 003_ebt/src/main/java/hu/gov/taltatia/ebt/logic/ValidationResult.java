/*
 * Holds the outcome of one validation: the signing certificates, the evaluation result, the text
 * report and an optional error. All fields are set once in the constructor and only exposed
 * through getters. toString needs a non-null evaluation result, while the certificate list, report
 * text and error may be null.
 */
package hu.gov.taltatia.ebt.logic;

import hu.gov.taltatia.ebt.common.validation.eval.Result;

import java.security.cert.X509Certificate;
import java.util.List;

/**
 * Result object of validation process.
 */
public class ValidationResult {

    /**
     * Stays null when the object is built by ValidationLogicImpl.validate.
     */
    private Throwable validationError;

    private List<X509Certificate> signerCertificates;

    private String reportText;

    private hu.gov.taltatia.ebt.common.validation.eval.Result evaluationResult;
    
    /**
     * The certificate list is stored as given, so later changes by the caller show up here.
     */
    public ValidationResult(final List<X509Certificate> signerCertificates, final hu.gov.taltatia.ebt.common.validation.eval.Result evaluationResult, final String textReport,
            final Throwable validationError) {
        this.signerCertificates = signerCertificates;
        this.evaluationResult = evaluationResult;
        this.reportText = textReport;
        this.validationError = validationError;
    }

    public Throwable getValidationError() {
        return validationError;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();

        sb.append("Evaluation result=[").append(getEvaluationResult().toString());
        sb.append("], Signing cert subjects: ");
        // A null certificate list just leaves the subject section empty.
        if (getSignerCertificates() != null) {
            for (X509Certificate cert : getSignerCertificates()) {
                sb.append("\n" + cert.getSubjectX500Principal().getName());
            }
        }
        sb.append("],\nReportText=[").append(getReportText());
        sb.append("],\nValidationError=").append(getValidationError());

        return sb.toString();
    }

    public List<X509Certificate> getSignerCertificates() {
        return signerCertificates;
    }

    public String getReportText() {
        return reportText;
    }

    public Result getEvaluationResult() {
        return evaluationResult;
    }
}
