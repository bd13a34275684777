/*
 * Plain holder for the four text values that XmlHKPEventFeldolgozo reads from an event message
 * body; a field whose element is absent or empty stays null.
 */
package vpop.comm.egyablak.kkk.stax;

/**
 * Az XmlHKPEventFeldolgozo által összegyűjtött adatokat
 * tároló osztály
 */
public class HKPEvent {
	/**
	 * The fields are package-private, so classes in the stax package can read them without the
	 * getters.
	 */
	String messageNumber;
	String event;
	String eventDetail;
	String eventData;

	public void setMessageNumber(String messageNumber) {
		this.messageNumber = messageNumber;
	}

	public String getMessageNumber() {
		return messageNumber;
	}

	public void setEvent(String event) {
		this.event = event;
	}

	public String getEvent() {
		return event;
	}

	public void setEventDetail(String eventDetail) {
		this.eventDetail = eventDetail;
	}

	public String getEventDetail() {
		return eventDetail;
	}

	public void setEventData(String eventData) {
		this.eventData = eventData;
	}

	public String getEventData() {
		return eventData;
	}

	/**
	 * Puts each field on its own "name: value" line and prints null for fields never set.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("messageNumber: ");
		sb.append(messageNumber);
		sb.append("\n");
		sb.append("event: ");
		sb.append(event);
		sb.append("\n");
		sb.append("eventDetail: ");
		sb.append(eventDetail);
		sb.append("\n");
		sb.append("eventData: ");
		sb.append(eventData);
		sb.append("\n");
		return sb.toString();
	}
}
