package hu.gov.taltatia.ebt.client.sdk.exception;

import hu.gov.taltatia.ebt.client.sdk.exception.base.MessageException;

/**
 * A message the client program stores is faulty, e.g. its id is already taken.
 */
public class ClientMessageException extends MessageException {

    private static final long serialVersionUID = 1L;

    public ClientMessageException(String message, String subCode) {
        super(message, subCode);
    }
}
