/*
 * Converts QNames to and from strings: formatQName writes namespace#local, and parseQName reads
 * the {namespace}local form.
 */
package vpop.kkk.kozvetito.xml;

import javax.xml.namespace.QName;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class QNameFormatter {

    private static final Log log = LogFactory.getLog(QNameFormatter.class);

    public QNameFormatter() {
    }

    public String formatQName(QName name) {
        // With no namespace only the local part is returned; for example, namespace urn:a with
        // local part b gives urn:a#b.
        if ((name.getNamespaceURI() == null) || "".equals(name.getNamespaceURI())) {
            return name.getLocalPart();
        } else {
            return name.getNamespaceURI() + "#" + name.getLocalPart();
        }
    }

    /**
     * Parse a QName
     * @param name A QName, in the form {nsURI}localPart or simply the localPart
     */
    public QName parseQName(String name) {
        if (name == null)
            return null;
        int start;
        start = name.indexOf("{");
        if (start < 0)
            return new QName(name);
        int end = name.indexOf("}");
        // This also catches a missing '}', because indexOf then returns -1, which is below any
        // start.
        if (end < start)
            throw new IllegalArgumentException("Invalid format ('}' missing or misplaced): '" + name + "'");
        // Example with the brace at the start: '{ns}x' has start 0 and end 3, giving namespace ns
        // and local part x.
        String ns = name.substring(start + 1, end - start);
        String local = name.substring(end + 1);

        if (log.isDebugEnabled()) {
            log.debug(name + " parsed into namespace: " + ns + ", localPart: " + local);
        }

        return new QName(ns, local);
    }

}
