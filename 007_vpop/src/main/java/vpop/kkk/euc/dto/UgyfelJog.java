/*
 * A mutable data holder with eleven private fields: four ints, two Strings and five Dates. Each
 * field is read and written only through its plain getter and setter, and toString lists every
 * field for logging. No method validates a value or links one field to another.
 */
package vpop.kkk.euc.dto;

import java.util.Date;

public class UgyfelJog {

	/**
	 * Unset int fields read back as 0 and unset String or Date fields as null, so a stored 0
	 * cannot be told apart from a value never set.
	 */
	private int azon;
	private int verzio;
	private int ugyfelAzon;
	private int csatornaAzon;
	private String uskod;
	private Date tkelt;
	private String luskod;
	private Date lkelt;
	private Date ekezd;
	private Date evege;
	private Date revege;
	
	/**
	 * Builds "[azon=1, verzio=2, ..., revege=null]" in declaration order. String values are not
	 * quoted here, and null fields print as the text "null" because StringBuilder appends that for
	 * a null reference.
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("[");
		sb.append("azon=").append(getAzon());
		 sb.append(", verzio=").append(getVerzio());
		 sb.append(", ugyfelAzon=").append(getUgyfelAzon());
		 sb.append(", csatornaAzon=").append(getCsatornaAzon());
		 sb.append(", uskod=").append(getUskod());
		 sb.append(", tkelt=").append(getTkelt());
		 sb.append(", luskod=").append(getLuskod());
		 sb.append(", lkelt=").append(getLkelt());
		 sb.append(", ekezd=").append(getEkezd());
		 sb.append(", evege=").append(getEvege());
		 sb.append(", revege=").append(getRevege());
		 sb.append("]");
		return sb.toString();
	}

	public void setAzon( int azon ) {
		this.azon = azon;
	}
	public int getAzon() {
		return this.azon;
	}

	public void setVerzio( int verzio ) {
		this.verzio = verzio;
	}
	public int getVerzio() {
		return this.verzio;
	}

	public void setUgyfelAzon( int ugyfelAzon ) {
		this.ugyfelAzon = ugyfelAzon;
	}
	public int getUgyfelAzon() {
		return this.ugyfelAzon;
	}

	public void setCsatornaAzon( int csatornaAzon ) {
		this.csatornaAzon = csatornaAzon;
	}
	public int getCsatornaAzon() {
		return this.csatornaAzon;
	}

	public void setUskod( String uskod ) {
		this.uskod = uskod;
	}
	public String getUskod() {
		return this.uskod;
	}

	public void setTkelt( Date tkelt ) {
		this.tkelt = tkelt;
	}
	public Date getTkelt() {
		return this.tkelt;
	}

	public void setLuskod( String luskod ) {
		this.luskod = luskod;
	}
	public String getLuskod() {
		return this.luskod;
	}

	public void setLkelt( Date lkelt ) {
		this.lkelt = lkelt;
	}
	public Date getLkelt() {
		return this.lkelt;
	}

	public void setEkezd( Date ekezd ) {
		this.ekezd = ekezd;
	}
	public Date getEkezd() {
		return this.ekezd;
	}

	public void setEvege( Date evege ) {
		this.evege = evege;
	}
	public Date getEvege() {
		return this.evege;
	}

	public void setRevege( Date revege ) {
		this.revege = revege;
	}
	public Date getRevege() {
		return this.revege;
	}

}
