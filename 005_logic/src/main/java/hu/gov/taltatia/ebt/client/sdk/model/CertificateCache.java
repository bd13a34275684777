package hu.gov.taltatia.ebt.client.sdk.model;

import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.List;

/**
 * Holds the certificate lists fetched from the server for a given number of seconds.
 */
public class CertificateCache {

    private final long cacheTimeMillis;
    private List<Collection<X509Certificate>> certificates;
    private long storedAt;

    public CertificateCache(Integer cacheTimeSeconds) {
        this.cacheTimeMillis = cacheTimeSeconds * 1000L;
    }

    /**
     * @return the stored lists, or null when none are stored or they are older than the cache time
     */
    public List<Collection<X509Certificate>> getCertificates() {
        if (certificates != null && System.currentTimeMillis() - storedAt >= cacheTimeMillis) {
            certificates = null;
        }
        return certificates;
    }

    /**
     * Stores the lists from now on; null empties the cache.
     */
    public void setCertificates(List<Collection<X509Certificate>> certificates) {
        this.certificates = certificates;
        this.storedAt = System.currentTimeMillis();
    }
}
