/*
 * Converts a workflow message's payload into a new document and stores it in place of the
 * message's XML. It looks up converter records for the message's schema, channel and submission
 * time, and picks a Spring bean named by the first record's target. It then streams either the
 * message itself or an envelope-stripped copy through that bean. The converted bytes and content
 * type replace the message's XML entry, its position is raised by one, the entry is saved through
 * the message logic, and the parsing context is cleared. Each outcome is returned as a result name
 * that the workflow engine maps to its next state, and the three converter exception types become
 * error results.
 */
package vpop.kkk.kozvetito.workflow.engine;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

import vpop.kkk.kozv.logic.ConvertException;
import vpop.kkk.kozvetito.KozvetitoConstants;
import vpop.kkk.kozvetito.dto.KonvertDTO;
import vpop.kkk.kozvetito.dto.UzenetDTO;
import vpop.kkk.kozvetito.dto.UzenetXmlDTO;
import vpop.kkk.kozvetito.dto.WorkflowAkcioDTO;
import vpop.kkk.kozvetito.dto.WorkflowAkcioParamDTO;
import vpop.kkk.kozvetito.logic.MiscLogic;
import vpop.kkk.kozvetito.logic.UzenetLogic;
import vpop.kkk.kozvetito.utils.IOUtils;
import vpop.kkk.kozvetito.workflow.engine.convert.ConverterDocumentException;
import vpop.kkk.kozvetito.workflow.engine.convert.ConverterTemplateException;
import vpop.kkk.kozvetito.xml.EventMessageProcessorImpl;
import vpop.kkk.kozvetito.xml.ParsingContext;

public class ConverterAkcioRunner implements AkcioRunner, ApplicationContextAware {

    private static final Log log = LogFactory.getLog(ConverterAkcioRunner.class);

    /**
     * Action parameter name; its value is lowercased and compared to "true", so "TRUE" or "True"
     * strip the envelope, while any other value or no parameter at all leaves it in place.
     */
    public static final String REMOVE_ENVELOPE_PARAM = "removeEnvelope";

    private MiscLogic miscLogic;

    private UzenetLogic uzenetLogic;

    /**
     * Used at run time to look up the converter bean by the name stored in the first converter
     * record.
     */
    private ApplicationContext applicationContext;

    private EventMessageProcessorImpl eventMessageProcessorImpl;

    public void setApplicationContext(ApplicationContext applicationContext) {
        this.applicationContext = applicationContext;
    }

    public ConverterAkcioRunner() {
    }

    public void init(WorkflowAkcioDTO akcio) {
    }

