/*
 * Implements the transformer contract with JAXP. Each transform call creates a new factory,
 * compiles the stylesheet into templates, sets the given parameters and writes the output.
 * createDOMSource parses input into a DOM tree with external entities and XInclude turned off. The
 * four-argument transform passes the listener held in defaultErrorListener, so the setter has to
 * be called before it.
 */
package vpop.kkk.kozvetito.xml.xsl;

import java.io.IOException;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.ErrorListener;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XslTransformerImpl implements XslTransformer {

    private ErrorListener defaultErrorListener;

    
    public void transform(Source src, Source xslSource,
            Result targetResult, Hashtable<String, Object> params) throws TransformerConfigurationException,
            TransformerException {
        // If no default listener has been set, null reaches TransformerFactory.setErrorListener,
        // which throws IllegalArgumentException for a null listener.
        this.transform(src, xslSource, targetResult, params, getDefaultErrorListener());        
    }
    
    public void transform(Source src, Source xslSource,
            Result targetResult, Hashtable<String, Object> params, ErrorListener errorListener) throws TransformerConfigurationException,
            TransformerException {
        
        // JAXP kezdet
        TransformerFactory factory = TransformerFactory.newInstance();
        // The listener set on the factory receives problems found while the stylesheet is being
        // compiled.
        factory.setErrorListener(errorListener);

        // The stylesheet is compiled again on every call; nothing is cached between calls.
        Templates templates = factory.newTemplates(xslSource);
        Transformer transformer = templates.newTransformer();

        // A null table means no parameters are set. The stylesheet then runs with its own
        // parameter defaults.
        if (params !=null) {        
            for (String param: params.keySet()) {
                // Each value is passed as an Object. For example, key "lang" with value "hu"
                // becomes the top-level stylesheet parameter lang.
                transformer.setParameter(param, params.get(param));
            }
        }    
        
        transformer.transform(src, targetResult);
    }


    public Source createDOMSource(InputSource inp) throws ParserConfigurationException, SAXException, IOException {
        // Using DOM
        DocumentBuilderFactory docBuildFactory = DocumentBuilderFactory.newInstance();
        // Do not resolve external entities of the parsed input
        docBuildFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        // If the parser does not support either feature, setFeature throws
        // ParserConfigurationException and no source is created.
        docBuildFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        docBuildFactory.setXIncludeAware(false);
        // Entity references stay as nodes in the tree instead of being replaced by their text.
        docBuildFactory.setExpandEntityReferences(false);
        DocumentBuilder parser = docBuildFactory.newDocumentBuilder();
        // Malformed input makes parse throw SAXException; read failures surface as IOException.
        Document document = parser.parse(inp);
        return new DOMSource(document);
    }
    
    public void setDefaultErrorListener(ErrorListener defaultErrorListener) {
        this.defaultErrorListener = defaultErrorListener;
    }

    public ErrorListener getDefaultErrorListener() {
        return defaultErrorListener;
    }
}
