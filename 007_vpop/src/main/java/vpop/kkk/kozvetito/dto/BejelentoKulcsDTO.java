/*
 * Holds a key record linked to a message, with the ids of the request and response messages, the
 * request status and the raw key bytes. toString reports only the key's length, never its bytes.
 */
package vpop.kkk.kozvetito.dto;

public class BejelentoKulcsDTO {

    private long uzenetId;
    private String kulcsLekeresStatus; 
    private long kulcsLekeresUzenetId; 
    private long kulcsValaszUzenetId; 
    private byte[] kulcs;
    
    public void setKulcsLekeresStatus(String kulcsLekeresStatus) {
        this.kulcsLekeresStatus = kulcsLekeresStatus;
    }

    public String getKulcsLekeresStatus() {
        return kulcsLekeresStatus;
    }

    public void setKulcsLekeresUzenetId(long kulcsLekeresUzenetId) {
        this.kulcsLekeresUzenetId = kulcsLekeresUzenetId;
    }

    public long getKulcsLekeresUzenetId() {
        return kulcsLekeresUzenetId;
    }

    public void setKulcsValaszUzenetId(long kulcsValaszUzenetId) {
        this.kulcsValaszUzenetId = kulcsValaszUzenetId;
    }

    public long getKulcsValaszUzenetId() {
        return kulcsValaszUzenetId;
    }

    /**
     * Stores the caller's array reference as is, so later changes to that array show through
     * getKulcs.
     */
    public void setKulcs(byte[] kulcs) {
        this.kulcs = kulcs;
    }

    public byte[] getKulcs() {
        return kulcs;
    }

    public void setUzenetId(long uzenetId) {
        this.uzenetId = uzenetId;
    }

    public long getUzenetId() {
        return uzenetId;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("BejelentoKulcs[");
        sb.append("uzenetId=").append(getUzenetId());
        sb.append(", kulcsLekeresStatus=").append(getKulcsLekeresStatus());
        sb.append(", kulcsLekeresUzenetId=").append(getKulcsLekeresUzenetId());
        sb.append(", kulcsValaszUzenetId=").append(getKulcsValaszUzenetId());
        // A 16-byte key prints as kulcs hossz=16. A null key prints the fixed text nincs
        // inicializalva instead of a length.
        sb.append(", kulcs hossz=").append( (getKulcs() == null ? "nincs inicializalva" : (""+getKulcs().length)) );
        sb.append("]");
        return sb.toString();
    }
    
}
