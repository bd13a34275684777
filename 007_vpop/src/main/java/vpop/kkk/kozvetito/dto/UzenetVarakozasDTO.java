/*
 * Mutable bean that links two uzenet ids, varakozoUzenetId and aktivaloUzenetId, with a record id
 * and two timestamps. Every field is a primitive that is set only through its setter, so a field
 * that was never set reads as 0.
 */
package vpop.kkk.kozvetito.dto;

public class UzenetVarakozasDTO {
	private long id;
	private long varakozoUzenetId;
	private long aktivaloUzenetId;
	/**
	 * Both TKeltTS values are plain longs with no conversion here; they hold whatever unit the
	 * caller stores, and 0 if they were never set.
	 */
	private long varakozasTKeltTS;
	private long aktivalasTKeltTS;
	
	public UzenetVarakozasDTO() {
	
	}
	
	public void setId(long id) {
		this.id = id;
	}
	
	public long getId() {
		return id;
	}
	
    public void setVarakozoUzenetId(long varakozoUzenetId) {
        this.varakozoUzenetId = varakozoUzenetId;
    }
    
    public long getVarakozoUzenetId() {
        return varakozoUzenetId;
    }
	
    public void setAktivaloUzenetId(long aktivaloUzenetId) {
        this.aktivaloUzenetId = aktivaloUzenetId;
    }
    
    public long getAktivaloUzenetId() {
        return aktivaloUzenetId;
    }   	
	
	public void setVarakozasTKeltTS(long varakozasTKeltTS) {
		this.varakozasTKeltTS = varakozasTKeltTS;
	}
	
	public long getVarakozasTKeltTS() {
		return varakozasTKeltTS;
	}
	
	public void setAktivalasTKeltTS(long aktivalasTKeltTS) {
		this.aktivalasTKeltTS = aktivalasTKeltTS;
	}
	
	public long getAktivalasTKeltTS() {
		return aktivalasTKeltTS;
	}	
}
