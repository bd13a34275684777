/*
 * String keys for workflow engine settings, one for each WorkflowEngineDTO field except
 * engedelyezve, each the field name in upper case with underscores between words.
 */
package vpop.kkk.kozvetito.jms;

public interface ListenerConstants {

	public static final String WFENGINE_ID = "ID";
	public static final String WFENGINE_TECHNEV = "TECHNEV";
	public static final String WFENGINE_NEV = "NEV";
	public static final String WFENGINE_DB_QUEUE = "DB_QUEUE";
	public static final String WFENGINE_NUM_WORKERS = "NUM_WORKERS";
	public static final String WFENGINE_TRANSZFER_IRANY = "TRANSZFER_IRANY";
	public static final String WFENGINE_SINGLE_CLUSTER_THREAD = "SINGLE_CLUSTER_THREAD";

}
