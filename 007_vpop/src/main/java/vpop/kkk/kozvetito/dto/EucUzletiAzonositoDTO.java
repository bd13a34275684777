/*
 * Immutable-free value holder for one business identifier definition tied to a schema id. It
 * stores technev, nev, an xpath string and three dates. The only constructor fills all eight
 * fields, and setters allow each to be changed afterwards.
 */
package vpop.kkk.kozvetito.dto;

import java.util.Date;

public class EucUzletiAzonositoDTO {
	
	private int id;
	private int esemaAzon;
	private String technev;
	private String nev;
	private String xpath;
	private Date tkelt;
	private Date ekezd;
	private Date evege;
	
	/**
	 * Being the sole constructor, it means every instance must be created with all eight values.
	 * The Date arguments are kept by reference, so if the caller changes them later the changes
	 * show up here.
	 */
	public EucUzletiAzonositoDTO(int id,
								int esemaAzon,
								String technev,
								String nev,
								String xpath,
								Date tkelt,
								Date ekezd,
								Date evege) {
		this.id = id;
		this.esemaAzon = esemaAzon;
		this.technev = technev;
		this.nev = nev;
		this.xpath = xpath;
		this.tkelt = tkelt;
		this.ekezd = ekezd;
		this.evege = evege;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public void setEsemaAzon(int esemaAzon) {
		this.esemaAzon = esemaAzon;
	}

	public int getEsemaAzon() {
		return esemaAzon;
	}

	public void setTechnev(String technev) {
		this.technev = technev;
	}

	public String getTechnev() {
		return technev;
	}

	public void setNev(String nev) {
		this.nev = nev;
	}

	public String getNev() {
		return nev;
	}

	public void setXpath(String xpath) {
		this.xpath = xpath;
	}

	public String getXpath() {
		return xpath;
	}

	public void setTkelt(Date tkelt) {
		this.tkelt = tkelt;
	}

	public Date getTkelt() {
		return tkelt;
	}

	public void setEkezd(Date ekezd) {
		this.ekezd = ekezd;
	}

	public Date getEkezd() {
		return ekezd;
	}

	public void setEvege(Date evege) {
		this.evege = evege;
	}

	public Date getEvege() {
		return evege;
	}
	
}
