package vpop.kkk.kozv.logic;

/**
 * A message could not be converted (for example printed to PDF).
 */
public class ConvertException extends RuntimeException {

	public ConvertException(String message) {
		super(message);
	}

	public ConvertException(String message, Throwable cause) {
		super(message, cause);
	}

	public ConvertException(Throwable cause) {
		super(cause);
	}
}
