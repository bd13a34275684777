/*
 * Contract for a managed service: named by technev, initialised with a listener and parameters,
 * started, stopped, shut down and polled for execution.
 */
package vpop.kkk.kozvetito.service;

import vpop.kkk.kozvetito.dto.NamedItem;

public interface Service {

	void setTechnev(String technev);

	String getTechnev();

	void init(ServiceEventListener eventListener, NamedItem serviceParameters);

	void start();

	void stop();

	void shutdown();

	boolean isExecuting(long stoppingStartDate);
}
