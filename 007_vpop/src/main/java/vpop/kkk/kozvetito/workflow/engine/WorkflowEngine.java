/*
 * Declares the single process entry point, the outcome name that marks a system error, and the
 * reserved negative state ids used as error targets. WorkflowEngineImpl records
 * RENDSZERHIBA_ALLAPOT_ID whenever an action returns RENDSZERHIBA_KIMENET.
 */
package vpop.kkk.kozvetito.workflow.engine;

public interface WorkflowEngine {
		
	public static final String RENDSZERHIBA_KIMENET = "RendszerHiba";
	
	public static final int HIANYZO_KEZDO_ALLAPOT_ID = -1;

	public static final int TOBB_KEZDO_ALLAPOT_ID = -2;

	public static final int HIANYZO_WORKFLOW_ALLAPOT_ID = -3;

	public static final int TOBB_WORKFLOW_ALLAPOT_ID = -4;
	
	public static final int HIANYZO_SEMA_ALLAPOT_ID = -5;

	public static final int TOBB_SEMA_ALLAPOT_ID = -6;

	public static final int RENDSZERHIBA_ALLAPOT_ID = -7;

	public static final int HIANYZO_CSATORNA_ALLAPOT_ID = -8;

	public static final int TOBB_CSATORNA_ALLAPOT_ID = -9;	
    
	public void process(WorkflowContext workflowContext);
	
}
