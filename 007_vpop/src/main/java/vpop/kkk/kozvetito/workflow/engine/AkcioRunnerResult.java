/*
 * Immutable outcome of one action run: the outcome name, plus an optional error code, error text
 * and error detail. The Throwable constructor turns the exception into text through
 * ExceptionMessageConverter, so the detail field is only ever a String.
 */
package vpop.kkk.kozvetito.workflow.engine;

import vpop.kkk.kozvetito.utils.ExceptionMessageConverter;

public class AkcioRunnerResult {
    private String kimenetTechnev;
    private String hibaKod;
    private String hibaSzoveg;
    private String hibaException;

    public AkcioRunnerResult(String kimenetTechnev) {
        // Outcome-only results leave all three error fields null. The (String) cast selects the
        // String overload, since a bare null would be ambiguous between the two four-argument
        // constructors.
        this(kimenetTechnev,null,null,(String)null);
    }

    public AkcioRunnerResult(String kimenetTechnev, String hibaKod, String hibaSzoveg, String hibaException) {
        this.kimenetTechnev = kimenetTechnev;
        this.hibaKod = hibaKod;
        this.hibaSzoveg = hibaSzoveg;
        this.hibaException = hibaException;
    }
	
    public AkcioRunnerResult(String kimenetTechnev, String hibaKod, String hibaSzoveg, Throwable hibaException) {
        this.kimenetTechnev = kimenetTechnev;
        this.hibaKod = hibaKod;
        this.hibaSzoveg = hibaSzoveg;
        // Conversion happens at construction, so this object keeps text rather than the Throwable.
        this.hibaException = ExceptionMessageConverter.convertExceptionToString(hibaException);
    }

    public String getKimenetTechnev() {
        return kimenetTechnev;
    }

    public String getHibaKod() {
        return hibaKod;
    }

    public String getHibaSzoveg() {
        return hibaSzoveg;
    }

    public String getHibaException() {
        return hibaException;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("AkcioRunnerResult[");
        sb.append("kimenetTechnev=").append(kimenetTechnev);
        sb.append(", hibaKod=").append(hibaKod);
        sb.append(", hibaSzoveg=").append(hibaSzoveg);
        sb.append(", hibaException=").append(hibaException);
        sb.append("]");
        return sb.toString();
    }
}
