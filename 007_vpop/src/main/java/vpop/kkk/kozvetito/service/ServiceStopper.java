/*
 * Waits for services to stop executing, asking a passed-in ServiceStopInfoManager for each one's
 * name and state. Each pass drops finished services from the collection and logs the rest, at warn
 * level once shutdownWarningDelay seconds have passed. Non-blocking mode makes one pass; blocking
 * mode repeats every shutdownWaitSleep seconds until none runs or shutdownWaiting seconds elapse.
 */
package vpop.kkk.kozvetito.service;

import java.util.Collection;
import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ServiceStopper {
	private static final Log log = LogFactory.getLog(ServiceStopper.class);

	/**
	 * Defaults in seconds: warn after 20, give up after 120, poll every 5.
	 */
	public final static int SHUTDOWN_WARNING_DELAY = 20;
	public final static int SHUTDOWN_WAITING = 120;
	public final static int SHUTDOWN_WAIT_SLEEP = 5;

	private boolean isShutdownBlocking = false;
	private int shutdownWarningDelay = SHUTDOWN_WARNING_DELAY;
	private int shutdownWaiting = SHUTDOWN_WAITING;
	private int shutdownWaitSleep = SHUTDOWN_WAIT_SLEEP;

	public ServiceStopper() {
	}

	public void setIsShutdownBlocking(boolean isShutdownBlocking) {
		this.isShutdownBlocking = isShutdownBlocking;
	}

	public boolean isIsShutdownBlocking() {
		return this.isShutdownBlocking;
	}

	public void setShutdownWarningDelay(int shutdownWarningDelay) {
		this.shutdownWarningDelay = shutdownWarningDelay;
	}

	public int getShutdownWarningDelay() {
		return this.shutdownWarningDelay;
	}

	public void setShutdownWaiting(int shutdownWaiting) {
		this.shutdownWaiting = shutdownWaiting;
	}

	public int getShutdownWaiting() {
		return this.shutdownWaiting;
	}

	public void setShutdownWaitSleep(int shutdownWaitSleep) {
		this.shutdownWaitSleep = shutdownWaitSleep;
	}

	public int getShutdownWaitSleep() {
		return this.shutdownWaitSleep;
	}

	/**
	 * Returns true when nothing is still executing, when blocking mode times out, or when the
	 * sleep is interrupted; the collection must support removal through its iterator.
	 */
	public boolean stopServices(Collection services,
								ServiceStopInfoManager infoManager,
								long stoppingStartDate) {
		boolean finished = false;
		do {
			boolean isExecuting = false;

			Iterator serviceIter = services.iterator();
			while (serviceIter.hasNext()) {
				Object service = serviceIter.next();

				if (infoManager.isExecuting(service, stoppingStartDate)) {
					isExecuting = true;
					String message = "Service " + infoManager.getName(service) + " is still executing, waiting another " +
								 getShutdownWaitSleep() + " seconds to stop.";
					// With the default delay of 20 and 25000 ms elapsed, 25000 > 20000, so the
					// message is logged as a warning.
					if (System.currentTimeMillis() - stoppingStartDate > getShutdownWarningDelay() * 1000) {
						// long waiting w/o success
						log.warn(message);
					} else {
						log.info(message);
					}
				} else {
					log.debug("Service " + infoManager.getName(service) + " finished executing.");
					serviceIter.remove();
				}
			}

			// Not needed to wait if not block-waiting
			if (isIsShutdownBlocking()) {
				// With the default 120 seconds, the first pass more than 120000 ms after
				// stoppingStartDate ends the wait even if services still run.
				finished = (!isExecuting || System.currentTimeMillis() - stoppingStartDate > getShutdownWaiting() * 1000);
			} else {
				finished = !isExecuting;
			}

			if (isIsShutdownBlocking() && !finished) {
				try {
					log.debug("Sleeping " + getShutdownWaitSleep() + " seconds.");
					Thread.currentThread().sleep(getShutdownWaitSleep() * 1000);
				} catch (InterruptedException iex) {
					log.error("Interrupted, " + iex.getMessage(), iex);
					// An interrupt ends the loop and reports finished even though services may
					// still be executing.
					finished = true;
				}
			}

		} while (isIsShutdownBlocking() && !finished);

		return finished;
	}

	public interface ServiceStopInfoManager {

		String getName(Object service);

		boolean isExecuting(Object service, long stoppingStartDate);
	}
}
