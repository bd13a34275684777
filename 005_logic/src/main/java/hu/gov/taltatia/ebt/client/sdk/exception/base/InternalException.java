package hu.gov.taltatia.ebt.client.sdk.exception.base;

/**
 * Base of the exceptions that mean a fault of the program or its configuration.
 */
public abstract class InternalException extends BaseException {

    private static final long serialVersionUID = 1L;

    protected InternalException(String message, String subCode) {
        super(message, subCode);
    }

    protected InternalException(String message, String subCode, Throwable cause) {
        super(message, subCode, cause);
    }
}
