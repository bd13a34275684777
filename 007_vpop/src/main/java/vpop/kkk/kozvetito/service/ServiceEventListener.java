/*
 * Callback receiving a Service and an event code: started (1) or stopped (2).
 */
package vpop.kkk.kozvetito.service;

public interface ServiceEventListener {

	public final static int SERVICE_EVENT_STARTED = 1;
	public final static int SERVICE_EVENT_STOPPED = 2;

	void onEvent(Service service, int eventCode);
}
