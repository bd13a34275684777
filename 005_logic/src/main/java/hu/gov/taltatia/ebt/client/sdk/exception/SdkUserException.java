package hu.gov.taltatia.ebt.client.sdk.exception;

import hu.gov.taltatia.ebt.client.sdk.exception.base.UserException;

/**
 * The user's keys or settings are wrong, or a test the user ran failed.
 */
public class SdkUserException extends UserException {

    private static final long serialVersionUID = 1L;

    public SdkUserException(String message, String subCode) {
        super(message, subCode);
    }

    public SdkUserException(String message, String subCode, Throwable cause) {
        super(message, subCode, cause);
    }
}
