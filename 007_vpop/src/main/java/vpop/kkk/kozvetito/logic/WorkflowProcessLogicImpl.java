/*
 * Takes the next workflow event from a named queue and runs it through the workflow engine for the
 * message it refers to. When singleClusterThread is set, an adapter transfer lock named by
 * WORKFLOW_LOCK_TRANSFER_TYPE is taken first for the engine id, and a failed lock returns -2
 * before anything is dequeued. For a positive message id, the method loads the message, its
 * workflow and any status-based action overrides. It then builds an engine context either from the
 * workflow start or from the message's last recorded state. All collaborators come from fields
 * filled through the setters and must be set before processing.
 */
package vpop.kkk.kozvetito.logic;

import java.util.List;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import vpop.kkk.kozvetito.dao.AdapterDAO;
import vpop.kkk.kozvetito.dao.WorkflowDAO;
import vpop.kkk.kozvetito.dto.LongHolder;
import vpop.kkk.kozvetito.dto.UzenetAllapotDTO;
import vpop.kkk.kozvetito.dto.UzenetDTO;
import vpop.kkk.kozvetito.dto.WorkflowAllapotDTO;
import vpop.kkk.kozvetito.dto.WorkflowDTO;
import vpop.kkk.kozvetito.dto.WorkflowEventDTO;
import vpop.kkk.kozvetito.workflow.engine.WorkflowContext;
import vpop.kkk.kozvetito.workflow.engine.WorkflowEngine;

public class WorkflowProcessLogicImpl implements WorkflowProcessLogic {
	private static final Log log = LogFactory.getLog(
			WorkflowProcessLogicImpl.class);

	/** Adapter transfer lock nev a workflow szaladhasahoz
	 */
	public static final String WORKFLOW_LOCK_TRANSFER_TYPE = "workflow_lock";

    /**
     * workflowLogic and uzenetLogic are also handed directly to each WorkflowContext built for the
     * engine.
     */
    private WorkflowLogic workflowLogic;
    private UzenetLogic uzenetLogic;
    private WorkflowEngine workflowEngine;
    private WorkflowDAO workflowDAO;
    private AdapterDAO adapterDAO;
    private DataSource dataSource;


	/**
	 * Kiveszi a sorbol a kovetkezo szaladofelben levo workflowt es feldolgozza.
	 * Ha singleClusterThread, elobb zarolja a 'workflow_lock' transfert;
	 * sikertelen zarolas eseten -2-vel ter vissza.
	 *
	 * @param wfEngineId int
	 * @param queueName String
	 * @param maxWaitSec int
     * @param singleClusterThread boolean
	 * @param uzenetIdHolder LongHolder
	 * @return long
	 */
	public long processNextRunningWorkflow(int wfEngineId, final String queueName,
                                         final int maxWaitSec,
                                         boolean singleClusterThread,
										final LongHolder uzenetIdHolder) {
        if (singleClusterThread) {
			// lockTransfer reports whether the lock was obtained; false ends the call before the
			// queue is read, so no event is consumed.
			boolean locked = getAdapterDAO().lockTransfer(getDataSource(),
				WORKFLOW_LOCK_TRANSFER_TYPE, wfEngineId);
			if (log.isDebugEnabled())
				log.debug("processNextRunningWorkflow, locked: " + locked);
			if (!locked)
				return -2;
		}
		WorkflowEventDTO wfEvent = getWorkflowLogic().
			dequeueNextRunningWorkflow(queueName, maxWaitSec);
		// Only a positive message id leads to processing; any other id is returned unchanged and
		// uzenetIdHolder is not written.
		if (wfEvent.getUzenetId() > 0) {
			// The holder is filled before loading and processing, so the caller still learns the
			// message id if a later step throws.
			uzenetIdHolder.setValue(wfEvent.getUzenetId());
			UzenetDTO uzenet = getUzenetLogic().getUzenet(wfEvent.getUzenetId());
			// The workflow is found through the workflow id stored on the message, not through the
			// event.
			WorkflowDTO workflow =
					getWorkflowLogic().getWorkflow(uzenet.getWorkflowID());
			//
			// Statusztol fuggoen overrideoljuk az allapothoz tartozo
			// akcioparametert (pl. varakozas collect info-ra)
			//
			getWorkflowLogic().applyOverrideWorkflowAkcioParams(
					workflow, uzenet);
            WorkflowContext workflowContext = null;
			// 1: uj inditas, egyebkent folytatas az utolso allapotbol
			if (wfEvent.getEventType() == WorkflowEventDTO.EVENT_TYPE_START_WORKFLOW) {
				workflowContext = new WorkflowContext(workflow, uzenet, uzenetLogic, workflowLogic);
			} else {
				// A resumed run takes the last element of the message's state list as the current
				// state, so the list must hold at least one entry with the newest state last.
				List allapotok = getUzenetLogic().getUzenetAllapotok(wfEvent.getUzenetId());
				UzenetAllapotDTO uzAllapot = (UzenetAllapotDTO)allapotok.get(allapotok.size() - 1);
				// The state id recorded on the message is looked up in the workflow definition to
				// get the state object the engine resumes from.
				WorkflowAllapotDTO aktAllapot = workflow.getAllapot(uzAllapot.getAllapotId());
                workflowContext = new WorkflowContext(workflow, uzenet,
                                    uzenetLogic, workflowLogic, aktAllapot);
			}
			if (log.isDebugEnabled()) {
				log.debug((wfEvent.getEventType() == WorkflowEventDTO.EVENT_TYPE_START_WORKFLOW ?
						"Starting" : "Resuming") + "workflowEngine.process" +
						", uzenetId= " + wfEvent.getUzenetId() +
						", workflowId=" + workflow.getId());
			}
			// Exceptions from the engine are not caught here and reach the caller.
			getWorkflowEngine().process(workflowContext);
			if (log.isDebugEnabled()) {
				log.debug("WorkflowEngine.process completed, uzenetId= " + wfEvent.getUzenetId() +
						", workflowId=" + workflow.getId());
			}
		}
        // Returns the dequeued message id, which for an event without a message is the
        // non-positive value the event carries.
        return wfEvent.getUzenetId();
    }

    public void setWorkflowLogic(WorkflowLogic workflowLogic) {
        this.workflowLogic = workflowLogic;
    }

    public WorkflowLogic getWorkflowLogic() {
        return this.workflowLogic;
    }

    public void setUzenetLogic(UzenetLogic uzenetLogic) {
        this.uzenetLogic = uzenetLogic;
    }

    public UzenetLogic getUzenetLogic() {
        return this.uzenetLogic;
    }

    public void setWorkflowEngine(WorkflowEngine workflowEngine) {
        this.workflowEngine = workflowEngine;
    }

    public WorkflowEngine getWorkflowEngine() {
        return this.workflowEngine;
    }

	public void setAdapterDAO(AdapterDAO adapterDAO) {
		this.adapterDAO = adapterDAO;
	}

	public AdapterDAO getAdapterDAO() {
		return adapterDAO;
	}

	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	public DataSource getDataSource() {
		return dataSource;
	}

	public void setWorkflowDAO(WorkflowDAO workflowDAO) {
		this.workflowDAO = workflowDAO;
	}

	public WorkflowDAO getWorkflowDAO() {
		return workflowDAO;
	}
}
