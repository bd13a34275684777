package vpop.kkk.kozvetito.xml;

import vpop.kkk.kozvetito.KozvetitoException;

/**
 * No schema is registered for the message type.
 */
public class SchemaNotFoundException extends KozvetitoException {

	public SchemaNotFoundException(String message) {
		super(message);
	}

	public SchemaNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}

	public SchemaNotFoundException(Throwable cause) {
		super(cause);
	}
}
