package hu.gov.taltatia.ebt.client.sdk.exception;

import hu.gov.taltatia.ebt.client.sdk.exception.base.EnvironmentException;

/**
 * The message handler could not be reached, or answered with a server-side HTTP error; the sub-code is the HTTP status.
 */
public class ServerHttpEnvironmentException extends EnvironmentException {

    private static final long serialVersionUID = 1L;

    public ServerHttpEnvironmentException(String message, String subCode, Throwable cause) {
        super(message, subCode, cause);
    }
}
