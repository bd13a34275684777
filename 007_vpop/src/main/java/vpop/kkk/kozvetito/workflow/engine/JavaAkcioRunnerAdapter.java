/*
 * Creates the runner for a workflow action by using the action's target as a Spring bean name. The
 * bean must be an AkcioRunner, and init is called with the action before the runner is returned.
 * Whether each call yields a new instance depends on the bean's scope.
 */
package vpop.kkk.kozvetito.workflow.engine;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

import vpop.kkk.kozvetito.dto.WorkflowAkcioDTO;

public class JavaAkcioRunnerAdapter implements ApplicationContextAware {

	private static final Log log = LogFactory.getLog(JavaAkcioRunnerAdapter.class);	
	
	private ApplicationContext applicationContext;
	
	public void setApplicationContext(ApplicationContext applicationContext) {
		this.applicationContext = applicationContext;
	}	
	
	
    public AkcioRunner createAkcioRunner(WorkflowAkcioDTO akcio) {
    	log.debug("creating AkcioRunner for akcio: " + akcio.getId());
    	String target = akcio.getAkcioTarget();
    	// Spring's getBean throws if no bean has this name or if the bean is not an AkcioRunner.
    	AkcioRunner runner = applicationContext.getBean(target, AkcioRunner.class);
    	log.debug("runner: " + runner.toString());
    	runner.init(akcio);
    	return runner;
    }

}
