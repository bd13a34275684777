/*
 * An exception that carries a message code with an optional parameter map, or a wrapped throwable,
 * and prints itself as code, parameters and stack trace.
 */
package vpop.base.exceptions;

import java.util.Map;

public class AruregException extends Exception {

	// Hibaüzenet azonosító.
	protected String hibaKod;
	
	// Hibaüzenet paraméterei.
	protected Map parameterek;
	
	// Lehetséges beágyazott kivétel.
	protected Throwable beagyazott;

	/**
	 * Konstruktor.
	 * 
	 * @param newHibaKod hibüzenet azonosító
	 */
	public AruregException(String newHibaKod) {
        hibaKod = newHibaKod;
    }

	/**
	 * Konstruktor.
	 *  
	 * @param newHibaKod hibaüzenet azonosító
	 * @param newParameterek paraméterek
	 */
	public AruregException(String newHibaKod, Map newParameterek) {
        hibaKod = newHibaKod;
        parameterek = newParameterek;
    }
	
	/**
	 * Kivétel beágyazása.
	 * 
	 * @param newBeagyazott a beágyazott kivétel
	 */
	public AruregException(Throwable newBeagyazott){
		// Only beagyazott is set here: hibaKod stays null and the standard cause and message are
		// not set, so getCause returns null.
		beagyazott = newBeagyazott;
	}
       
    public String getHibaKod() {
		return hibaKod;
	}

	public void setHibaKod(String newHibaKod) {
		hibaKod = newHibaKod;
	}

	public Map getParameterek() {
		return parameterek;
	}

	public void setParameterek(Map newParameterek) {
		parameterek = newParameterek;
	}
	
	/**
	 * Example: hibaKod "E1" with parameters {a=1} gives "E1({a=1})" followed by one stack frame
	 * per line; a null hibaKod prints as "null", and beagyazott is not included.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(hibaKod);
		
		if (parameterek != null) {
			sb.append("(");
			sb.append(parameterek);
			sb.append(")");
		}
		sb.append("\n");
		StackTraceElement ste[] = this.getStackTrace();
		for(int i=0; i<ste.length; i++) {
			sb.append(ste[i].toString());
			sb.append("\n");
		}
		return sb.toString();
	}

	public void setBeagyazott(Throwable beagyazott) {
		this.beagyazott = beagyazott;
	}

	public Throwable getBeagyazott() {
		return beagyazott;
	}
}
