package vpop.kkk.kozvetito.security;

import vpop.kkk.kozvetito.KozvetitoException;

/**
 * A key store could not be loaded or read.
 */
public class KeystoreException extends KozvetitoException {

	public KeystoreException(String message) {
		super(message);
	}

	public KeystoreException(String message, Throwable cause) {
		super(message, cause);
	}

	public KeystoreException(Throwable cause) {
		super(cause);
	}
}
