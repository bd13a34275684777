package vpop.commons.processmonitor;

/**
 * Something that happened to a monitored process, with its name and category.
 */
public abstract class ProcessEvent {

	private final Process process;
	private final String name;
	private final String category;

	protected ProcessEvent(Process process, String name, String category) {
		this.process = process;
		this.name = name;
		this.category = category;
	}

	public Process getProcess() {
		return process;
	}

	public String getName() {
		return name;
	}

	public String getCategory() {
		return category;
	}
}
