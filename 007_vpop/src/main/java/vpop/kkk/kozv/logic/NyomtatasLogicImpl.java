/*
 * Prints one XML document into a single PDF through JasperReports. genPdf parses the XML once into
 * a namespace-aware DOM. For each template index i it loads the compiled report, binds it to a new
 * JRXmlDataSource over that DOM with recordPaths[i], fills it with an empty parameter map and
 * collects the result. One exporter then writes all the filled prints, in list order, to the
 * output stream.
 */
package vpop.kkk.kozv.logic;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRXmlDataSource;
import net.sf.jasperreports.engine.export.JRPdfExporter;
import net.sf.jasperreports.engine.util.JRLoader;
import net.sf.jasperreports.engine.util.JRXmlUtils;
import net.sf.jasperreports.export.SimpleExporterInput;
import net.sf.jasperreports.export.SimpleOutputStreamExporterOutput;

import org.w3c.dom.Document;

import vpop.kkk.kozvetito.workflow.engine.convert.ConverterDocumentException;
import vpop.kkk.kozvetito.workflow.engine.convert.ConverterTemplateException;

/**
 * PDF printing with JasperReports. A template that cannot be loaded gives a
 * ConverterTemplateException, an XML that cannot be read a ConverterDocumentException, a failed
 * fill or export a ConvertException.
 */
public class NyomtatasLogicImpl implements NyomtatasLogic {

	public void genPdf(List jasperTemplates, InputStream xml, OutputStream pdf, List recordPaths) throws ConvertException {
		Document document;
		try {
			// namespace aware: the messages are namespaced, the record paths select by local-name()
			document = JRXmlUtils.parse(xml, true);
		} catch (JRException e) {
			throw new ConverterDocumentException("Az XML nem dolgozhato fel", e);
		}
		List<JasperPrint> prints = new ArrayList<JasperPrint>();
		// Each template index also reads recordPaths, so that list needs at least as many entries;
		// with two templates, i is 0 and 1, and error texts name templates 1 and 2.
		for (int i = 0; i < jasperTemplates.size(); i++) {
			JasperReport report;
			try {
				// A stream holding some other serialized object fails the cast, and gets its own
				// ConverterTemplateException message, distinct from the one for an unreadable
				// stream.
				report = (JasperReport) JRLoader.loadObject((InputStream) jasperTemplates.get(i));
			} catch (JRException e) {
				throw new ConverterTemplateException("A(z) " + (i + 1) + ". sablon nem toltheto be", e);
			} catch (ClassCastException e) {
				throw new ConverterTemplateException("A(z) " + (i + 1) + ". sablon nem leforditott riport", e);
			}
			JRXmlDataSource dataSource;
			try {
				// Each template gets its own data source over the shared DOM, so every fill starts
				// from the first record its path selects.
				dataSource = new JRXmlDataSource(document, (String) recordPaths.get(i));
			} catch (JRException e) {
				throw new ConverterDocumentException("Az XML nem dolgozhato fel", e);
			}
			try {
				prints.add(JasperFillManager.fillReport(report, new HashMap<String, Object>(), dataSource));
			} catch (JRException e) {
				throw new ConvertException("A(z) " + (i + 1) + ". sablon kitoltese nem sikerult", e);
			}
		}
		// Export starts only after every template has been filled, so a failure in parsing,
		// loading or filling writes nothing to pdf.
		try {
			JRPdfExporter exporter = new JRPdfExporter();
			exporter.setExporterInput(SimpleExporterInput.getInstance(prints));
			exporter.setExporterOutput(new SimpleOutputStreamExporterOutput(pdf));
			exporter.exportReport();
		} catch (JRException e) {
			throw new ConvertException("A PDF nem irhato ki", e);
		}
	}
}
