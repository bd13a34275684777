/*
 * Splits an expression of the form {decl decl ...} path into the bare XPath and a Jaxen namespace
 * context. For example, {xmlns:a='urn:x' b="urn:y"} /a:root/b:item gives the path /a:root/b:item
 * and maps a to urn:x and b to urn:y.
 */
package vpop.kkk.kozvetito.xml.xpath;

import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jaxen.SimpleNamespaceContext;

public class XPathInput {
    private static final Log log = LogFactory.getLog(XPathInput.class);

    private String xpathWithNamespaces;
    private String xpath;
    private SimpleNamespaceContext nscontext  = new SimpleNamespaceContext();

    /**
     * Package-private, so other packages go through XPathInputFactory. A null expression fails at
     * trim with a NullPointerException.
     */
    XPathInput(String xpathWithNamespaces) {
        this.xpathWithNamespaces = xpathWithNamespaces;
        this.xpath = xpathWithNamespaces;
        this.xpath = this.xpath.trim();
        if (this.xpath.startsWith("{")) {
            int pos = xpath.indexOf("}");
            // Requires a closing brace with at least one character before it. Without one, or
            // without a leading brace, the trimmed text is used as the path and no namespaces are
            // added.
            if (pos>1) {
                String nsDecl = xpath.substring(1,pos);
                xpath = xpath.substring(pos+1).trim();
                // Declarations are split on spaces, so neither a prefix nor a URI can contain one.
                // Tokens without an = sign are ignored.
                StringTokenizer st = new StringTokenizer(nsDecl," ");
                while(st.hasMoreTokens()) {
                    String nsexp = st.nextToken();
                    if (nsexp!=null && nsexp.length()>0) {
                        int eqpos = nsexp.indexOf('=');
                        if (eqpos>-1) {
                            String prefix = nsexp.substring(0,eqpos);
                            if (prefix.startsWith("xmlns:")) {
                                prefix = prefix.substring("xmlns:".length());
                            }
                            String uri = nsexp.substring(eqpos+1);
                            if ( (uri.startsWith("\"") && uri.endsWith("\"")) ||
                                 (uri.startsWith("'")  && uri.endsWith("'")) ) {
                                uri = uri.substring(1,uri.length()-1);
                            }
                            // An empty prefix, as from ='urn:x' or xmlns:='urn:x', is passed as
                            // null. A plain xmlns=... keeps the prefix xmlns.
                            prefix = prefix.length()==0 ? null :prefix;
                            this.nscontext.addNamespace(prefix,uri);
                            if (log.isDebugEnabled()) {
                                log.debug("adding to nscontext: prefix="+prefix + ", uri: '"+uri+"'");
                            }
                        }
                    }
                }
            }

        }
    }

    public String getXpathWithNamespaces() {
        return xpathWithNamespaces;
    }

    public String getXpath() {
        return xpath;
    }

    public SimpleNamespaceContext getNamespaceContext() {
        return nscontext;
    }

}
