/*
 * Supplies the configured service items and, per item, substitution properties, the bean XML file
 * name and the service bean name.
 */
package vpop.kkk.kozvetito.service;

import java.util.List;
import java.util.Properties;

import vpop.kkk.kozvetito.dto.NamedItem;

public interface ServiceHelper {

	List<NamedItem> getItems();

	void initializeProperties(NamedItem item, Properties props);

	String getServiceConfigXmlName(NamedItem item);

	String getServiceBeanName(NamedItem item);

}
