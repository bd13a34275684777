/*
 * Signals a document-side conversion failure as a ConvertException subtype, with message,
 * message-and-cause and cause-only constructors.
 */
package vpop.kkk.kozvetito.workflow.engine.convert;

import vpop.kkk.kozv.logic.ConvertException;

public class ConverterDocumentException extends ConvertException {

	
	public ConverterDocumentException(String message) {
		super(message);
	}

	public ConverterDocumentException(String message, Throwable cause) {
		super(message, cause);
	}

	public ConverterDocumentException(Throwable cause) {
		super(cause);
	}

}
