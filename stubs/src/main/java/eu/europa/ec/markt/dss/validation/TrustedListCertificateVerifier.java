/*
 * Stand-in for the old EU DSS signature library (not served by any registry): the members this project calls.
 */
package eu.europa.ec.markt.dss.validation;

import eu.europa.ec.markt.dss.validation.certificate.CertificateSource;
import eu.europa.esig.dss.spi.x509.revocation.crl.CRLSource;
import eu.europa.esig.dss.spi.x509.revocation.ocsp.OCSPSource;

/** What a validation checks certificates against: the trusted-list certificates, and CRL and OCSP sources. */
public class TrustedListCertificateVerifier {

    private CertificateSource trustedListCertificatesSource;
    private CRLSource crlSource;
    private OCSPSource ocspSource;

    public CertificateSource getTrustedListCertificatesSource() {
        return trustedListCertificatesSource;
    }

    public void setTrustedListCertificatesSource(CertificateSource trustedListCertificatesSource) {
        this.trustedListCertificatesSource = trustedListCertificatesSource;
    }

    public CRLSource getCrlSource() {
        return crlSource;
    }

    public void setCrlSource(CRLSource crlSource) {
        this.crlSource = crlSource;
    }

    public OCSPSource getOcspSource() {
        return ocspSource;
    }

    public void setOcspSource(OCSPSource ocspSource) {
        this.ocspSource = ocspSource;
    }
}
