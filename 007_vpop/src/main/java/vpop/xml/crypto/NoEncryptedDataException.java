/*
 * KozvetitoException subtype with no own state; its three constructors pass message, cause or both
 * unchanged.
 */
package vpop.xml.crypto;

import vpop.kkk.kozvetito.KozvetitoException;

public class NoEncryptedDataException extends KozvetitoException {
	
	public NoEncryptedDataException(String message) {
		super(message);
	}

	public NoEncryptedDataException(String message, Throwable cause) {
		super(message, cause);
	}

	public NoEncryptedDataException(Throwable cause) {
		super(cause);
	}
}
