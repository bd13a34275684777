/*
 * Records one state entry for a message: the message id, a creation timestamp, action and state
 * ids, and an optional error code, error text and exception text. All values are fixed in the
 * constructor and exposed only through getters; the class has no setters.
 */
package vpop.kkk.kozvetito.dto;

import java.util.Date;

public class UzenetAllapotDTO {

    private long uzenetId;
    private long tkeltTS;
    private int akcioId;
    private int allapotId;
    private String hibakod;
    private String hibaSzoveg;
    private String hibaException;

    public UzenetAllapotDTO(long uzenetId, long tkeltTS, int akcioId, int allapotId, String hibakod, String hibaSzoveg, String hibaException) {
        this.uzenetId = uzenetId;
        this.tkeltTS = tkeltTS;
        this.akcioId = akcioId;
        this.allapotId = allapotId;
        this.hibakod = hibakod;
        this.hibaSzoveg = hibaSzoveg;
        this.hibaException = hibaException;
    }

    /**
     * The error strings are wrapped in quotes, so an empty code shows as '' while a null code
     * shows as 'null'.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[").append("uzenetId=").append(getUzenetId());
        sb.append(", tkeltTS=").append(timestampToString(getTkeltTS()));
        sb.append(", akcioId=").append(getAkcioId());
        sb.append(", allapotId=").append(getAllapotId());
        sb.append(", hibakod='").append(getHibakod());
        sb.append("', hibaSzoveg='").append(getHibaSzoveg());
        sb.append("', hibaException='").append(getHibaException());
        sb.append("']");
        return sb.toString();
    }

    public long getUzenetId() {
        return uzenetId;
    }

    public int getAkcioId() {
        return akcioId;
    }

    public int getAllapotId() {
        return allapotId;
    }

    public String getHibakod() {
        return hibakod;
    }

    public String getHibaSzoveg() {
        return hibaSzoveg;
    }

    public String getHibaException() {
        return hibaException;
    }

    /**
     * Returns null for any ts of 0 or below, so toString prints tkeltTS=null instead of the epoch
     * date; positive values are formatted with Date.toString in the default time zone.
     */
    protected String timestampToString(long ts) {
        String tsStr = null;
        if (ts > 0) {
            tsStr = new Date(ts).toString();
        }
        return tsStr;
    }

    public long getTkeltTS() {
        return tkeltTS;
    }
}
