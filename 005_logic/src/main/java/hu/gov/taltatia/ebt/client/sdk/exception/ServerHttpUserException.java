package hu.gov.taltatia.ebt.client.sdk.exception;

import hu.gov.taltatia.ebt.client.sdk.exception.base.UserException;

/**
 * The message handler refused the request at HTTP level (authentication, access, size); the sub-code is the HTTP status.
 */
public class ServerHttpUserException extends UserException {

    private static final long serialVersionUID = 1L;

    public ServerHttpUserException(String message, String subCode, Throwable cause) {
        super(message, subCode, cause);
    }
}
