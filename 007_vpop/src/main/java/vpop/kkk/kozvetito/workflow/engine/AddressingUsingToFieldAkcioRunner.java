/*
 * Copies the "To" header of the parsed message into the message's cimzett field when that field is
 * still unset, and saves the message only if it changed. It then delegates the addressing step to
 * AkcioHelperLogic with the message id and the header value, and returns that call's result
 * unchanged.
 */
package vpop.kkk.kozvetito.workflow.engine;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import vpop.kkk.kozvetito.dto.WorkflowAkcioDTO;
import vpop.kkk.kozvetito.logic.AkcioHelperLogic;
import vpop.kkk.kozvetito.logic.UzenetLogic;
import vpop.kkk.kozvetito.xml.ParsingContext;

public class AddressingUsingToFieldAkcioRunner implements AkcioRunner {

	private static final Log log = LogFactory.getLog(AddressingUsingToFieldAkcioRunner.class);

	private AkcioHelperLogic akcioHelperLogic;
	private UzenetLogic uzenetLogic;

	public void init(WorkflowAkcioDTO akcio) {
	}

    public AkcioRunnerResult runAkcio(WorkflowAkcioDTO akcio, WorkflowContext workflowContext) {
		
		ParsingContext pcontext = workflowContext.getParsingContext();
		
		boolean changed = false;
		
		String sentTo = (String)pcontext.getHeaderMap().get("To"); 
		// An existing cimzett is never overwritten; a header value only fills an empty field.
		if (sentTo != null && workflowContext.getUzenet().getCimzett() == null) {
			workflowContext.getUzenet().setCimzett(sentTo);
			changed = true;
		}
	
		// updateUzenet runs only when a field was filled, so unchanged messages cause no write.
		if (changed)
			getUzenetLogic().updateUzenet(workflowContext.getUzenet());
		
		if (log.isDebugEnabled())
			log.debug("UzenetId: "+workflowContext.getUzenet().getId()+", sentTo: '"+sentTo+"', changed: "+changed);
		
		// The raw header value is passed, so the helper may get null even when the message already
		// had a cimzett stored.
		return getAkcioHelperLogic().executeAddressingUsingToFieldAkcio(
				workflowContext.getUzenet().getId(),
				sentTo);
	}

	public void setAkcioHelperLogic(AkcioHelperLogic akcioHelperLogic) {
		this.akcioHelperLogic = akcioHelperLogic;
	}

	public AkcioHelperLogic getAkcioHelperLogic() {
		return akcioHelperLogic;
	}

	public void setUzenetLogic(UzenetLogic uzenetLogic) {
		this.uzenetLogic = uzenetLogic;
	}

	public UzenetLogic getUzenetLogic() {
		return uzenetLogic;
	}
}
