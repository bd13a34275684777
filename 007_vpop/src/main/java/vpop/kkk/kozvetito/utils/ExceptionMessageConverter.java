package vpop.kkk.kozvetito.utils;

import org.apache.commons.lang.exception.ExceptionUtils;

/**
 * Turns an exception into the text stored with a failed workflow action.
 */
public class ExceptionMessageConverter {

	/**
	 * The stack trace with its causes; null for null.
	 */
	public static String convertExceptionToString(Throwable t) {
		return t == null ? null : ExceptionUtils.getStackTrace(t);
	}
}
