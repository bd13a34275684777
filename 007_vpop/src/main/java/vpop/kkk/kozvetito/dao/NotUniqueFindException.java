/*
 * A DBException subtype whose three constructors pass a message, a cause, or both unchanged to the
 * superclass.
 */
package vpop.kkk.kozvetito.dao;

public class NotUniqueFindException extends DBException {

    public NotUniqueFindException(String message) {
        super(message);
    }

    public NotUniqueFindException(String message, Throwable cause) {
        super(message, cause);
    }
    
    public NotUniqueFindException(Throwable cause) {
        super(cause);
    }

}
