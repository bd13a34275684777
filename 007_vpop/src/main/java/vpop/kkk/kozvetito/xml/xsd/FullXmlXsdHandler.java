/*
 * Validates a whole message stream against the envelope XML Schema, as one of the processors
 * sharing a multiplied input stream. doRun looks up three schemas from the validation manager by
 * file name. The XSD handler builds one Schema from the envelope schema plus the
 * attachment-envelope and encrypted-data schemas, then validates the stream against it. Any
 * failure is kept for getErrorResult and reported as a FAILURE state change; success sends no
 * signal here.
 */
package vpop.kkk.kozvetito.xml.xsd;

import java.util.ArrayList;
import java.util.List;

import javax.xml.validation.Schema;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import vpop.kkk.euc.dto.Sema;
import vpop.kkk.kozvetito.utils.InputStreamMultiplier;
import vpop.kkk.kozvetito.utils.MultipliedInputStreamProcessor;
import vpop.kkk.kozvetito.xml.XSDHandler;

public class FullXmlXsdHandler extends MultipliedInputStreamProcessor {
    private static final Log log = LogFactory.getLog(FullXmlXsdHandler.class);

    protected XSDValidationManager manager;
    protected XSDHandler xsdHandler;
    private boolean stop = false;
    private int reportErrorAfter;
    private Throwable errorResult = null;

    public FullXmlXsdHandler(InputStreamMultiplier.MultipliedInputStream inp,XSDValidationManager manager, XSDHandler xsdHandler) {
        super(inp);
        this.manager = manager;
        this.xsdHandler = xsdHandler;
    }

    @Override
    public void doRun() {

        //get the xsd information from manager
        Sema envSema = manager.getSema("VPEnvelope.xsd");
        // The schema lookups run before the try block, so an exception here propagates from doRun
        // instead of being recorded in errorResult.
        envSema.setAzon(-1);
        Sema csatSema = manager.getSema("AttachmentEnvelope.xsd");
        Sema encrSema = manager.getSema("EncryptedData.xsd");
        List<Sema> egyebSemak = new ArrayList<Sema>();
        egyebSemak.add(csatSema);
        egyebSemak.add(encrSema);
        List<Sema> includeSemak = new ArrayList<Sema>();

        try {

            Schema schemaDoc = xsdHandler.getSchema(envSema, egyebSemak, includeSemak);
            xsdHandler.validate(schemaDoc, getInputStream());
            if (log.isDebugEnabled()) {
                log.debug("FullXml validated.");
            }

        } catch (Throwable t) {
            errorResult =  t;
            log.error("An error occured during processing: " + t.getMessage(), t);
            signalStateChange(StateChange.FAILURE);
        }


    }

    @Override
    public void onStopProcessing() {
         stop = true;
    }

    /**
     * Stays null until doRun catches a failure.
     */
    public Throwable getErrorResult() {
        return errorResult;
    }
}
