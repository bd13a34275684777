/*
 * Fills the kepviseltUgyfel and valaszCimzett fields of the current message from the "OnBehalfOf"
 * and "ReplyTo" headers where those fields are empty, and saves the message once if either
 * changed. It then passes the message id and the effective on-behalf-of value to AkcioHelperLogic
 * and returns that helper's result.
 */
package vpop.kkk.kozvetito.workflow.engine;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import vpop.kkk.kozvetito.dto.WorkflowAkcioDTO;
import vpop.kkk.kozvetito.logic.AkcioHelperLogic;
import vpop.kkk.kozvetito.logic.UzenetLogic;
import vpop.kkk.kozvetito.xml.ParsingContext;

public class AddressingValidationAkcioRunner implements AkcioRunner {

	private static final Log log = LogFactory.getLog(AddressingValidationAkcioRunner.class);


	private AkcioHelperLogic akcioHelperLogic;
    private UzenetLogic uzenetLogic;

	public void init(WorkflowAkcioDTO akcio) {
	}

    public AkcioRunnerResult runAkcio(WorkflowAkcioDTO akcio, WorkflowContext workflowContext) {
	
		ParsingContext pcontext = workflowContext.getParsingContext();
		
		boolean changed = false;
		
		String onBehalfOf = (String)pcontext.getHeaderMap().get("OnBehalfOf"); 
		// Header values fill only unset fields; a value already stored on the message wins over
		// the header.
		if (onBehalfOf != null && workflowContext.getUzenet().getKepviseltUgyfel() == null) {
			workflowContext.getUzenet().setKepviseltUgyfel(onBehalfOf);
			changed = true;
		}
	
		String replyTo = (String)pcontext.getHeaderMap().get("ReplyTo"); 
		if (replyTo != null && workflowContext.getUzenet().getValaszCimzett() == null) {
			workflowContext.getUzenet().setValaszCimzett(replyTo);
			changed = true;
		}

		// One update covers both fields, so a message carrying both headers is written once.
		if (changed)
			getUzenetLogic().updateUzenet(workflowContext.getUzenet());

		// Without the header, the stored kepviseltUgyfel is validated instead; with neither, null
		// is passed. For example, no OnBehalfOf header and a stored "X" validates "X". If both
		// exist and differ, the header value is validated.
		if (onBehalfOf == null && workflowContext.getUzenet().getKepviseltUgyfel() != null) {
	    	onBehalfOf = workflowContext.getUzenet().getKepviseltUgyfel();
		}
		
		return getAkcioHelperLogic().executeAddressingValidationAkcio(
    			workflowContext.getUzenet().getId(), onBehalfOf);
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
