package hu.gov.taltatia.ebt.client.sdk.exception;

import hu.gov.taltatia.ebt.client.sdk.exception.base.EnvironmentException;

/**
 * The SDK's environment failed: signature validation could not be done, or the timestamp service is unreachable.
 */
public class SdkEnvironmentException extends EnvironmentException {

    private static final long serialVersionUID = 1L;

    public SdkEnvironmentException(String message, String subCode, Throwable cause) {
        super(message, subCode, cause);
    }

    public SdkEnvironmentException(String message, String subCode, String detail) {
        super(message, subCode, detail);
    }
}
