package vpop.kkk.kozvetito.dao;

import vpop.kkk.kozvetito.KozvetitoException;

/**
 * A database call failed or gave an unexpected result.
 */
public class DBException extends KozvetitoException {

	public DBException(String message) {
		super(message);
	}

	public DBException(String message, Throwable cause) {
		super(message, cause);
	}

	public DBException(Throwable cause) {
		super(cause);
	}
}
