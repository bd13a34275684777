package vpop.kkk.kozvetito.jms;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import vpop.kkk.kozvetito.workflow.WorkflowProcessManager;

public class PollingThread extends Thread {

	private static final Log log = LogFactory.getLog(PollingThread.class);

	private PollingWorkflowListener pollingWorkflowListener;
	private WorkflowProcessManager workflowProcessManager;

	// Set here, not when run starts, so that a stopThread called before the thread runs is kept.
	private volatile boolean running = true;
	private long lastUzenetId = -1;
	private volatile boolean executing = false;
	// Set by wakeUp under this thread's monitor, so a wake-up before the wait is not lost.
	private boolean wokenUp = false;

	public PollingThread(WorkflowProcessManager workflowProcessManager,
			PollingWorkflowListener pollingWorkflowListener) {
		this.workflowProcessManager = workflowProcessManager;
		this.pollingWorkflowListener = pollingWorkflowListener;
		setUncaughtExceptionHandler(workflowProcessManager);
	}

	public void run() {
		log.info("Start called on thread " + getName());
		// -1 makes the first pass poll at once. After that, handleResult sets it: negative polls
		// again immediately, 0 waits until notified, positive waits that many milliseconds.
		int waitTime = -1;

		while (running) {

			if (waitTime >= 0) {
				try {
					synchronized (this) {
						// A stopThread or wakeUp that came before the wait has notified already.
						if (running && !wokenUp) {
							if (waitTime == 0) {
								wait();
							} else {
								wait(waitTime);
							}
						}
						wokenUp = false;
					}
				} catch (InterruptedException iex) {
					// ignore
				}
			}

			// Checked again after waking, so a stopThread during the wait ends the loop without
			// another poll.
			if (running) { // ha a notify hat'ra vagy egy leallitas

				try {
					executing = true;
					long uzenetId = pollingWorkflowListener.pollWorkflow();
					waitTime = workflowProcessManager.handleResult(this, uzenetId, lastUzenetId);
					// Holds the previous poll's result, -1 before the first poll.
					lastUzenetId = uzenetId;
				} finally {
					executing = false;
				}
			}
		}
		log.info("Thread " + getName() + " exited loop.");
	}

	public boolean isExecuting() {
		return executing;
	}

	public void wakeUp() {
		synchronized (this) {
			wokenUp = true;
			notify();
		}
	}

	public void stopThread() {
		running = false;
		log.info("StopThread called on thread " + getName());
		synchronized (this) {
			// Wakes the thread from wait so the stop takes effect without sitting out the timeout.
			notify();
		}
	}

}
