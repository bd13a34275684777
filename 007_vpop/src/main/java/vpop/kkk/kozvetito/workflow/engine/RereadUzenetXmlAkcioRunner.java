/*
 * Replaces the message's in-memory XML entry with the stored entry one position further on, then
 * clears the parsing context so later steps work on the newly loaded content. The outcome is
 * always "Siker".
 */
package vpop.kkk.kozvetito.workflow.engine;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import vpop.kkk.kozvetito.dto.UzenetDTO;
import vpop.kkk.kozvetito.dto.UzenetXmlDTO;
import vpop.kkk.kozvetito.dto.WorkflowAkcioDTO;
import vpop.kkk.kozvetito.logic.UzenetLogic;

public class RereadUzenetXmlAkcioRunner implements AkcioRunner {

	private static final Log log = LogFactory.getLog(RereadUzenetXmlAkcioRunner.class);
	
	private UzenetLogic uzenetLogic;
		
	public void init(WorkflowAkcioDTO akcio) {
	}    	
	
	public AkcioRunnerResult runAkcio(WorkflowAkcioDTO akcio, WorkflowContext workflowContext) {
		UzenetDTO uzenet = workflowContext.getUzenet();
		if (log.isDebugEnabled()) {
			log.debug("Ujraolvasott verzio: " + (uzenet.getUzenetXml().getPosition() + 1) + ", uzenetId: " + uzenet.getId());
		}	
		// The version loaded is the current position plus one, for example position 2 loads stored
		// entry 3; the debug line above reports the same number.
		UzenetXmlDTO ujUzenetXml = getUzenetLogic().getUzenetXml(uzenet.getId(), uzenet.getUzenetXml().getPosition() + 1);
		uzenet.setUzenetXml(ujUzenetXml);
		workflowContext.clearParsingContext(false);
		return new AkcioRunnerResult("Siker");
	}

	public void setUzenetLogic(UzenetLogic uzenetLogic) {
		this.uzenetLogic = uzenetLogic;
	}

	public UzenetLogic getUzenetLogic() {
		return uzenetLogic;
	}
	
}
