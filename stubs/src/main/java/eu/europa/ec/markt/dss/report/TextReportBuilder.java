/*
 * Stand-in for the old EU DSS signature library (not served by any registry): the members this project calls.
 */
package eu.europa.ec.markt.dss.report;

/** Collects a validation report as plain text, one line per item. */
public class TextReportBuilder {

    private final StringBuilder text = new StringBuilder();

    void line(int depth, String label, Object value) {
        for (int i = 0; i < depth; i++) {
            text.append("  ");
        }
        text.append(label).append(": ").append(value).append('\n');
    }

    public String getTextReport() {
        return text.toString();
    }
}
