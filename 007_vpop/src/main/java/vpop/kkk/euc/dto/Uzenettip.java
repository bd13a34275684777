/*
 * A mutable data holder with ten private fields: three ints, two Strings, two booleans and three
 * Dates. They are exposed only through plain getters and setters, with is-prefixed getters for the
 * booleans, and toString renders all of them on one line for logging. Nothing validates or relates
 * the values.
 */
package vpop.kkk.euc.dto;

import java.util.Date;

public class Uzenettip {

	private int semaAzon;
	private int csatornaAzon;
	private int verzio;
	private String nev;
	/**
	 * Both boolean fields stay false until their setters are called.
	 */
	private boolean fkuldheti;
	private boolean flekerheti;
	private String ugyfelAzonTip;
	private Date tkelt;
	private Date ekezd;
	private Date evege;
	
	/**
	 * Wraps only nev and ugyfelAzonTip in single quotes, e.g. "[semaAzon=3, csatornaAzon=1,
	 * verzio=2, nev='x', fkuldheti=true, ...]". A null String still prints between the quotes as
	 * 'null', while null Dates print as a bare null.
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("[");
		sb.append("semaAzon=").append(getSemaAzon());
		 sb.append(", csatornaAzon=").append(getCsatornaAzon());
		 sb.append(", verzio=").append(getVerzio());
		 sb.append(", nev='").append(getNev());
		 sb.append("', fkuldheti=").append(isFkuldheti());
		 sb.append(", flekerheti=").append(isFlekerheti());
		 sb.append(", ugyfelAzonTip='").append(getUgyfelAzonTip());
		 sb.append("', tkelt=").append(getTkelt());
		 sb.append(", ekezd=").append(getEkezd());
		 sb.append(", evege=").append(getEvege());
		 sb.append("]");
		return sb.toString();
	}

	public void setSemaAzon( int semaAzon ) {
		this.semaAzon = semaAzon;
	}
	public int getSemaAzon() {
		return this.semaAzon;
	}

	public void setCsatornaAzon( int csatornaAzon ) {
		this.csatornaAzon = csatornaAzon;
	}
	public int getCsatornaAzon() {
		return this.csatornaAzon;
	}

	public void setVerzio( int verzio ) {
		this.verzio = verzio;
	}
	public int getVerzio() {
		return this.verzio;
	}

	public void setNev( String nev ) {
		this.nev = nev;
	}
	public String getNev() {
		return this.nev;
	}

	public void setFkuldheti( boolean fkuldheti ) {
		this.fkuldheti = fkuldheti;
	}
	public boolean isFkuldheti() {
		return this.fkuldheti;
	}

	public void setFlekerheti( boolean flekerheti ) {
		this.flekerheti = flekerheti;
	}
	public boolean isFlekerheti() {
		return this.flekerheti;
	}

	public void setUgyfelAzonTip( String ugyfelAzonTip ) {
		this.ugyfelAzonTip = ugyfelAzonTip;
	}
	public String getUgyfelAzonTip() {
		return this.ugyfelAzonTip;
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
