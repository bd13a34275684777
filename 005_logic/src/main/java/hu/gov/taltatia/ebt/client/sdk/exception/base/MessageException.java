package hu.gov.taltatia.ebt.client.sdk.exception.base;

/**
 * Base of the exceptions that mean one message is faulty; a batch goes on with the next message.
 */
public abstract class MessageException extends BaseException {

    private static final long serialVersionUID = 1L;

    protected MessageException(String message, String subCode) {
        super(message, subCode);
    }

    protected MessageException(String message, String subCode, Throwable cause) {
        super(message, subCode, cause);
    }

    protected MessageException(String message, String subCode, String detail) {
        super(message, subCode, detail);
    }
}
