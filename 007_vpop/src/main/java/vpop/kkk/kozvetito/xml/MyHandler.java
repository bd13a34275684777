package vpop.kkk.kozvetito.xml;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Collects the problems a schema validation reports, one line each with its position, so that
 * all of them can be reported at once. Errors are collected and validation goes on; a fatal
 * error is collected and ends it; warnings count only when haltOnWarnings is set.
 */
public class MyHandler implements ErrorHandler {

	private StringBuilder result = null;

	private boolean haltOnWarnings = false;

	public void warning(SAXParseException e) throws SAXException {
		if (haltOnWarnings) {
			add("Warning", e);
		}
	}

	public void error(SAXParseException e) throws SAXException {
		add("Error", e);
	}

	public void fatalError(SAXParseException e) throws SAXException {
		add("Fatal error", e);
		throw e;
	}

	private void add(String kind, SAXParseException e) {
		if (result == null) {
			result = new StringBuilder();
		} else {
			result.append("\n");
		}
		result.append(kind).append(" at line ").append(e.getLineNumber()).append(", column ")
			.append(e.getColumnNumber()).append(": ").append(e.getMessage());
	}

	/**
	 * The collected problems, or null when there were none.
	 */
	public String getResult() {
		return result == null ? null : result.toString();
	}

	public void setHaltOnWarnings(boolean haltOnWarnings) {
		this.haltOnWarnings = haltOnWarnings;
	}
}
