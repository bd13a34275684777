package vpop.kkk.kozvetito.logic;

import vpop.kkk.kozvetito.dto.LongHolder;

public interface WorkflowProcessLogic
{
  /**
   * Handles the next running workflow for wfEngineId and queueName, and returns a long result.
   */
  public long processNextRunningWorkflow(int wfEngineId, String queueName, int maxWaitSec, boolean singleClusterThread, LongHolder uzenetIdHolder);


}
