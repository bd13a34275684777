/*
 * Supplies the Jaxen evaluation setup shared by the XPath evaluator and matcher subclasses. That
 * setup is a Navigator that walks Axiom trees and a Context whose node set holds only the node the
 * expression starts from. The namespace context passed in resolves the prefixes used in the
 * expression.
 */
package vpop.kkk.kozvetito.xml.xpath;

import java.util.ArrayList;
import java.util.List;

import org.apache.axiom.om.xpath.DocumentNavigator;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jaxen.Context;
import org.jaxen.ContextSupport;
import org.jaxen.Navigator;
import org.jaxen.SimpleNamespaceContext;
import org.jaxen.SimpleVariableContext;
import org.jaxen.XPathFunctionContext;

public class AxiomXPathBase {

    private static final Log log = LogFactory.getLog(AxiomXPathBase.class);

    protected Context getContext(Object contextNode, SimpleNamespaceContext namespaceContext) {
        Context context = new Context(getContextSupport(namespaceContext));
        // A one-element node set makes relative paths such as child::x start at contextNode.
        List list = new ArrayList(1);
        list.add(contextNode);
        context.setNodeSet(list);

        return context;
    }

    /**
     * the context support of the evaluator
     *
     * @param namespaceContext
     * @return ContextSupport
     */
    public ContextSupport getContextSupport(SimpleNamespaceContext namespaceContext) {

        // Combines the standard XPath function library with an empty variable context, so
        // expressions cannot refer to variables.
        return new ContextSupport(
                namespaceContext,
                XPathFunctionContext.getInstance(),
                new SimpleVariableContext(), getNavigator());
    }

    /**
     * returns the navigator
     *
     * @return Navigator
     */
    public Navigator getNavigator() {
        return new DocumentNavigator();
    }


}
