/*
 * Declares workflow persistence and execution calls, each taking the DataSource to work against
 * first. It covers inserting and reading workflows and states, resuming by message id, and running
 * a stored-procedure action that yields an AkcioRunnerResult. It also declares taking the next
 * WorkflowEventDTO from a named queue, waiting at most the given number of seconds.
 */
package vpop.kkk.kozvetito.dao;

import java.util.List;

import javax.sql.DataSource;

import vpop.kkk.kozvetito.dto.UzenetDTO;
import vpop.kkk.kozvetito.dto.WorkflowAkcioParamDTO;
import vpop.kkk.kozvetito.dto.WorkflowAllapotDTO;
import vpop.kkk.kozvetito.dto.WorkflowDTO;
import vpop.kkk.kozvetito.dto.WorkflowEventDTO;
import vpop.kkk.kozvetito.workflow.engine.AkcioRunnerResult;

public interface WorkflowDAO {

	public void insertWorkflow(DataSource ds, WorkflowDTO workflow);
	
	public WorkflowDTO getWorkflow(DataSource ds, int workflowId);
	
	public void resumeWorkflow(DataSource ds, long kozvetitoUzenetAzon);
	
	public WorkflowAllapotDTO getWorkflowAllapot(DataSource ds, int workflowAllapotId);
	
	public List getOverrideWorkflowAkcioParams(DataSource ds, UzenetDTO uzenet);
	
	/**
	 * overrideAkcioParams is a typed list, while getOverrideWorkflowAkcioParams returns a raw List
	 * for an UzenetDTO.
	 */
	public AkcioRunnerResult executeSPAkcio(DataSource ds, int akcioId, String spname, long kozvetitoUzenetAzon, int aktAllapotId, List<WorkflowAkcioParamDTO> overrideAkcioParams);
	
	public List getWorkflowEngines(DataSource ds);
	
	public WorkflowEventDTO dequeueNextRunningWorkflow(DataSource ds, String queueName, int maxWaitSec);
	
}
