package hu.gov.taltatia.ebt.dss;

import eu.europa.ec.markt.dss.validation.certificate.CertificateSource;
import eu.europa.ec.markt.dss.validation.crl.OnlineCRLSource;
import eu.europa.ec.markt.dss.validation.https.HTTPDataLoader;
import eu.europa.ec.markt.dss.validation.ocsp.OnlineOCSPSource;

/**
 * What signature validation checks certificates against: the trusted-list certificate source, and new CRL and
 * OCSP sources that fetch through the configured data loaders (ProxyAwareHttpDataLoader, or DirectoryDataLoader
 * for local copies). A source whose loader is not set is not used.
 */
public class SignUtils {

    private CertificateSource trustListCertificateSource;
    private HTTPDataLoader crlDataLoader;
    private HTTPDataLoader ocspDataLoader;

    public CertificateSource getTrustListCertificateSource() {
        return trustListCertificateSource;
    }

    public void setTrustListCertificateSource(final CertificateSource trustListCertificateSource) {
        this.trustListCertificateSource = trustListCertificateSource;
    }

    public OnlineCRLSource createCrlSource() {
        return crlDataLoader == null ? null : new OnlineCRLSource(crlDataLoader);
    }

    public OnlineOCSPSource createOcspSource() {
        return ocspDataLoader == null ? null : new OnlineOCSPSource(ocspDataLoader);
    }

    public void setCrlDataLoader(final HTTPDataLoader crlDataLoader) {
        this.crlDataLoader = crlDataLoader;
    }

    public void setOcspDataLoader(final HTTPDataLoader ocspDataLoader) {
        this.ocspDataLoader = ocspDataLoader;
    }
}
