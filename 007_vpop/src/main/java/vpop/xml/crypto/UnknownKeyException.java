package vpop.xml.crypto;

import vpop.kkk.kozvetito.KozvetitoException;

/**
 * The encrypted data is not addressed to any key we hold.
 */
public class UnknownKeyException extends KozvetitoException {

	public UnknownKeyException(String message) {
		super(message);
	}

	public UnknownKeyException(String message, Throwable cause) {
		super(message, cause);
	}

	public UnknownKeyException(Throwable cause) {
		super(cause);
	}
}
