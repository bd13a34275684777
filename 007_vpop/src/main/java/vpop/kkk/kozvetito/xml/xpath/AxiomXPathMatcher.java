/*
 * Selects nodes from an Axiom tree with XPath expressions and returns them either as raw nodes or
 * converted to strings. Each entry point compiles a BaseXPath from the expression part of an
 * XPathInput. It runs that expression against a Context built from the start node and the parsed
 * namespace prefixes. The String overloads first parse the brace-prefixed namespace syntax and
 * return null for a null start node; the XPathInput overloads skip that check. Jaxen failures come
 * back as XPathException.
 */
package vpop.kkk.kozvetito.xml.xpath;

import java.util.List;

import org.apache.axiom.om.OMAttribute;
import org.apache.axiom.om.OMElement;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jaxen.BaseXPath;
import org.jaxen.JaxenException;

public class AxiomXPathMatcher extends AxiomXPathBase {

    private static final Log log = LogFactory.getLog(AxiomXPathMatcher.class);

    public Object selectSingleNode(Object contextroot, String xpathExpression) throws XPathException {
        if (contextroot == null) {
            return null;
        }
        XPathInput xpathInput = new XPathInput(xpathExpression);
        if (log.isDebugEnabled()) {
            log.debug("real xpath: " + xpathInput.getXpath());
        }
        return selectSingleNode(contextroot, xpathInput);
    }

    public Object selectSingleNode(Object contextroot, XPathInput xpathInput) throws XPathException {

        try {
            BaseXPath xpath = new BaseXPath(xpathInput.getXpath(), getNavigator());
            // Jaxen's selectSingleNode gives the first selected node, or null when nothing
            // matches.
            Object result = xpath.selectSingleNode(getContext(contextroot, xpathInput.getNamespaceContext()));
            if (log.isDebugEnabled()) {
                log.debug("    Result :: " + (result == null ? "null" : result));
            }
            return result;
        } catch (JaxenException ex) {
            throw new XPathException(ex.getMessage(), ex);
        }
    }

    /**
     * Converts the first match: an element to its own text from getText, an attribute to its
     * value, anything else to its XPath string-value. No match gives null. Unlike the String
     * overloads, there is no null check on contextroot.
     */
    public String selectSingleNodeAsString(Object contextroot, XPathInput xpathInput) throws XPathException {

        try {
            BaseXPath xpath = new BaseXPath(xpathInput.getXpath(), getNavigator());
            Object result = xpath.selectSingleNode(getContext(contextroot, xpathInput.getNamespaceContext()));
            if (log.isDebugEnabled()) {
                log.debug("    Result :: " + (result == null ? "null" : result));
            }
            if (result == null) {
                return null;
            }

            if (result instanceof OMElement) {
                return ((OMElement) result).getText();
            } else if (result instanceof OMAttribute) {
                return ((OMAttribute) result).getAttributeValue();
            }
            return xpath.stringValueOf(result);
        } catch (JaxenException ex) {
            throw new XPathException(ex.getMessage(), ex);
        }
    }

    /**
     * Returns one string per selected node, in the order Jaxen returns them, converting each as
     * selectSingleNodeAsString does. For example, //item over three item elements gives a
     * three-element array of their texts, and no match gives an empty array.
     */
    public String[] selectNodesAsString(Object contextroot, XPathInput xpathInput) throws XPathException {
        try {
            BaseXPath xpath = new BaseXPath(xpathInput.getXpath(), getNavigator());
            List nodes = xpath.selectNodes(getContext(contextroot, xpathInput.getNamespaceContext()));
            if (nodes == null) {
                return null;
            }
            String[] result = new String[nodes.size()];
            for (int i = 0; i < nodes.size(); i++) {
                if (log.isDebugEnabled()) {
                    log.debug("    Result :: " + (nodes.get(i) == null ? "null" : nodes.get(i)));
                }
                // A null entry stays null at the same index, so indexes line up with the node
                // list.
                if (nodes.get(i) == null) {
                    result[i] = null;
                } else if (nodes.get(i) instanceof OMElement) {
                    result[i] = ((OMElement) nodes.get(i)).getText();
                } else if (nodes.get(i) instanceof OMAttribute) {
                    result[i] = ((OMAttribute) nodes.get(i)).getAttributeValue();
                } else {
                    result[i] = xpath.stringValueOf(nodes.get(i));
                }
            }
            return result;
        } catch (JaxenException ex) {
            throw new XPathException(ex.getMessage(), ex);
        }


    }

    /**
     * Logs the stripped expression at info level, unlike selectSingleNode, which logs it only when
     * debug is enabled.
     */
    public List selectNodes(Object contextroot, String xpathExpression) throws XPathException {
        if (contextroot == null) {
            return null;
        }
        XPathInput xpathInput = new XPathInput(xpathExpression);
        log.info("real xpath: " + xpathInput.getXpath());
        return selectNodes(contextroot, xpathInput);
    }

    /**
     * The list comes straight from Jaxen and is empty, not null, when nothing matches.
     */
    private List selectNodes(Object contextroot, XPathInput xpathInput) throws XPathException {

        try {
            BaseXPath xpath = new BaseXPath(xpathInput.getXpath(), getNavigator());
            List result = xpath.selectNodes(getContext(contextroot, xpathInput.getNamespaceContext()));
            log.info("    Result has at least node:: " + !result.isEmpty());
            return result;
        } catch (JaxenException ex) {
            throw new XPathException(ex.getMessage(), ex);
        }
    }
}
