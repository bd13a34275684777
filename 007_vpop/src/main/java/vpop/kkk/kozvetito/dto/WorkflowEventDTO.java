/*
 * Immutable pair of an uzenetId and an event type, meant to be EVENT_TYPE_START_WORKFLOW (1) or
 * EVENT_TYPE_CONTINUE_WORKFLOW (2); the constructor checks neither.
 */
package vpop.kkk.kozvetito.dto;

/**
 * Workflow esemeny: uzenet azonosito es esemeny tipus.
 */
public class WorkflowEventDTO {

	public static final int EVENT_TYPE_START_WORKFLOW = 1;
	public static final int EVENT_TYPE_CONTINUE_WORKFLOW = 2;

	private long uzenetId;
	private int eventType;

	public WorkflowEventDTO(long uzenetId, int eventType) {
		this.uzenetId = uzenetId;
		this.eventType = eventType;
	}

	public long getUzenetId() {
		return uzenetId;
	}

	public int getEventType() {
		return eventType;
	}

}
