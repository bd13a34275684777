/*
 * Mutable bean for one parameter of a workflow action. WorkflowAkcioDTO stores it keyed by
 * technev, so technev must be non-null and set before addParameter; changing technev afterwards
 * does not re-key the stored entry. ertek is kept as a String with no conversion.
 */
package vpop.kkk.kozvetito.dto;

public class WorkflowAkcioParamDTO {
    private int akcioId;
    private String technev;
    private String nev;
    private String ertek;
    private String leiras;
    
    public WorkflowAkcioParamDTO() {
    }
    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[akcioId=").append(getAkcioId());
        sb.append(", technev='").append(getTechnev());
        sb.append("', nev='").append(getNev());
        sb.append("', ertek='").append(getErtek());
        sb.append("', leiras='").append(getLeiras());
        sb.append("']");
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
