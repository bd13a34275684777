package vpop.kkk.kozvetito.utils;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Turns an exception into the text stored with a failed workflow action.
 */
public class ExceptionMessageConverter {

	/**
	 * The stack trace with its causes; null for null.
	 */
	public static String convertExceptionToString(Throwable t) {
		if (t == null) {
			return null;
		}
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		t.printStackTrace(pw);
		pw.flush();
		return sw.toString();
	}
}
