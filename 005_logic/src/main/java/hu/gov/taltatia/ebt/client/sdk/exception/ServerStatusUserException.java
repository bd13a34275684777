package hu.gov.taltatia.ebt.client.sdk.exception;

import hu.gov.taltatia.ebt.client.sdk.exception.base.UserException;

/**
 * The message handler answered with a UserError status.
 */
public class ServerStatusUserException extends UserException {

    private static final long serialVersionUID = 1L;

    public ServerStatusUserException(String message, String subCode) {
        super(message, subCode);
    }
}
