/*
 * Stand-in for the old EU DSS signature library (not served by any registry): the members this project calls.
 */
package eu.europa.ec.markt.dss.validation;

/** Revocation data that could not be had: what was missing (key) and where it was looked for. */
public class RevocationError {

    private final String key;
    private final String url;

    public RevocationError(String key, String url) {
        this.key = key;
        this.url = url;
    }

    public String getKey() {
        return key;
    }

    public String getUrl() {
        return url;
    }
}
