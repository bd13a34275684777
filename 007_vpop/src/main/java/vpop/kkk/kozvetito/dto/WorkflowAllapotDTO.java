/*
 * Holds one state of a WorkflowDTO: its id, technev and nev, several boolean flags, a grafOpciok
 * string and the id of the following action. The fields are plain mutable values filled through
 * setters, and only the workflow link is fixed, by the constructor. getKovetkezoAkcio joins the
 * two types by turning kovAkcioId into a WorkflowAkcioDTO through the owning workflow's action
 * table.
 */
package vpop.kkk.kozvetito.dto;

/**
 * Workflow allapot adatait tarolja.
 */
public class WorkflowAllapotDTO {

	protected int id;
	protected String technev;
	protected String nev;
	/**
	 * Zero means there is no following action, and getKovetkezoAkcio then returns null without
	 * touching workflow.
	 */
	protected int kovAkcioId;
	protected boolean kezdoAllapot;
	protected boolean felfuggeszt;
	protected boolean varakozo;
	protected String grafOpciok;
	protected boolean riasztando;
	protected boolean reszFolyamatVege;

	/**
	 * There is no setter, so it stays null after the no-argument constructor. Such a state must
	 * keep kovAkcioId at 0, since getKovetkezoAkcio would otherwise dereference null.
	 */
	protected WorkflowDTO workflow = null;

	public WorkflowAllapotDTO() {
	}

	public WorkflowAllapotDTO(WorkflowDTO workflow) {
		this.workflow = workflow;
	}

	/**
	 * Leaves out workflow, which keeps WorkflowDTO.toString, which prints every state, from
	 * recursing back into the workflow.
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("[id=").append(getId());
		sb.append(", technev='").append(getTechnev());
		sb.append("', nev='").append(getNev());
		sb.append("', kovAkcioId=").append(getKovAkcioId());
		sb.append(", kezdoAllapot=").append(isKezdoAllapot());
		sb.append(", felfuggeszt=").append(isFelfuggeszt());
		sb.append(", varakozo=").append(isVarakozo());
		sb.append(", grafOpciok=[").append(getGrafOpciok());
		sb.append("]");
		sb.append(", riasztando=").append(isRiasztando());
		sb.append(", reszFolyamatVege=").append(isReszFolyamatVege());
		sb.append("]");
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

	public void setKovAkcioId(int kovAkcioId) {
		this.kovAkcioId = kovAkcioId;
	}

	public int getKovAkcioId() {
		return this.kovAkcioId;
	}

	public void setKezdoAllapot(boolean kezdoAllapot) {
		this.kezdoAllapot = kezdoAllapot;
	}

	public boolean isKezdoAllapot() {
		return this.kezdoAllapot;
	}

	public void setFelfuggeszt(boolean felfuggeszt) {
		this.felfuggeszt = felfuggeszt;
	}

	public boolean isFelfuggeszt() {
		return this.felfuggeszt;
	}

	public WorkflowAkcioDTO getKovetkezoAkcio() {
		// Example: kovAkcioId 5 returns workflow.getAkcio(5), which throws NoSuchElementException
		// if no action with id 5 was added to the workflow.
		if (getKovAkcioId() != 0) {
			return workflow.getAkcio(getKovAkcioId());
		} else {
			return null;
		}
	}

	public WorkflowDTO getWorkflow() {
		return this.workflow;
	}

	public void setVarakozo(boolean varakozo) {
		this.varakozo = varakozo;
	}

	public boolean isVarakozo() {
		return this.varakozo;
	}

	public void setGrafOpciok(String grafOpciok) {
		this.grafOpciok = grafOpciok;
	}

	public String getGrafOpciok() {
		return this.grafOpciok;
	}

	public void setRiasztando(boolean riasztando) {
		this.riasztando = riasztando;
	}

	public boolean isRiasztando() {
		return this.riasztando;
	}

	public void setReszFolyamatVege(boolean reszFolyamatVege) {
		this.reszFolyamatVege = reszFolyamatVege;
	}

	public boolean isReszFolyamatVege() {
		return this.reszFolyamatVege;
	}

}
