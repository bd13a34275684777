/*
 * Exception that carries a whole AkcioRunnerResult and uses its hibaSzoveg as the message.
 */
package vpop.kkk.kozvetito.workflow.engine;

import vpop.kkk.kozvetito.KozvetitoException;

public class AkcioRunnerException extends KozvetitoException {

    private AkcioRunnerResult akcioRunnerResult;

    public AkcioRunnerException(AkcioRunnerResult akcioRunnerResult) {
        // A null result throws NullPointerException here, before the field is set.
        super(akcioRunnerResult.getHibaSzoveg());
        this.akcioRunnerResult = akcioRunnerResult;
    }

    public AkcioRunnerResult getAkcioRunnerResult() {
        return akcioRunnerResult;
    }
}
