/*
 * Namespace context that knows exactly one prefix and namespace pair and resolves each to the
 * other. Lookups for any other value return null.
 */
package vpop.kkk.kozvetito.xml;

import java.util.Iterator;

import javax.xml.namespace.NamespaceContext;

/**
 * Egyetlen prefix - namespace parost ismero NamespaceContext.
 */
public class MyNamespaceContext implements NamespaceContext {

    private String prefix;
    private String namespaceURI;

    public MyNamespaceContext(String prefix, String namespaceURI) {
        this.prefix = prefix;
        this.namespaceURI = namespaceURI;
    }

    /**
     * A null stored prefix never matches, so every lookup then returns null.
     */
    public String getNamespaceURI(String prefix) {
        if ((this.prefix != null) && this.prefix.equals(prefix)) {
            return namespaceURI;
        }
        return null;
    }

    public String getPrefix(String namespaceURI) {
        if ((this.namespaceURI != null) && this.namespaceURI.equals(namespaceURI)) {
            return prefix;
        }
        return null;
    }

    /**
     * Yields the single prefix once when namespaceURI matches and is empty otherwise; after the
     * first next() the counter is 1, so a second call takes it to 2 and throws
     * IllegalStateException.
     */
    public Iterator getPrefixes(String namespaceURI) {
        final String pref = getPrefix(namespaceURI);

        return new Iterator() {

            private int c = 0;

            public boolean hasNext() {
                if ((pref != null) && (c == 0)) {
                    return true;
                }
                return false;
            }

            public Object next() {
                c++;
                if (c > 1) {
                    throw new IllegalStateException("No more Elements in the iterator!");
                }
                return pref;
            }

            public void remove() {
                throw new UnsupportedOperationException("Remove not supported.");
            }
        };
    }
}
