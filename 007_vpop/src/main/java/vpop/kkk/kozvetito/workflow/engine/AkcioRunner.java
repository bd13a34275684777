/*
 * Contract for workflow actions: init prepares a runner, and runAkcio executes an action and
 * returns its outcome.
 */
package vpop.kkk.kozvetito.workflow.engine;

import vpop.kkk.kozvetito.dto.WorkflowAkcioDTO;

public interface AkcioRunner {

	public void init(WorkflowAkcioDTO akcio);
	
    public AkcioRunnerResult runAkcio(WorkflowAkcioDTO akcio, WorkflowContext workflowContext);
}
