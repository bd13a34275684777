package vpop.kkk.kozv.logic;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Prints XML documents to PDF with report templates.
 */
public interface NyomtatasLogic {

	/**
	 * Fills each compiled report template (InputStream) from the XML, with the record path (an
	 * XPath selecting the records) of the same index, and writes all pages, template after
	 * template, into one PDF.
	 */
	public void genPdf(List jasperTemplates, InputStream xml, OutputStream pdf, List recordPaths) throws ConvertException;
}
