/*
 * Unchecked SDK-side internal fault. Its sub-code names the error for programs, and getSubCode
 * returns that sub-code unchanged when it is not empty.
 */
package hu.gov.taltatia.ebt.client.sdk.exception;

import hu.gov.taltatia.ebt.client.sdk.exception.base.InternalException;

/**
 * Internal error of the SDK or of its settings.
 */
public class SdkInternalException extends InternalException {

    private static final long serialVersionUID = 1L;

    public SdkInternalException(String message, String subCode) {
        super(message, subCode);
    }

    public SdkInternalException(String message, String subCode, Throwable cause) {
        super(message, subCode, cause);
    }
}
