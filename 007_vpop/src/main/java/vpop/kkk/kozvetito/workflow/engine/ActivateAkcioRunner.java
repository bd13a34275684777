/*
 * Resolves the message that the current workflow message points to through its refGuid. It checks
 * that the referenced message has a waiting record whose activating message id is still 0, then
 * records the current message as that wait's activator. Lookup and state failures come back as
 * "Hiba" results carrying a code and text instead of exceptions. A NotUniqueFindException becomes
 * the engine's system-error outcome.
 */
package vpop.kkk.kozvetito.workflow.engine;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import vpop.kkk.kozvetito.dao.NotUniqueFindException;
import vpop.kkk.kozvetito.dto.HKPUzenetDTO;
import vpop.kkk.kozvetito.dto.UzenetDTO;
import vpop.kkk.kozvetito.dto.UzenetVarakozasDTO;
import vpop.kkk.kozvetito.dto.WorkflowAkcioDTO;
import vpop.kkk.kozvetito.logic.UzenetLogic;

public class ActivateAkcioRunner implements AkcioRunner {

	private static final Log log = LogFactory.getLog(ActivateAkcioRunner.class);

	private UzenetLogic uzenetLogic;

	@Override
	public void init(WorkflowAkcioDTO akcio) {
	}

	@Override
	public AkcioRunnerResult runAkcio(WorkflowAkcioDTO akcio,
			WorkflowContext workflowContext) {
		try {
			UzenetDTO uzenet = workflowContext.getUzenet();
			String refGuid = uzenet.getRefGuid();
			List origMessages = null;
			if (refGuid != null) {
				// When refGuid is null the lookup is skipped, so origMessages stays null and the
				// check below reports the empty ref_guid case.
				origMessages = getUzenetLogic().getUzenet(refGuid);
			}
			// Exactly one match is required. Zero or several matches both give a "Hiba" result,
			// and the text tells apart only a null refGuid from a lookup that did not yield a
			// single message.
			if (refGuid == null || origMessages == null
					|| origMessages.size() != 1) {
				return new AkcioRunnerResult("Hiba",
						"activatation.ref_guid",
						refGuid == null ? "ref_guid ures"
								: "Nem talalhato az uzenet ref_guid alapjan ("
										+ refGuid + ")", (String) null);
			}
			HKPUzenetDTO origUzenet = (HKPUzenetDTO) origMessages.get(0);

			UzenetVarakozasDTO varakozas = getUzenetLogic().getVarakozas(
					origUzenet.getId());
			// A missing waiting record, or one whose activating message id is already non-zero,
			// counts as not waiting. Only 0 lets activation go on, so a second activation of the
			// same wait is rejected.
			if (varakozas == null || varakozas.getAktivaloUzenetId() != 0L) {
				return new AkcioRunnerResult("Hiba",
						"activation.workflow_allapot_id", "Az uzenet (id="
								+ origUzenet.getId()
								+ ") nincs varakozo allapotban", (String) null);
			}


			getUzenetLogic().activateVarakozas(origUzenet.getId(),
					uzenet.getId());

			return new AkcioRunnerResult("Siker");

		} catch (NotUniqueFindException nufEx) {
			// The exception is handed over for conversion only when it wraps a cause. Otherwise
			// null reaches the Throwable constructor and only the message text carries the detail.
			return new AkcioRunnerResult(WorkflowEngine.RENDSZERHIBA_KIMENET,
					"hkp_event.rendszerhiba", nufEx.getMessage(),
					nufEx.getCause() != null ? nufEx : null);
		}
	}

	public void setUzenetLogic(UzenetLogic uzenetLogic) {
		this.uzenetLogic = uzenetLogic;
	}

	public UzenetLogic getUzenetLogic() {
		return uzenetLogic;
	}
}
