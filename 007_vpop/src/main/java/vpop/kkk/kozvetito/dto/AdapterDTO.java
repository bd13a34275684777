/*
 * Holds one adapter's settings and its parameters, implementing NamedItem. The parameters are kept
 * in a Hashtable keyed by each parameter's technev, so they can be looked up by that name.
 * getParameterek returns them as a fresh list.
 */
package vpop.kkk.kozvetito.dto;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class AdapterDTO implements NamedItem {
	
	private int id;
	private String csatornaTechnev;
	private String technev;
	private String nev;
	private String javaOsztaly;
	private boolean engedelyezve;
	private String transzferIrany;
	
	/**
	 * Hashtable rejects null keys and values, so adding a parameter whose technev is null throws
	 * NullPointerException.
	 */
	private Hashtable<String, AdapterParamDTO> parameterek = new Hashtable<String, AdapterParamDTO>();
	
	public String toString() {
		StringBuilder s = new StringBuilder();
		s.append("[id=").append(getId());
		s.append(", csatornaTechnev='").append(getCsatornaTechnev());
		s.append("', technev='").append(getTechnev());
		s.append("', nev='").append(getNev());
		s.append("', javaOsztaly='").append(getJavaOsztaly());
		s.append("', engedelyezve=").append(isEngedelyezve());
		s.append(", transzferIrany='").append(getTranszferIrany());
		// Appends the Hashtable's own text form, which lists every AdapterParamDTO through its
		// toString.
		s.append("', parameterek=" + parameterek.toString());
		s.append("]");
		return s.toString();
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public int getId() {
		return this.id;
	}

	public void setCsatornaTechnev(String csatornaTechnev) {
		this.csatornaTechnev = csatornaTechnev;
	}

	public String getCsatornaTechnev() {
		return csatornaTechnev;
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


	public void setJavaOsztaly(String javaOsztaly) {
		this.javaOsztaly = javaOsztaly;
	}


	public String getJavaOsztaly() {
		return javaOsztaly;
	}


	public void setEngedelyezve(boolean engedelyezve) {
		this.engedelyezve = engedelyezve;
	}


	public boolean isEngedelyezve() {
		return engedelyezve;
	}


	public void setTranszferIrany(String transzferIrany) {
		this.transzferIrany = transzferIrany;
	}


	public String getTranszferIrany() {
		return transzferIrany;
	}
	
	public AdapterParamDTO getParameter(String technev) {
		return parameterek.get(technev);
	}
	
	public void addParameter(AdapterParamDTO parameter) {
		// A second parameter with the same technev replaces the first, so at most one is kept per
		// technev.
		parameterek.put(parameter.getTechnev(), parameter);
	}
	
	public List<AdapterParamDTO> getParameterek() {
		// Returns a new list on each call, so adding to or removing from it does not change the
		// map. The order follows Hashtable iteration and is not insertion order.
		return new ArrayList<AdapterParamDTO>(parameterek.values());
	}
	
}
