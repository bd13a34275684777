package hu.gov.taltatia.ebt.client.sdk.exception;

import hu.gov.taltatia.ebt.client.sdk.exception.base.MessageException;

/**
 * The message handler answered with a MessageError status.
 */
public class ServerStatusMessageException extends MessageException {

    private static final long serialVersionUID = 1L;

    public ServerStatusMessageException(String message, String subCode) {
        super(message, subCode);
    }
}
