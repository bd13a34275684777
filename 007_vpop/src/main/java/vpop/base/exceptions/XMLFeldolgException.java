package vpop.base.exceptions;

/**
 * Message and cause go to Exception, so getMessage() and getCause() work as usual.
 */
public class XMLFeldolgException extends Exception {
	
	/**
	 * Konstruktor.
	 */
	public XMLFeldolgException() {
		super();
	}

	/**
	 * Konstruktor.
	 * 
	 * @param mes hibaüzenet
	 */
	public XMLFeldolgException(String mes) {
		super(mes);
	}

	/**
	 * Konstruktor.
	 * 
	 * @param cause kiváltó kivétel
	 */
	public XMLFeldolgException(Throwable cause) {
		super(cause);
	}	
}
