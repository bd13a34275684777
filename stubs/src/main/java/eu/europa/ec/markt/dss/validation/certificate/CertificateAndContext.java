/*
 * Stand-in for the old EU DSS signature library (not served by any registry): the members this project calls.
 */
package eu.europa.ec.markt.dss.validation.certificate;

import java.security.cert.X509Certificate;

/** A certificate as a certificate source found it. */
public class CertificateAndContext {

    private final X509Certificate certificate;

    public CertificateAndContext(X509Certificate certificate) {
        this.certificate = certificate;
    }

    public X509Certificate getCertificate() {
        return certificate;
    }
}
