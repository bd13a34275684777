/*
 * Exposes the package-private XPathInput constructor to code outside this package.
 */
package vpop.kkk.kozvetito.xml.xpath;

public class XPathInputFactory {


    public XPathInput createXPathInput(String expression) {
        return new XPathInput(expression);
    }
}
