/*
 * Unchecked. Because it extends InternalException, callers that catch that base treat it as a
 * fault of the client program or its configuration, not as a faulty message.
 */
package hu.gov.taltatia.ebt.client.sdk.exception;

import hu.gov.taltatia.ebt.client.sdk.exception.base.InternalException;

/**
 * Internal error of the client program (storage, backend, settings).
 */
public class ClientInternalException extends InternalException {

    private static final long serialVersionUID = 1L;

    public ClientInternalException(String message, String subCode) {
        super(message, subCode);
    }

    public ClientInternalException(String message, String subCode, Throwable cause) {
        super(message, subCode, cause);
    }
}
