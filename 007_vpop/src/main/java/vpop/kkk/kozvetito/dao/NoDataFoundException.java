package vpop.kkk.kozvetito.dao;

/**
 * A lookup that needs exactly one row found none.
 */
public class NoDataFoundException extends DBException {

	public NoDataFoundException(String message) {
		super(message);
	}

	public NoDataFoundException(String message, Throwable cause) {
		super(message, cause);
	}

	public NoDataFoundException(Throwable cause) {
		super(cause);
	}
}
