/*
 * Stand-in for the old EU DSS signature library (not served by any registry): the members this project calls.
 */
package eu.europa.ec.markt.dss.signature;

/** Media type of a document, guessed from its file name. */
public enum MimeType {

    XML("text/xml"), PDF("application/pdf"), ZIP("application/zip"), BINARY("application/octet-stream");

    private final String code;

    MimeType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public static MimeType fromFileName(String name) {
        String n = name == null ? "" : name.toLowerCase();
        if (n.endsWith(".xml")) {
            return XML;
        }
        if (n.endsWith(".pdf")) {
            return PDF;
        }
        if (n.endsWith(".zip")) {
            return ZIP;
        }
        return BINARY;
    }
}
