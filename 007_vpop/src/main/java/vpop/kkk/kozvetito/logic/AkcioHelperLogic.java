/*
 * Contract for running two addressing actions on a message chosen by its id, each returning an
 * AkcioRunnerResult.
 */
package vpop.kkk.kozvetito.logic;

import vpop.kkk.kozvetito.workflow.engine.AkcioRunnerResult;

public interface AkcioHelperLogic
{
  public AkcioRunnerResult executeAddressingValidationAkcio(long uzenetId, String onBehalfOf);

  public AkcioRunnerResult executeAddressingUsingToFieldAkcio(long uzenetId, String sentTo);

}
