/*
 * Contract for applying an XSL stylesheet to a source and writing the output to a result, with an
 * optional table of named stylesheet parameters. It also covers parsing SAX input into a
 * DOM-backed source.
 */
package vpop.kkk.kozvetito.xml.xsl;

import java.io.IOException;
import java.util.Hashtable;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public interface XslTransformer {

    public void transform(Source src, Source xslSource,
            Result targetResult, Hashtable<String, Object> params) throws TransformerConfigurationException,
            TransformerException;

    public Source createDOMSource(InputSource inputSource) throws ParserConfigurationException, SAXException, IOException;
}
