package vpop.commons.processmonitor.impl;

import vpop.commons.processmonitor.Process;
import vpop.commons.processmonitor.ProcessEvent;

/**
 * A periodic run of a process (e.g. one transfer of an adapter) starts.
 */
public class PeriodicStartEvent extends ProcessEvent {

	public PeriodicStartEvent(Process process, String name, String category) {
		super(process, name, category);
	}
}
