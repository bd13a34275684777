/*
 * Holds the run state of one message's pass through its workflow: the workflow definition, the
 * message, the current state, the states recorded during this run, the logic services and a lazily
 * created parsing context. After construction, addUzenetAllapot is the only method that changes
 * the current state. It records the new message state, saves it, and moves the current state to
 * the workflow state with the recorded id. The parsing context is created on first request and is
 * cleared rather than dropped, so the same instance is reused.
 */
package vpop.kkk.kozvetito.workflow.engine;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import vpop.kkk.kozvetito.dto.UzenetAllapotDTO;
import vpop.kkk.kozvetito.dto.UzenetDTO;
import vpop.kkk.kozvetito.dto.WorkflowAllapotDTO;
import vpop.kkk.kozvetito.dto.WorkflowDTO;
import vpop.kkk.kozvetito.logic.UzenetLogic;
import vpop.kkk.kozvetito.logic.WorkflowLogic;
import vpop.kkk.kozvetito.xml.ParsingContext;

public class WorkflowContext {

	private static final Log log = LogFactory.getLog(WorkflowContext.class);	
	
	private WorkflowDTO workflow;
	
	private UzenetDTO uzenet;
	
	private WorkflowAllapotDTO aktAllapot;
	
	/**
	 * In-memory list of only the states added through this context; states recorded before it was
	 * built are not loaded here.
	 */
	private List<UzenetAllapotDTO> uzenetAllapotok;
	
	private UzenetLogic uzenetLogic;
	
	private WorkflowLogic workflowLogic;
    
	private ParsingContext pcontext;
	
	public WorkflowContext(WorkflowDTO workflow, UzenetDTO uzenet, UzenetLogic uzenetLogic, 
		WorkflowLogic workflowLogic) {
		// Starts at the workflow's start state.
		this(workflow, uzenet, uzenetLogic, workflowLogic, workflow.getKezdoAllapot());
	}

	public WorkflowContext(WorkflowDTO workflow, UzenetDTO uzenet, UzenetLogic uzenetLogic, 
		WorkflowLogic workflowLogic,
		WorkflowAllapotDTO aktAllapot) {
		this.uzenetAllapotok = new ArrayList<UzenetAllapotDTO>();
		this.workflow = workflow;
		this.uzenet = uzenet;
		this.uzenetLogic = uzenetLogic;
		this.workflowLogic = workflowLogic;
		this.aktAllapot = aktAllapot;
	}
    
    public ParsingContext getParsingContext() {
        // Built from the message on the first call only; later calls return the same instance
        // until a clear method resets its contents.
        if (pcontext == null) {
            pcontext = new ParsingContext(getUzenet());
        }
        return pcontext;
    }
    
    public void clearParsingContext() {
    	// Does nothing if the parsing context was never requested.
    	if (pcontext != null) {
            pcontext.clear();
    	}
    }	
	
    public void clearParsingContext(boolean clearMessageProperties) {
        if (pcontext != null) {
            pcontext.clear(clearMessageProperties);
        }        
    }    
    
	public WorkflowDTO getWorkflow() {
		return workflow;
	}

	public UzenetDTO getUzenet() {
		return uzenet;
	}

	public WorkflowAllapotDTO getAktAllapot() {
		return aktAllapot;
	}
	
	public void addUzenetAllapot(UzenetAllapotDTO uzenetAllapot) {
		if (log.isDebugEnabled()) {
			log.debug("Added UzenetAllapotDTO=" + uzenetAllapot.toString());
		}
		uzenetAllapotok.add(uzenetAllapot);
		// The new state is saved through the message logic before the current state moves on.
		uzenetLogic.insertUzenetAllapot(uzenetAllapot);
		// The engine reads the current state right after this call, so the next action always
		// follows from the state id just recorded.
		this.aktAllapot = workflow.getAllapot(uzenetAllapot.getAllapotId());
	}
	
	public UzenetLogic getUzenetLogic() {
		return uzenetLogic;
	}
	
	public WorkflowLogic getWorkflowLogic() {
		return workflowLogic;
	}
	
}
