/*
 * Signals XPath compile and evaluation failures; the constructors pass a message, a cause, or both
 * to KozvetitoException.
 */
package vpop.kkk.kozvetito.xml.xpath;

import vpop.kkk.kozvetito.KozvetitoException;

public class XPathException extends KozvetitoException {

    public XPathException(String message) {
        super(message);
    }

    public XPathException(String message, Throwable cause) {
        super(message, cause);
    }

    public XPathException(Throwable cause) {
        super(cause);
    }

}
