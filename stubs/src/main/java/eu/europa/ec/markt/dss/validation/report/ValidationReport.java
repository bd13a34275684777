/*
 * Stand-in for the old EU DSS signature library (not served by any registry): the members this project calls.
 */
package eu.europa.ec.markt.dss.validation.report;

import java.util.Date;
import java.util.List;

/** Result of validating a signature document: one SignatureInformation per signature. */
public class ValidationReport {

    /** When the validation ran. */
    public static class TimeInformation {

        private final Date verificationTime;

        public TimeInformation(Date verificationTime) {
            this.verificationTime = verificationTime;
        }

        public Date getVerificationTime() {
            return verificationTime;
        }
    }

    private final TimeInformation timeInformation;
    private final List<SignatureInformation> signatureInformationList;

    public ValidationReport(TimeInformation timeInformation, List<SignatureInformation> signatureInformationList) {
        this.timeInformation = timeInformation;
        this.signatureInformationList = signatureInformationList;
    }

    public TimeInformation getTimeInformation() {
        return timeInformation;
    }

    public List<SignatureInformation> getSignatureInformationList() {
        return signatureInformationList;
    }
}
