package vpop.kkk.kozvetito.dao;

/**
 * A lookup that needs exactly one row found several.
 */
public class TooManyRowsException extends NotUniqueFindException {

	public TooManyRowsException(String message) {
		super(message);
	}

	public TooManyRowsException(String message, Throwable cause) {
		super(message, cause);
	}

	public TooManyRowsException(Throwable cause) {
		super(cause);
	}
}
