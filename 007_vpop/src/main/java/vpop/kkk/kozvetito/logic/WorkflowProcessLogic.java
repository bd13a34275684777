package vpop.kkk.kozvetito.logic;

import vpop.kkk.kozvetito.dto.LongHolder;

public interface WorkflowProcessLogic
{
  /**
   * Handles the next running workflow for csatornaAzon and wfTipus, and returns a long result.
   */
  public long processNextRunningWorkflow(int csatornaAzon, String wfTipus, int majdkesobbTOD, boolean csakUjraFeldolgozunkMegAThibasokat, LongHolder _discard);


}
