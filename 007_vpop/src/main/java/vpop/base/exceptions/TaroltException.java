/*
 * An exception holding five descriptive strings about a failure and an optional wrapped throwable,
 * all readable and replaceable through accessors.
 */
package vpop.base.exceptions;

public class TaroltException extends Exception {

	private String vpid;
	private String azonosito;
	private String tipus;
	private String megjegyzes;
	private String uskod;
	/**
	 * Lehetséges beágyazott kivétel.
	 */
	protected Throwable beagyazott;
	

	
	/**
	 * No message is passed to Exception, so getMessage returns null; the text is kept only in
	 * megjegyzes.
	 */
	public TaroltException(String newVpid, String newAzonosito, String newTipus, String newMegjegyzes, String newUskod) {
        vpid = newVpid;
        azonosito = newAzonosito;
        tipus = newTipus;  
        megjegyzes = newMegjegyzes;
        uskod = newUskod;
    }  
	
	public TaroltException(String newVpid, String newAzonosito, String newTipus, Throwable newBeagyazott, String newUskod) {
		// megjegyzes takes the wrapped throwable's message, so a null newBeagyazott throws
		// NullPointerException before any field is set; the throwable is stored in beagyazott, not
		// as the standard cause.
		this(newVpid, newAzonosito, newTipus, newBeagyazott.getMessage(), newUskod);
		beagyazott = newBeagyazott;
    }

    
	public String getVpid() {
		return vpid;
	}
	
	public void setVpid(String vpid) {
		this.vpid = vpid;
	}
	
	public String getAzonosito() {
		return azonosito;
	}
	
	public void setAzonosito(String azonosito) {
		this.azonosito = azonosito;
	}

	public String getTipus() {
		return tipus;
	}

	public void setTipus(String tipus) {
		this.tipus = tipus;
	}

	public String getMegjegyzes() {
		return megjegyzes;
	}

	public void setMegjegyzes(String megjegyzes) {
		this.megjegyzes = megjegyzes;
	}

	public String getUskod() {
		return uskod;
	}
	
	public void setUskod(String uskod) {
		this.uskod = uskod;
	}
	
	public void setBeagyazott(Throwable beagyazott) {
		this.beagyazott = beagyazott;
	}

	public Throwable getBeagyazott() {
		return beagyazott;
	}

}