    public AkcioRunnerResult runAkcio(WorkflowAkcioDTO akcio, WorkflowContext workflowContext) {
        WorkflowAkcioParamDTO removeEnvelopeParam = akcio.getParameter(REMOVE_ENVELOPE_PARAM);
        boolean removeEnvelope = removeEnvelopeParam == null ? false : "true".equals(removeEnvelopeParam.getErtek().toLowerCase());
        // Subclass hook; in this class it always returns false, so an empty converter list is
        // reported as an error rather than skipped.
        boolean optionalConverter = isConverterOptional(akcio, workflowContext);
        ParsingContext pcontext = workflowContext.getParsingContext();
        UzenetDTO uzenet = workflowContext.getUzenet();
        uzenet.getUzenetXml().getXml();
        // The whole converter output is collected in memory, because it later replaces the stored
        // XML bytes in one step.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            List konverterList = getKonverterList(uzenet);
            // A null list and an empty list are handled the same way, since neither gives a
            // converter target at index 0.
            if ((konverterList == null) || (konverterList.size() == 0)) {
                if (optionalConverter) {
                    // The "NincsKonvertalas" outcome lets the workflow go on without conversion
                    // when the subclass marks conversion as optional.
                    return new AkcioRunnerResult("NincsKonvertalas");
                } else {
                    // The message holds all three lookup keys plus the submission timestamp as a
                    // Date, so a missing template can be traced to the exact lookup that found
                    // nothing.
                    String error = "Ures vagy null konverterList, id=" + workflowContext.getUzenet().getId() +
                            ", semaAzon=" + uzenet.getSemaAzon()
                            + ", csatornaAzon=" + uzenet.getCsatornaAzon()
                            + ", refDate=" + new Date(uzenet.getBekuldesTS());
                    log.error("ConverterAkcioRunner: " + error);
                    return new AkcioRunnerResult("HianyzoSablon", "converter.empty_konverterlist", error, (String) null);
                }
            }
            InputStream inp = null;
            if (removeEnvelope) {
                log.debug("Removing envelope...");
                ByteArrayOutputStream envelopeFreeXml = new ByteArrayOutputStream();
                // The target stream is passed to the event processor through the message
                // properties under this constant key, so it must be put there before
                // processMessage runs; the processor's output is then read back from it.
                pcontext.getMessageProperties().put(KozvetitoConstants.NEW_XML_OUTPUTSTREAM, envelopeFreeXml);
                getEventMessageProcessorImpl().processMessage(pcontext, null, true);
                inp = new ByteArrayInputStream(envelopeFreeXml.toByteArray());
                if (log.isDebugEnabled()) {
                    log.debug("Boritek nelkuli uzenet: " + new String(envelopeFreeXml.toByteArray()));
                }
                if (log.isDebugEnabled()) {
                    // Debug-only dump; each call creates a new temporary file with this prefix and
                    // suffix.
                    logToFile(envelopeFreeXml.toByteArray(), "xmlconvert", ".xml");
                }
            } else {
                // Without envelope removal, the converter reads the message through a fresh stream
                // taken from the parsing context.
                inp = workflowContext.getParsingContext().getNewInputStream();
            }
            // Only the first record decides which converter bean runs, but the whole list is
            // passed on so the converter can use every record, as the Jasper converter does with
            // each template.
            KonvertDTO mainKonvert = (KonvertDTO) konverterList.get(0);
            String target = mainKonvert.getKonverzioTarget();
            Converter converter = applicationContext.getBean(target, Converter.class);
            String contentType = converter.convert(uzenet, konverterList, inp, baos);
            UzenetXmlDTO uzenetXml = workflowContext.getUzenet().getUzenetXml();
            uzenetXml.setContentType(contentType);
            uzenetXml.setXml(baos.toByteArray());
            // Raising the position marks the converted content as the next version of the message
            // XML, for example position 0 becomes 1 before the update is saved.
            uzenetXml.setPosition(uzenetXml.getPosition() + 1);
            if (log.isDebugEnabled()) {
                // The debug dump always gets a .pdf suffix, whatever content type the converter
                // reported.
                logToFile(baos.toByteArray(), "pdfconvert", ".pdf");
            }

            getUzenetLogic().updateUzenetXml(uzenetXml);
            // The XML was replaced above, so the parsing context is cleared with false passed as
            // its clearMessageProperties flag.
            workflowContext.clearParsingContext(false);
            return new AkcioRunnerResult("Siker");
        } catch (ConverterDocumentException cdEx) {
            log.error("Hiba tortent az uzenet konvertalasakor, id=" + workflowContext.getUzenet().getId(), cdEx);
            // Document errors map to "HibasKonvertalando"; the exception is attached only when it
            // has a cause, otherwise the message text alone is kept.
            return new AkcioRunnerResult("HibasKonvertalando", "converter.convert_document_error", cdEx.getMessage(), cdEx.getCause() != null ? cdEx : null);
        } catch (ConverterTemplateException cEx) {
            log.error("Hiba tortent az uzenet konvertalasakor, id=" + workflowContext.getUzenet().getId(), cEx);
            // Template errors and general convert errors below both lead to "SablonHiba", but they
            // carry different message keys.
            return new AkcioRunnerResult("SablonHiba", "converter.convert_template_error", cEx.getMessage(), cEx.getCause() != null ? cEx : null);
        } catch (ConvertException cEx) {
            log.error("Hiba tortent az uzenet konvertalasakor, id=" + workflowContext.getUzenet().getId(), cEx);
            return new AkcioRunnerResult("SablonHiba", "converter.convert_error", cEx.getMessage(), cEx.getCause() != null ? cEx : null);
        }
    }

    protected boolean isConverterOptional(WorkflowAkcioDTO akcio, WorkflowContext workflowContext) {
        return false;
    }

    /**
     * An IOException is only logged, so a failed debug dump never changes the action's outcome.
     */
    protected void logToFile(byte[] buffer, String prefix, String suffix) {
        try {
            IOUtils.logToFile(buffer, File.createTempFile(prefix, suffix));
        } catch (IOException ioex) {
            log.error("Hiba a file irasakor: " + ioex.getMessage(), ioex);
        }
    }

    /**
     * Overridable lookup that keys the converter records on schema id, channel id and submission
     * timestamp.
     */
    protected List getKonverterList(UzenetDTO uzenet) {
        return getMiscLogic().getKonvert(uzenet.getSemaAzon(), uzenet.getCsatornaAzon(), uzenet.getBekuldesTS());
    }

    public void setMiscLogic(MiscLogic miscLogic) {
        this.miscLogic = miscLogic;
    }

    public MiscLogic getMiscLogic() {
        return miscLogic;
    }

    public void setUzenetLogic(UzenetLogic uzenetLogic) {
        this.uzenetLogic = uzenetLogic;
    }

    public UzenetLogic getUzenetLogic() {
        return uzenetLogic;
    }

    public void setEventMessageProcessorImpl(EventMessageProcessorImpl eventMessageProcessorImpl) {
        this.eventMessageProcessorImpl = eventMessageProcessorImpl;
    }

    public EventMessageProcessorImpl getEventMessageProcessorImpl() {
        return eventMessageProcessorImpl;
    }

}
