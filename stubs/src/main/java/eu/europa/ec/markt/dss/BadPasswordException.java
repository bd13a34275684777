/*
 * Stand-in for the old EU DSS signature library (not served by any registry): the members this project calls.
 */
package eu.europa.ec.markt.dss;

/** A keystore could not be opened with the given password. */
public class BadPasswordException extends RuntimeException {

    /** The reasons this project reports. */
    public enum MSG {
        PKCS12_BAD_PASSWORD
    }

    public BadPasswordException(MSG message) {
        super(message.name());
    }
}
