/*
 * Stand-in for the old EU DSS signature library (not served by any registry): the members this project calls.
 */
package eu.europa.ec.markt.dss;

/** The signing environment is not set up as the configuration says. */
public class ConfigurationException extends RuntimeException {

    /** The reasons this project reports. */
    public enum MSG {
        NOT_PKCS11_LIB
    }

    public ConfigurationException(MSG message) {
        super(message.name());
    }
}
