/*
 * Signals a template-side conversion failure as a ConvertException subtype, with message,
 * message-and-cause and cause-only constructors.
 */
package vpop.kkk.kozvetito.workflow.engine.convert;

import vpop.kkk.kozv.logic.ConvertException;

public class ConverterTemplateException extends ConvertException {

	
	public ConverterTemplateException(String message) {
		super(message);
	}

	public ConverterTemplateException(String message, Throwable cause) {
		super(message, cause);
	}

	public ConverterTemplateException(Throwable cause) {
		super(cause);
	}
	
}
