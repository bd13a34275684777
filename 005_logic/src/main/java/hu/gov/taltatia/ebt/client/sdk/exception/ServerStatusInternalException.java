package hu.gov.taltatia.ebt.client.sdk.exception;

import hu.gov.taltatia.ebt.client.sdk.exception.base.InternalException;

/**
 * The message handler answered with a ClientProgramError status, or with a status type the client does not know.
 */
public class ServerStatusInternalException extends InternalException {

    private static final long serialVersionUID = 1L;

    public ServerStatusInternalException(String message, String subCode) {
        super(message, subCode);
    }
}
