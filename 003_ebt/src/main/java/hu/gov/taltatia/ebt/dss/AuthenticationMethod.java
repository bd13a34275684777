package hu.gov.taltatia.ebt.dss;

/**
 * Chooses how OnlineHTTPSAuthTspSource authenticates; its default is CERTIFICATE.
 */
public enum AuthenticationMethod {
    /**
     * Don't use any authentication
     */
    NO_AUTH,

    /**
     * Use HTTP Basic authentication
     */
    BASIC,

    /**
     * Use certificate authentication with SSL connection
     */
    CERTIFICATE;
}
