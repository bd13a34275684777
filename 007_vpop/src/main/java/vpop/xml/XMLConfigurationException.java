/*
 * KozvetitoException subtype with no own state; its three constructors pass message, cause or both
 * unchanged.
 */
package vpop.xml;

import vpop.kkk.kozvetito.KozvetitoException;

public class XMLConfigurationException extends KozvetitoException {

	public XMLConfigurationException(String message) {
		super(message);
	}

	public XMLConfigurationException(String message, Throwable cause) {
		super(message, cause);
	}

	public XMLConfigurationException(Throwable cause) {
		super(cause);
	}
}
