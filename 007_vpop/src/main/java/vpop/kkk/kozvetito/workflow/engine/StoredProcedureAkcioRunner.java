/*
 * Hands the whole action to the workflow logic's executeSPAkcio, together with the message id and
 * the current state's id. That call's result is returned unchanged, so it alone decides the
 * outcome.
 */
package vpop.kkk.kozvetito.workflow.engine;

import vpop.kkk.kozvetito.dto.WorkflowAkcioDTO;
import vpop.kkk.kozvetito.logic.WorkflowLogic;

public class StoredProcedureAkcioRunner implements AkcioRunner {

	private WorkflowLogic workflowLogic;
	
	public void init(WorkflowAkcioDTO akcio) {
	}    	
	
	public AkcioRunnerResult runAkcio(WorkflowAkcioDTO akcio, WorkflowContext workflowContext) {
		return getWorkflowLogic().executeSPAkcio(akcio, workflowContext.getUzenet().getId(),
			workflowContext.getAktAllapot().getId());
	}

	public void setWorkflowLogic(WorkflowLogic workflowLogic) {
		this.workflowLogic = workflowLogic;
	}

	public WorkflowLogic getWorkflowLogic() {
		return workflowLogic;
	}	
	
}
