/*
 * Performs one polling step for a workflow engine. It passes its engine id, queue name, maxWaitSec
 * and singleClusterThread flag to WorkflowProcessLogic.processNextRunningWorkflow and returns the
 * id that call gives back. All settings come through setters and must be set before the first
 * poll.
 */
package vpop.kkk.kozvetito.jms;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import vpop.kkk.kozvetito.dto.LongHolder;
import vpop.kkk.kozvetito.logic.WorkflowProcessLogic;

public class PollingWorkflowListener {

	private static final Log log = LogFactory.getLog(PollingWorkflowListener.class);

	private int wfEngineId;
	private String queueName;
	private int maxWaitSec;
	private boolean singleClusterThread;
	private WorkflowProcessLogic workflowProcessLogic;

	public long pollWorkflow() {
		// Passed into the call so that the error log can report whatever id the logic stored in it
		// before failing.
		LongHolder uzenetIdHolder = new LongHolder();
		try {
			long uzenetId = getWorkflowProcessLogic().processNextRunningWorkflow(getWfEngineId(), getQueueName(),
					getMaxWaitSec(), isSingleClusterThread(), uzenetIdHolder);
			return uzenetId;
		} catch (Throwable t) {
			log.error("An error occured processing next workflow, uzenetId=" + uzenetIdHolder.getValue(), t);
			// Catching Throwable covers Errors too, so a failed poll returns -10 instead of
			// propagating into the calling thread.
			return -10;
		}
	}

	public void setQueueName(String queueName) {
		this.queueName = queueName;
	}

	public String getQueueName() {
		return this.queueName;
	}

	public void setMaxWaitSec(int maxWaitSec) {
		this.maxWaitSec = maxWaitSec;
	}

	public int getMaxWaitSec() {
		return this.maxWaitSec;
	}

	public void setWorkflowProcessLogic(WorkflowProcessLogic workflowProcessLogic) {
		this.workflowProcessLogic = workflowProcessLogic;
	}

	public WorkflowProcessLogic getWorkflowProcessLogic() {
		return this.workflowProcessLogic;
	}

	public void setWfEngineId(int wfEngineId) {
		this.wfEngineId = wfEngineId;
	}

	public int getWfEngineId() {
		return wfEngineId;
	}

	public void setSingleClusterThread(boolean singleClusterThread) {
		this.singleClusterThread = singleClusterThread;
	}

	public boolean isSingleClusterThread() {
		return singleClusterThread;
	}
}
