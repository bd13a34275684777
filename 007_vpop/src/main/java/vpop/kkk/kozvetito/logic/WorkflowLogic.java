/*
 * Contract for workflow definitions and runs: storing and loading a workflow and its states,
 * resuming the workflow of a message, and laying per-message parameter overrides onto actions. It
 * also covers running a stored-procedure action, listing engines and taking the next event from a
 * queue.
 */
package vpop.kkk.kozvetito.logic;

import java.util.List;

import vpop.kkk.kozvetito.dto.UzenetDTO;
import vpop.kkk.kozvetito.dto.WorkflowAkcioDTO;
import vpop.kkk.kozvetito.dto.WorkflowAllapotDTO;
import vpop.kkk.kozvetito.dto.WorkflowDTO;
import vpop.kkk.kozvetito.dto.WorkflowEventDTO;
import vpop.kkk.kozvetito.workflow.engine.AkcioRunnerResult;

public interface WorkflowLogic
{
  public void insertWorkflow(WorkflowDTO workflow);

  public WorkflowDTO getWorkflow(int workflowAzon);

  public WorkflowAllapotDTO getWorkflowAllapot(int allapotId);

  public void resumeWorkflow(long uzenetAzon);

  /**
   * Changes the given WorkflowDTO in place and returns nothing.
   */
  public void applyOverrideWorkflowAkcioParams(WorkflowDTO workflow, UzenetDTO uzenet);

  public AkcioRunnerResult executeSPAkcio(WorkflowAkcioDTO akcio, long uzenetAzon, int aktAllapotId);

  public List getWorkflowEngines();

  /**
   * Fetches the next event from the named queue; the int is passed on as the wait period.
   */
  public WorkflowEventDTO dequeueNextRunningWorkflow(String queueName, int maxWaitSec);

}
