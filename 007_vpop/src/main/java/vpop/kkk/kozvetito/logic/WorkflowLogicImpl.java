/*
 * Implements WorkflowLogic mostly by forwarding to WorkflowDAO with the injected DataSource. Two
 * methods do more. applyOverrideWorkflowAkcioParams fetches override parameters for a message and
 * writes each one onto the matching action of an already loaded workflow. executeSPAkcio unpacks
 * an action DTO into the id, target and parameter values that the DAO call needs.
 */
package vpop.kkk.kozvetito.logic;

import java.util.List;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import vpop.kkk.kozvetito.dao.WorkflowDAO;
import vpop.kkk.kozvetito.dto.UzenetDTO;
import vpop.kkk.kozvetito.dto.WorkflowAkcioDTO;
import vpop.kkk.kozvetito.dto.WorkflowAkcioParamDTO;
import vpop.kkk.kozvetito.dto.WorkflowAllapotDTO;
import vpop.kkk.kozvetito.dto.WorkflowDTO;
import vpop.kkk.kozvetito.dto.WorkflowEventDTO;
import vpop.kkk.kozvetito.workflow.engine.AkcioRunnerResult;

public class WorkflowLogicImpl implements WorkflowLogic
{
  private static final Log log = LogFactory.getLog(WorkflowLogicImpl.class);
  private WorkflowDAO workflowDAO;
  private DataSource dataSource;

  public void insertWorkflow(WorkflowDTO workflow)
  {
    getWorkflowDAO().insertWorkflow(getDataSource(), workflow);
  }

  public WorkflowDTO getWorkflow(int workflowAzon)
  {
    return getWorkflowDAO().getWorkflow(getDataSource(), workflowAzon);
  }

  public WorkflowAllapotDTO getWorkflowAllapot(int allapotId)
  {
    return getWorkflowDAO().getWorkflowAllapot(getDataSource(), allapotId);
  }

  public void resumeWorkflow(long uzenetAzon)
  {
    getWorkflowDAO().resumeWorkflow(getDataSource(), uzenetAzon);
  }

  public void applyOverrideWorkflowAkcioParams(WorkflowDTO workflow, UzenetDTO uzenet)
  {
    // The loop needs a non-null list; an empty list leaves the workflow untouched.
    List overrideAkcioParams = getWorkflowDAO().getOverrideWorkflowAkcioParams(getDataSource(),
            uzenet);
    for ( int i = 0; i < overrideAkcioParams.size(); i++)
    {
      // The list is raw, so an element of any other type throws ClassCastException here.
      WorkflowAkcioParamDTO param =
              (WorkflowAkcioParamDTO) overrideAkcioParams.get(i);
      // A param whose action id matches no action in this workflow is skipped without error. If
      // two params name the same action, setParameter runs for each of them in list order.
      WorkflowAkcioDTO akcio = workflow.getAkcio(param.getAkcioId());
      if (akcio != null)
      {
        akcio.setParameter(param);
      }
    }
  }

  public AkcioRunnerResult executeSPAkcio(WorkflowAkcioDTO akcio, long uzenetAzon, int aktAllapotId)
  {
    // akcio must be non-null, because its id, target and parameters are read to build the DAO
    // call.
    return getWorkflowDAO().executeSPAkcio(
      getDataSource(), akcio.getId(), akcio.getAkcioTarget(), uzenetAzon, aktAllapotId,
      akcio.getParameterek());
  }

  public List getWorkflowEngines()
  {
    return getWorkflowDAO().getWorkflowEngines(getDataSource());
  }

  public WorkflowEventDTO dequeueNextRunningWorkflow(String queueName, int maxWaitSec)
  {
    return getWorkflowDAO().dequeueNextRunningWorkflow(getDataSource(), queueName, maxWaitSec);
  }

  public void setWorkflowDAO(WorkflowDAO workflowDAO)
  {
    this.workflowDAO = workflowDAO;
  }

  public WorkflowDAO getWorkflowDAO()
  {
    return workflowDAO;
  }

  public void setDataSource(DataSource dataSource)
  {
    this.dataSource = dataSource;
  }

  public DataSource getDataSource()
  {
    return dataSource;
  }


}
