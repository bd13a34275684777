package hu.gov.taltatia.ebt.client.sdk.exception.base;

/**
 * Base of the exceptions that mean the environment (network, server, trusted list, timestamp service) failed.
 */
public abstract class EnvironmentException extends BaseException {

    private static final long serialVersionUID = 1L;

    protected EnvironmentException(String message, String subCode) {
        super(message, subCode);
    }

    protected EnvironmentException(String message, String subCode, Throwable cause) {
        super(message, subCode, cause);
    }

    protected EnvironmentException(String message, String subCode, String detail) {
        super(message, subCode, detail);
    }
}
