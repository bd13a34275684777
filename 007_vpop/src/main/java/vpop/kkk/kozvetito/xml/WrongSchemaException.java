package vpop.kkk.kozvetito.xml;

import vpop.kkk.kozvetito.KozvetitoException;

/**
 * A schema the message is checked against cannot be read, resolved or compiled.
 */
public class WrongSchemaException extends KozvetitoException {

	public WrongSchemaException(String message) {
		super(message);
	}

	public WrongSchemaException(String message, Throwable cause) {
		super(message, cause);
	}

	public WrongSchemaException(Throwable cause) {
		super(cause);
	}
}
