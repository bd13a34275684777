/*
 * Plain value holder for one adapter parameter: the owning adapter id, technev, nev, ertek and
 * leiras. toString prints each value quoted, so a null appears as 'null'.
 */
package vpop.kkk.kozvetito.dto;

public class AdapterParamDTO {
	
	private int adapterId;
	private String technev;
	private String nev;
	private String ertek;
	private String leiras;
	
	public String toString() {
		StringBuilder s = new StringBuilder();
		s.append("[adapterId=").append(getAdapterId());
		s.append(", technev='").append(getTechnev());
		s.append("', nev='").append(getNev());
		s.append("', ertek='").append(getErtek());
		s.append("', leiras='").append(getLeiras());
		s.append("']");
		return s.toString();
	}

	public void setAdapterId(int adapterId) {
		this.adapterId = adapterId;
	}

	public int getAdapterId() {
		return adapterId;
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

	public void setErtek(String ertek) {
		this.ertek = ertek;
	}

	public String getErtek() {
		return ertek;
	}

	public void setLeiras(String leiras) {
		this.leiras = leiras;
	}

	public String getLeiras() {
		return leiras;
	}

}
