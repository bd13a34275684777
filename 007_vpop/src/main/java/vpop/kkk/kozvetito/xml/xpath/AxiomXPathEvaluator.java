/*
 * Evaluates an XPath expression against an Axiom node and reduces the outcome to a single string.
 * An expression may carry a leading brace block of namespace declarations. XPathInput strips that
 * block and turns it into a namespace context before the expression is compiled with the Axiom
 * navigator and run from the given node. A JaxenException while compiling or evaluating becomes an
 * XPathException.
 */
package vpop.kkk.kozvetito.xml.xpath;

import java.util.List;

import org.apache.axiom.om.OMAttribute;
import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.OMNode;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jaxen.BaseXPath;
import org.jaxen.JaxenException;
import org.jaxen.SimpleNamespaceContext;
import org.jaxen.function.StringFunction;

public class AxiomXPathEvaluator extends AxiomXPathBase {

    private static final Log log = LogFactory.getLog(AxiomXPathEvaluator.class);

    /**
     * Takes the expression first and the node second, the reverse of the other overloads. A null
     * node returns null before the expression is parsed.
     */
    public String evaluateExpression(String xpathExpression, Object contextroot) throws XPathException {
        if (contextroot == null) {
            return null;
        }
        XPathInput xpathInput = new XPathInput(xpathExpression);
        log.info("real xpath: " + xpathInput.getXpath());
        return evaluateExpression(contextroot, xpathInput.getXpath(), xpathInput.getNamespaceContext());
    }

    public String evaluateExpression(Object contextroot, XPathInput xpathInput) throws XPathException {
        return evaluateExpression(contextroot, xpathInput.getXpath(), xpathInput.getNamespaceContext());
    }

    /**
     * Compiles the expression anew on every call. It uses evaluate rather than selectNodes, so
     * non-node results such as numbers and booleans are also possible.
     */
    protected String evaluateExpression(Object contextroot, String xpathStr, SimpleNamespaceContext nsContext) throws XPathException {

        try {
            BaseXPath xpath = new BaseXPath(xpathStr, getNavigator());
            Object result = xpath.evaluate(getContext(contextroot, nsContext));
            // A node-set comes back as a List: its first node stands for it, none gives null.
            if (result instanceof List) {
                result = ((List) result).isEmpty() ? null : ((List) result).get(0);
            }
            log.info("    Result :: " + (result == null ? "null" : result));
            if (result == null) {
                return null;
            }

            // Elements yield their own text from getText and attributes their attribute value,
            // rather than the full XPath string-value.
            if (result instanceof OMElement) {
                return ((OMElement) result).getText();
            } else if (result instanceof OMAttribute) {
                return ((OMAttribute) result).getAttributeValue();
            } else if (result instanceof OMNode) {
                // Other nodes, such as text nodes, give their XPath string-value.
                return StringFunction.evaluate(result, getNavigator());
            }
            // Non-node results, such as the Double from count() or a Boolean from a comparison, go
            // through toString, so count(//a) over two matches gives "2.0".
            log.info(result.getClass().getName());
            return result.toString();
        } catch (JaxenException ex) {
            throw new XPathException(ex.getMessage(), ex);
        }
    }
}
