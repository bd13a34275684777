/*
 * Holds one loaded service: its technev, the child context that built it, the Service bean and its
 * item; context and service are transient.
 */
package vpop.kkk.kozvetito.service;

import java.io.Serializable;

import org.springframework.context.support.GenericApplicationContext;

import vpop.kkk.kozvetito.dto.NamedItem;

public class ServiceContext implements Serializable {

	protected String technev;
	protected transient GenericApplicationContext appContext;
	protected transient Service service;
	protected NamedItem item;
}
