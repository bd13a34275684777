/*
 * Describes one workflow action together with its outputs and parameters, each kept in a Hashtable
 * keyed by technev, so adding another entry with the same technev replaces the earlier one.
 * getAllapotByKimenetTechnev resolves an output to a state through the owning WorkflowDTO, so the
 * action must be built with the workflow constructor before that lookup is used. getParameterek
 * and getKimenetek return new list copies, in the Hashtable's iteration order.
 */
package vpop.kkk.kozvetito.dto;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.NoSuchElementException;

public class WorkflowAkcioDTO {
	public static final String TYPE_JAVA = "Java"; 
    public static final String TYPE_SP = "SP"; 

	private int id;
	private String technev;
	private String nev;
	private String akcioTipus;
	private String akcioTarget;
	
	// belső referencia
	private WorkflowDTO workflow;
    /**
     * Hashtable rejects null keys and values, so adding an output or parameter whose technev is
     * null throws NullPointerException.
     */
    private Hashtable<String, WorkflowAkcioKimenetDTO> akcioKimenetek = new Hashtable<String, WorkflowAkcioKimenetDTO>(); 
    private Hashtable<String, WorkflowAkcioParamDTO> parameterek = new Hashtable<String, WorkflowAkcioParamDTO>();
    
    public WorkflowAkcioDTO() {
        // With no workflow, getAllapotByKimenetTechnev throws NullPointerException once it finds a
        // matching output.
        this.workflow = null;
    }
    
    public WorkflowAkcioDTO(WorkflowDTO workflow) {
        this.workflow = workflow;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[id=").append(getId());
        sb.append(", technev='").append(getTechnev());
        sb.append("', nev='").append(getNev());
        sb.append("', akcioTipus='").append(getAkcioTipus());
        sb.append("', akcioTarget='").append(getAkcioTarget());
        sb.append("', kimenetek=" + akcioKimenetek.toString());
        sb.append(", parameterek=" + parameterek.toString());
        sb.append("]");
        return sb.toString();
    }

	
	public void setId(int id) {
		this.id = id;
	}
	
	public int getId() {
		return id;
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
	
	public void setAkcioTipus(String akcioTipus) {
		this.akcioTipus = akcioTipus;
	}
	
	public String getAkcioTipus() {
		return akcioTipus;
	}
	
	public void setAkcioTarget(String akcioTarget) {
		this.akcioTarget = akcioTarget;
	}
	
	public String getAkcioTarget() {
		return akcioTarget;
	}
	
	// egy akcioból több kimenet, hash indexe a kimenet technikai neve
	public void addAkcioKimenet(WorkflowAkcioKimenetDTO akcioKimenet) {
	    // A second output with the same technev overwrites the first one.
	    this.akcioKimenetek.put(akcioKimenet.getTechnev(), akcioKimenet);
	}
	
	// a kimenet technikai neve alapjan adja vissza, mi lesz az allapot az akcio lefutasakor
	public WorkflowAllapotDTO getAllapotByKimenetTechnev(String technev) {
	    WorkflowAkcioKimenetDTO kimenet = akcioKimenetek.get(technev);
	    // An unknown technev throws NoSuchElementException that names the action id and the
	    // technev; a null technev makes Hashtable.get throw NullPointerException instead.
	    if (kimenet == null) {
	        throw new NoSuchElementException("A megadott kimenet nem letezik, akcioId=" + this.id + ", kimenet technikai neve='" + technev + "'");
	    }
	    // The state lookup by allapotId is left to the workflow, and its result is returned
	    // unchanged.
	    return workflow.getAllapot(kimenet.getAllapotId());
	}

	public WorkflowDTO getWorkflow() {
		return workflow;
	}

    public WorkflowAkcioParamDTO getParameter(String technev) {
        // Returns null for a technev that was never added.
        return parameterek.get(technev);
    }
    
    public void addParameter(WorkflowAkcioParamDTO parameter) {
        parameterek.put(parameter.getTechnev(), parameter);
    }
    
    public List<WorkflowAkcioParamDTO> getParameterek() {
        // The copy can be changed without affecting the action, and its order is not fixed.
        return new ArrayList<WorkflowAkcioParamDTO>(parameterek.values());
    }
    
    public List<WorkflowAkcioKimenetDTO> getKimenetek() {
        return new ArrayList<WorkflowAkcioKimenetDTO>(akcioKimenetek.values());
    }

    public void setParameter(WorkflowAkcioParamDTO parameter) {
        // Despite its name this does not replace the whole parameter set; it adds one parameter or
        // replaces the one with the same technev.
        addParameter(parameter);
	}
	
}
