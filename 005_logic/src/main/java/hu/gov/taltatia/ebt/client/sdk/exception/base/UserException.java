package hu.gov.taltatia.ebt.client.sdk.exception.base;

/**
 * Base of the exceptions that mean the user's settings or keys are wrong.
 */
public abstract class UserException extends BaseException {

    private static final long serialVersionUID = 1L;

    protected UserException(String message, String subCode) {
        super(message, subCode);
    }

    protected UserException(String message, String subCode, Throwable cause) {
        super(message, subCode, cause);
    }
}
