/*
 * A mutable data holder with eight private fields: two ints, three Strings and three Dates. They
 * are reached only through plain getters and setters, plus a toString for logging, and no method
 * checks or combines the values.
 */
package vpop.kkk.euc.dto;

import java.util.Date;

public class UzletiAzonosito {

	/**
	 * id and semaAzon read back as 0 when never set.
	 */
	private int id;
	private int semaAzon;
	private String technev;
	private String nev;
	private String xpath;
	private Date tkelt;
	private Date ekezd;
	private Date evege;
	
	/**
	 * Quotes the three String fields, so a technev of a appears as technev='a' and a null one as
	 * technev='null'. Ints and Dates are appended bare.
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("[");
		sb.append("id=").append(getId());
		 sb.append(", semaAzon=").append(getSemaAzon());
		 sb.append(", technev='").append(getTechnev());
		 sb.append("', nev='").append(getNev());
		 sb.append("', xpath='").append(getXpath());
		 sb.append("', tkelt=").append(getTkelt());
		 sb.append(", ekezd=").append(getEkezd());
		 sb.append(", evege=").append(getEvege());
		 sb.append("]");
		return sb.toString();
	}

	public void setId( int id ) {
		this.id = id;
	}
	public int getId() {
		return this.id;
	}

	public void setSemaAzon( int semaAzon ) {
		this.semaAzon = semaAzon;
	}
	public int getSemaAzon() {
		return this.semaAzon;
	}

	public void setTechnev( String technev ) {
		this.technev = technev;
	}
	public String getTechnev() {
		return this.technev;
	}

	public void setNev( String nev ) {
		this.nev = nev;
	}
	public String getNev() {
		return this.nev;
	}

	public void setXpath( String xpath ) {
		this.xpath = xpath;
	}
	public String getXpath() {
		return this.xpath;
	}

	public void setTkelt( Date tkelt ) {
		this.tkelt = tkelt;
	}
	public Date getTkelt() {
		return this.tkelt;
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

}
