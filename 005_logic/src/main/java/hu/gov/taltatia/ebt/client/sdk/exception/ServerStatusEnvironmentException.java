/*
 * Takes only a message and a sub-code. A known server status id can be set afterwards with
 * setSubCodeId, and getSubCode uses it when the sub-code is empty.
 */
package hu.gov.taltatia.ebt.client.sdk.exception;

import hu.gov.taltatia.ebt.client.sdk.exception.base.EnvironmentException;

/**
 * The message handler answered with an EnvironmentError status.
 */
public class ServerStatusEnvironmentException extends EnvironmentException {

    private static final long serialVersionUID = 1L;

    public ServerStatusEnvironmentException(String message, String subCode) {
        super(message, subCode);
    }
}
