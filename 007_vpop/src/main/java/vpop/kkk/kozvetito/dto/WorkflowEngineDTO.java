/*
 * Carries the settings of one workflow engine: id, technev, nev, dbQueue, numWorkers,
 * engedelyezve, transzferIrany and singleClusterThread, each a plain mutable field with a getter
 * and setter. It implements NamedItem, and toString prints every field on one line.
 */
package vpop.kkk.kozvetito.dto;

/**
 * Workflow engine konfiguracio adatai.
 */
public class WorkflowEngineDTO implements NamedItem {

	private int id;
	private String technev;
	private String nev;
	private String dbQueue;
	/**
	 * Stored as given; nothing here checks for zero or negative counts.
	 */
	private int numWorkers;
	/**
	 * This is the only field without a matching key in ListenerConstants.
	 */
	private boolean engedelyezve;
	private String transzferIrany;
	/**
	 * PollingWorkflowListener holds a flag of the same name and passes it to
	 * processNextRunningWorkflow on each poll.
	 */
	private boolean singleClusterThread;

	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("[id=").append(getId());
		sb.append(", technev='").append(getTechnev());
		sb.append("', nev='").append(getNev());
		sb.append("', dbQueue='").append(getDbQueue());
		sb.append("', numWorkers=").append(getNumWorkers());
		sb.append(",  engedelyezve=").append(isEngedelyezve());
		sb.append("', transzferIrany='").append(getTranszferIrany());
		sb.append(",  singleClusterThread=").append(isSingleClusterThread());
		sb.append("]");
		return sb.toString();
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return this.id;
	}

	public void setTechnev(String technev) {
		this.technev = technev;
	}

	public String getTechnev() {
		return this.technev;
	}

	public void setNev(String nev) {
		this.nev = nev;
	}

	public String getNev() {
		return this.nev;
	}

	public void setDbQueue(String dbQueue) {
		this.dbQueue = dbQueue;
	}

	public String getDbQueue() {
		return this.dbQueue;
	}

	public void setNumWorkers(int numWorkers) {
		this.numWorkers = numWorkers;
	}

	public int getNumWorkers() {
		return this.numWorkers;
	}

	public boolean isEngedelyezve() {
		return engedelyezve;
	}

	public void setEngedelyezve(boolean engedelyezve) {
		this.engedelyezve = engedelyezve;
	}

	public void setTranszferIrany(String transzferIrany) {
		this.transzferIrany = transzferIrany;
	}

	public String getTranszferIrany() {
		return transzferIrany;
	}

	public void setSingleClusterThread(boolean singleClusterThread) {
		this.singleClusterThread = singleClusterThread;
	}

	public boolean isSingleClusterThread() {
		return singleClusterThread;
	}

}
