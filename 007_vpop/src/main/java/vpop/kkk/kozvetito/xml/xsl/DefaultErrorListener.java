/*
 * Sends JAXP transformation problems to the commons-logging log. Warnings and recoverable errors
 * are only logged and the method returns normally, so the transformer keeps going. Fatal errors
 * are logged and then rethrown, which stops the transformation.
 */
package vpop.kkk.kozvetito.xml.xsl;

import javax.xml.transform.ErrorListener;
import javax.xml.transform.TransformerException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DefaultErrorListener implements ErrorListener {

    private static final Log log = LogFactory.getLog(DefaultErrorListener.class);
    
    /**
     * Tovabb fordul, hibat logolja
     */
    public void error(TransformerException exception) throws TransformerException {
        // The method returns without throwing, so the processor treats the error as recoverable
        // and keeps producing output.
        log.error("An error occured during xsl transformation, transformation still goes on, " + exception.getMessage(), exception);
    }

    /**
     * Megall
     */
    public void fatalError(TransformerException exception) throws TransformerException {
        log.error("A fatal error occured during xsl transformation, transformation is being interrupted," + exception.getMessage(), exception);
        // Rethrowing the same exception stops the transformation and passes it up to the caller of
        // transform.
        throw exception;
    }

    /**
     * Warnoljon
     */
    public void warning(TransformerException exception) throws TransformerException {
        log.warn("A warning occured during xsl transformation, transformation still goes on, " + exception.getMessage(), exception);
    }

}
