package vpop.commons.processmonitor;

/**
 * A process a ProcessMonitor watches, e.g. a running adapter.
 */
public interface Process {

	public String getUniqueId();

	public String getCategory();
}
