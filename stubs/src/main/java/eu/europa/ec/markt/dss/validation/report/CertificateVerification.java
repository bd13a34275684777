/*
 * Stand-in for the old EU DSS signature library (not served by any registry): the members this project calls.
 */
package eu.europa.ec.markt.dss.validation.report;

import java.security.cert.X509Certificate;
import java.util.List;

import eu.europa.ec.markt.dss.validation.RevocationError;

/** Revocation check of one certificate on a signer's path. */
public class CertificateVerification {

    private final X509Certificate certificate;
    private final Result revocationResult;
    private final List<RevocationError> revocationErrors;

    public CertificateVerification(X509Certificate certificate, Result revocationResult,
            List<RevocationError> revocationErrors) {
        this.certificate = certificate;
        this.revocationResult = revocationResult;
        this.revocationErrors = revocationErrors;
    }

    public X509Certificate getCertificate() {
        return certificate;
    }

    public Result getRevocationResult() {
        return revocationResult;
    }

    /** Revocation data that could not be fetched for this certificate. */
    public List<RevocationError> getRevocationErrors() {
        return revocationErrors;
    }
}
