/*
 * Supplies the workflow-engine items and their per-item settings to a generic service setup.
 * getItems lists the engines from WorkflowLogic, and initializeProperties copies one engine DTO's
 * fields into Properties. The config XML name and the bean name are single injected values,
 * returned for every item whatever item is passed.
 */
package vpop.kkk.kozvetito.workflow;

import java.util.List;
import java.util.Properties;

import vpop.kkk.kozvetito.dto.NamedItem;
import vpop.kkk.kozvetito.dto.WorkflowEngineDTO;
import vpop.kkk.kozvetito.logic.WorkflowLogic;
import vpop.kkk.kozvetito.service.ServiceHelper;

/**
 * A workflow szolgaltatasai.
 *
 */
public class WorkflowServiceHelper implements ServiceHelper {

	private WorkflowLogic workflowLogic; 
	// amit a beanek kivulrol kapnak, nem egyen kell megadni 
	private String serviceConfigXmlName, serviceBeanName;

	public List<NamedItem> getItems() {
		return getWorkflowLogic().getWorkflowEngines();
	}

	public void initializeProperties( NamedItem item, Properties props) {
		// The cast fails with ClassCastException if item is not a WorkflowEngineDTO.
		WorkflowEngineDTO wfEngineDto=(WorkflowEngineDTO)item;
		
		// Numbers and the boolean are converted to their string form; the String getters must
		// return non-null values, since Properties, a Hashtable, throws NullPointerException on a
		// null value.
		props.put("ID",wfEngineDto.getId()+"");
		props.put("TECHNEV",wfEngineDto.getTechnev());
		props.put("NEV",wfEngineDto.getNev());
		props.put("DB_QUEUE",wfEngineDto.getDbQueue());
		props.put("NUM_WORKERS",wfEngineDto.getNumWorkers()+"");
		props.put("TRANSZFER_IRANY",wfEngineDto.getTranszferIrany());
		props.put("SINGLE_CLUSTER_THREAD",wfEngineDto.isSingleClusterThread()+"");
	}

	public String getServiceConfigXmlName( NamedItem item) {
		return getServiceConfigXmlName();
	}

	public String getServiceBeanName( NamedItem item) {
		return getServiceBeanName();
	}

	/**
	 * @param serviceConfigXmlName the serviceConfigXmlName to set
	 */
	public void setServiceConfigXmlName(String serviceConfigXmlName) {
		this.serviceConfigXmlName = serviceConfigXmlName;
	}

	/**
	 * @return the serviceConfigXmlName
	 */
	public String getServiceConfigXmlName() {
		return serviceConfigXmlName;
	}

	/**
	 * @param serviceBeanName the serviceBeanName to set
	 */
	public void setServiceBeanName(String serviceBeanName) {
		this.serviceBeanName = serviceBeanName;
	}

	/**
	 * @return the serviceBeanName
	 */
	public String getServiceBeanName() {
		return serviceBeanName;
	}

	/**
	 * @param workflowLogic the workflowLogic to set
	 */
	public void setWorkflowLogic(WorkflowLogic workflowLogic) {
		this.workflowLogic = workflowLogic;
	}

	/**
	 * @return the workflowLogic
	 */
	public WorkflowLogic getWorkflowLogic() {
		return workflowLogic;
	}
	
}
