package hu.gov.taltatia.ebt.dss.ssl;

/**
 * A subclass of Error to be used when SSL initialization fails
 */
public class AuthSSLInitializationError extends Error {
    /**
     * As an Error it is unchecked, so callers need not declare or catch it.
     */
    public AuthSSLInitializationError() {
        super();
    }

    public AuthSSLInitializationError(String message) {
        super(message);
    }
}
