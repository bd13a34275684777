/*
 * A MessageException, so a batch skips only the faulty message. The detail variant carries text
 * such as a validation report, which toString appends in brackets, but it keeps no cause.
 */
package hu.gov.taltatia.ebt.client.sdk.exception;

import hu.gov.taltatia.ebt.client.sdk.exception.base.MessageException;

/**
 * A message the SDK handles is faulty (format, signature, encryption, receipt).
 */
public class SdkMessageException extends MessageException {

    private static final long serialVersionUID = 1L;

    public SdkMessageException(String message, String subCode) {
        super(message, subCode);
    }

    public SdkMessageException(String message, String subCode, Throwable cause) {
        super(message, subCode, cause);
    }

    public SdkMessageException(String message, String subCode, String detail) {
        super(message, subCode, detail);
    }
}
