/*
 * One output of a workflow action: technev is its key in WorkflowAkcioDTO's output table, and
 * allapotId is passed to WorkflowDTO.getAllapot when that output is resolved. technev must be set
 * before the output is added there, because a Hashtable rejects a null key.
 */
package vpop.kkk.kozvetito.dto;

public class WorkflowAkcioKimenetDTO {
    private int akcioId;
    private String technev;
    private int allapotId;

    public WorkflowAkcioKimenetDTO() {
    }
    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[akcioId=").append(getAkcioId());
        sb.append(", technev='").append(getTechnev());
        sb.append("', allapotId=").append(getAllapotId());
        sb.append("]");
        return sb.toString();
    }


    public void setAkcioId(int akcioId) {
        this.akcioId = akcioId;
    }

    public int getAkcioId() {
        return akcioId;
    }

    public void setTechnev(String technev) {
        this.technev = technev;
    }

    public String getTechnev() {
        return technev;
    }

    public void setAllapotId(int allapotId) {
        this.allapotId = allapotId;
    }

    public int getAllapotId() {
        return allapotId;
    }

}
