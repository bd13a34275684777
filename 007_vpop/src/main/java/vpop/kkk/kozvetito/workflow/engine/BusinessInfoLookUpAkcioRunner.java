/*
 * Extracts business identifiers from the current message. It loads identifier definitions by the
 * message's schema id and submission timestamp, evaluates each definition's XPath against a parsed
 * copy of the message body, and inserts one record per matched value. runAkcio drives the flow,
 * evaluate does the parsing and matching and works on any given stream, and createDTO builds each
 * record. The step reports "Siker" whenever no exception escapes.
 */
package vpop.kkk.kozvetito.workflow.engine;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import vpop.kkk.kozvetito.dto.EucUzletiAzonositoDTO;
import vpop.kkk.kozvetito.dto.UzenetUzletiAzonositoDTO;
import vpop.kkk.kozvetito.dto.WorkflowAkcioDTO;
import vpop.kkk.kozvetito.logic.UzenetLogic;
import vpop.kkk.kozvetito.xml.xpath.AxiomDocumentBuilderFactory;
import vpop.kkk.kozvetito.xml.xpath.AxiomXPathMatcher;
import vpop.kkk.kozvetito.xml.xpath.XPathInput;
import vpop.kkk.kozvetito.xml.xpath.XPathInputFactory;

public class BusinessInfoLookUpAkcioRunner implements AkcioRunner {

    private UzenetLogic uzenetLogic;

    private XPathInputFactory xpathInputFactory;

    private AxiomXPathMatcher axiomXPathMatcher;

    private AxiomDocumentBuilderFactory axiomDocumentBuilderFactory;

    private static final Log log = LogFactory.getLog(BusinessInfoLookUpAkcioRunner.class);

    public void init(WorkflowAkcioDTO akcio) {
    }

    public AkcioRunnerResult runAkcio(WorkflowAkcioDTO akcio, WorkflowContext workflowContext) {
        long uzenetId = workflowContext.getUzenet().getId();

        // The lookup takes the schema id and submission timestamp; which definitions come back is
        // decided inside UzenetLogic.
        List<EucUzletiAzonositoDTO> uzletiAzonok = getUzenetLogic().getEucUzletiAzonok(
            workflowContext.getUzenet().getSemaAzon(),
            workflowContext.getUzenet().getBekuldesTS()
        );
        List<UzenetUzletiAzonositoDTO> uzenetAzonok = evaluate(
                uzenetId,
                workflowContext.getParsingContext().getNewInputStream(),
                uzletiAzonok
        );
        // Each record is inserted with its own call, in the order evaluate produced them; an empty
        // list inserts nothing.
        if (uzenetAzonok.size() > 0) {
            for (UzenetUzletiAzonositoDTO uzenetAzon : uzenetAzonok) {
                getUzenetLogic().insertUzenetUzletiAzon(uzenetAzon);
            }

        }
        
        return new AkcioRunnerResult("Siker");
    }

    public List<UzenetUzletiAzonositoDTO> evaluate(long uzenetId, InputStream input, List<EucUzletiAzonositoDTO> uzletiAzonok) {
        List<UzenetUzletiAzonositoDTO> uzenetAzonok = new ArrayList<UzenetUzletiAzonositoDTO>();
        // With no definitions the stream is never parsed and an empty list is returned.
        if (uzletiAzonok.size() > 0) {
            // The document is built once and reused as the context node for every definition's
            // XPath.
            Object contextroot = axiomDocumentBuilderFactory.buildDocumentElement(input);
            for (Iterator<EucUzletiAzonositoDTO> i = uzletiAzonok.iterator();i.hasNext();) {
                EucUzletiAzonositoDTO uzletiAzon = i.next();
                XPathInput xpathInput = getXpathInputFactory().createXPathInput(uzletiAzon.getXpath());
                // Every matching node becomes one string, so one definition can yield several
                // records.
                String[] ertekek = getAxiomXPathMatcher().selectNodesAsString(contextroot, xpathInput);
                if (ertekek != null && ertekek.length != 0) {
                    for (String ertek : ertekek) {
                        uzenetAzonok.add(createDTO(uzenetId, uzletiAzon, ertek));
                    }
                } else {
                    // A definition with no match, or a null result, still gets one record with a
                    // null value, so every definition produces at least one record. For example,
                    // definition A matching two nodes and B matching none give three records: two
                    // for A and one null-valued record for B.
                    uzenetAzonok.add(createDTO(uzenetId, uzletiAzon, null));
                }
            }
        }
        return uzenetAzonok;
    }

    /**
     * Builds a record from 0L, the message id, the definition id and the value, and logs the
     * definition's technev. Being protected, it can be overridden by subclasses.
     */
    protected UzenetUzletiAzonositoDTO createDTO(long uzenetId, EucUzletiAzonositoDTO uzletiAzon, String ertek) {
        UzenetUzletiAzonositoDTO uzenetAzon = new UzenetUzletiAzonositoDTO(0L, uzenetId,
                uzletiAzon.getId(), ertek);
        if (log.isDebugEnabled())
            log.debug("UzenetUzletiAzon: uzenetId="+uzenetId+", technev="+uzletiAzon.getTechnev()+", ertek="+ertek);
        return uzenetAzon;
    }

    public void setUzenetLogic(UzenetLogic uzenetLogic) {
        this.uzenetLogic = uzenetLogic;
    }

    public UzenetLogic getUzenetLogic() {
        return uzenetLogic;
    }

    public void setXpathInputFactory(XPathInputFactory xpathInputFactory) {
        this.xpathInputFactory = xpathInputFactory;
    }

    public XPathInputFactory getXpathInputFactory() {
        return xpathInputFactory;
    }

    public void setAxiomDocumentBuilderFactory(AxiomDocumentBuilderFactory axiomDocumentBuilderFactory) {
        this.axiomDocumentBuilderFactory = axiomDocumentBuilderFactory;
    }

    public AxiomDocumentBuilderFactory getAxiomDocumentBuilderFactory() {
        return axiomDocumentBuilderFactory;
    }

    public void setAxiomXPathMatcher(AxiomXPathMatcher axiomXPathMatcher) {
        this.axiomXPathMatcher = axiomXPathMatcher;
    }

    public AxiomXPathMatcher getAxiomXPathMatcher() {
        return axiomXPathMatcher;
    }
}
