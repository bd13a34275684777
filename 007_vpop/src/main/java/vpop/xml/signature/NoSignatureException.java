/*
 * KozvetitoException subtype with no own state; its three constructors pass message, cause or both
 * unchanged.
 */
package vpop.xml.signature;

import vpop.kkk.kozvetito.KozvetitoException;

public class NoSignatureException extends KozvetitoException {
	
	public NoSignatureException(String message) {
		super(message);
	}

	public NoSignatureException(String message, Throwable cause) {
		super(message, cause);
	}

	public NoSignatureException(Throwable cause) {
		super(cause);
	}
}
