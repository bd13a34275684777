/*
 * Collects one workflow definition: id, technev, nev, the definition XML, and its states and
 * actions in two tables keyed by their ids. addAllapot and addAkcio build the tables. getAllapot
 * and getAkcio look entries up and throw NoSuchElementException for an unknown id instead of
 * returning null. addAllapot also records the single state whose isKezdoAllapot is true.
 */
package vpop.kkk.kozvetito.dto;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Workflow konfiguracio adatai.
 */
public class WorkflowDTO {

	private int id;
	private String technev;
	private String nev;
	private String workflowDefXml;

	/**
	 * Null until a state with isKezdoAllapot true is added. getKezdoAllapot returns it as is.
	 */
	private WorkflowAllapotDTO kezdoAllapot = null;

	/**
	 * In both tables, adding an entry with an id already present replaces the earlier entry.
	 */
	private Hashtable<Integer, WorkflowAllapotDTO> allapotok = new Hashtable<Integer, WorkflowAllapotDTO>();
	private Hashtable<Integer, WorkflowAkcioDTO> akciok = new Hashtable<Integer, WorkflowAkcioDTO>();

	public String toString() {
		return toString(false);
	}

	public String toString(boolean printDefXml) {
		StringBuilder sb = new StringBuilder();
		sb.append("[id=").append(getId());
		sb.append(", technev='").append(getTechnev());
		sb.append("', nev='").append(getNev());
		sb.append("'");

		if (printDefXml) {
			sb.append(", workflowDefXml=\n").append(getWorkflowDefXml()).append("\n");
		}
		sb.append(",\nallapotok=" + allapotok.toString());
		sb.append(",\nakciok=" + akciok.toString());
		sb.append("']");
		return sb.toString();
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return this.id;
	}

	public void setTechnev(String technev) {
		this.technev = technev;
	}

	public String getTechnev() {
		return this.technev;
	}

	public void setNev(String nev) {
		this.nev = nev;
	}

	public String getNev() {
		return this.nev;
	}

	public void setWorkflowDefXml(String workflowDefXml) {
		this.workflowDefXml = workflowDefXml;
	}

	public String getWorkflowDefXml() {
		return this.workflowDefXml;
	}

	/**
	 * The state is put into the table before the check, so a rejected second start state is still
	 * stored while kezdoAllapot keeps the first one. Adding the same start state again also
	 * throws.
	 */
	public void addAllapot(WorkflowAllapotDTO allapot) {
		allapotok.put(allapot.getId(), allapot);
		if (allapot.isKezdoAllapot()) {
			if (kezdoAllapot != null) {
				throw new IllegalStateException("A workflow-nak csak egy kezdoallapota lehet! Eddigi allapot.id="
						+ kezdoAllapot.getId() + "uj allapot.id=" + allapot.getId());
			}
			kezdoAllapot = allapot;
		}
	}

	public WorkflowAllapotDTO getAllapot(int id) {
		WorkflowAllapotDTO allapot = allapotok.get(id);
		if (allapot == null) {
			throw new NoSuchElementException("Workflow allapot nem letezik, id=" + id);
		} else {
			return allapot;
		}
	}

	public void addAkcio(WorkflowAkcioDTO akcio) {
		akciok.put(akcio.getId(), akcio);
	}

	public WorkflowAkcioDTO getAkcio(int id) {
		WorkflowAkcioDTO akcio = akciok.get(id);
		if (akcio == null) {
			throw new NoSuchElementException("Workflow akcio nem letezik, id=" + id);
		} else {
			return akcio;
		}
	}

	public WorkflowAllapotDTO getKezdoAllapot() {
		return kezdoAllapot;
	}

	/**
	 * Each call returns a fresh copy in the table's iteration order, not in insertion or id order.
	 * Changing the list leaves the table untouched.
	 */
	public List<WorkflowAkcioDTO> getAkciok() {
		return new ArrayList<WorkflowAkcioDTO>(akciok.values());
	}

	public List<WorkflowAllapotDTO> getAllapotok() {
		return new ArrayList<WorkflowAllapotDTO>(allapotok.values());
	}

}
