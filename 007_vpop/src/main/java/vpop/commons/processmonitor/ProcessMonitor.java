package vpop.commons.processmonitor;

/**
 * Watches registered processes through the events they report.
 */
public interface ProcessMonitor {

	public void registerProcess(Process process);

	public void unregisterProcess(Process process);

	public void handleEvent(ProcessEvent event);
}
