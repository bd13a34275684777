package vpop.kkk.kozvetito.xml;

import vpop.kkk.kozvetito.KozvetitoException;

/**
 * The message is not valid: not well-formed, of the wrong type or against its schema.
 */
public class InvalidMessageException extends KozvetitoException {

	public InvalidMessageException(String message) {
		super(message);
	}

	public InvalidMessageException(String message, Throwable cause) {
		super(message, cause);
	}

	public InvalidMessageException(Throwable cause) {
		super(cause);
	}
}
