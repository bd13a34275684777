/*
 * Value object that links an uzenetId and an uzletiAzonId to a string ertek, along with its own
 * id. All four fields are assigned only in the constructor and have no setters, so an instance
 * cannot change after it is built.
 */
package vpop.kkk.kozvetito.dto;

public class UzenetUzletiAzonositoDTO {
    private long id;
    private long uzenetId;
    private int uzletiAzonId;
    private String ertek;
    
    public UzenetUzletiAzonositoDTO(long id, long uzenetId, int uzletiAzonId, String ertek) {
        this.id = id;
        this.uzenetId = uzenetId;
        this.uzletiAzonId = uzletiAzonId;
        this.ertek = ertek;
    }
    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[id=").append(getId());
        sb.append(", uzenetId=").append(getUzenetId());
        sb.append(", uzletiAzonId=").append(getUzletiAzonId());
        sb.append(", ertek='").append(getErtek());
        sb.append("']");
        return sb.toString();
    
    }

    public long getUzenetId() {
        return uzenetId;
    }

    public long getId() {
        return id;
    }

    public int getUzletiAzonId() {
        return uzletiAzonId;
    }

    public String getErtek() {
        return ertek;
    }
    
}
