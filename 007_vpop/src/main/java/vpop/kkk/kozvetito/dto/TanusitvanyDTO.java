/*
 * Holds one database row: two integer ids, the tanusitvany text, the tipus and ujjlenyomat
 * strings, five timestamps and two code strings. The object can be built empty and filled through
 * setters, or filled in one step from the current row of a JDBC ResultSet, where each date column
 * becomes a millisecond long. toString produces a log line that leaves out the tanusitvany text
 * and the ujjlenyomat.
 */
package vpop.kkk.kozvetito.dto;

import java.sql.ResultSet;
import java.sql.SQLException;

public class TanusitvanyDTO {

    private int tanusitvanyId;

    private int felhasznId;

    private String tanusitvany;

    private String tipus;

    private String ujjlenyomat;

    /**
     * All five timestamps are epoch milliseconds held as primitive longs, so they cannot be null;
     * a value the setters never touch stays 0.
     */
    private long tanEkezdTS;

    private long tanEvegeTS;

    private long tkeltTS;

    private long ekezdTS;

    private long evegeTS;

    private String usKod;

    private String lusKod;

    public TanusitvanyDTO()
    {
    }


    /**
     * Reads the ResultSet's current row by column name. The caller must position the cursor, for
     * example with next(), before calling this constructor. The ResultSet is neither advanced nor
     * closed here.
     */
    public TanusitvanyDTO(ResultSet rs)
            throws SQLException {
        tanusitvanyId = rs.getInt("azon");
        felhasznId = rs.getInt("felh_azon");
        tanusitvany = rs.getString("tanusitvany");
        tipus = rs.getString("tipus");
        ujjlenyomat = rs.getString("ujjlenyomat");
        // getDate returns null for an SQL NULL, and getTime is called on the result at once, so
        // all five date columns must be non-null or the constructor throws a NullPointerException.
        tanEkezdTS = rs.getDate("tan_ekezd").getTime();
        tanEvegeTS = rs.getDate("tan_evege").getTime();
        tkeltTS = rs.getDate("tkelt").getTime();
        ekezdTS = rs.getDate("ekezd").getTime();
        evegeTS = rs.getDate("evege").getTime();
        usKod = rs.getString("uskod");
        lusKod = rs.getString("luskod");
    }



    /**
     * Prints the timestamps as raw millisecond numbers, not as dates, and omits the tanusitvany
     * and ujjlenyomat strings.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[").append("tanusitvanyId=").append(getTanusitvanyId());
        sb.append(", felhasznId=").append(getFelhasznId());
        sb.append(", tipus=").append(getTipus());
        sb.append(", tanEkezd=").append(getTanEkezdTS());
        sb.append(", tanEvege=").append(getTanEvegeTS());
        sb.append(", tkelt=").append(getTkeltTS());
        sb.append(", ekezd=").append(getEkezdTS());
        sb.append(", evege=").append(getEvegeTS());
        sb.append(", USKod=").append(getUsKod());
        sb.append(", LUSKod=").append(getLusKod());
        sb.append("']");
        return sb.toString();
    }

    public void setTanusitvanyId(int tanusitvanyId) {
        this.tanusitvanyId = tanusitvanyId;
    }
    public int getTanusitvanyId() {
        return tanusitvanyId;
    }

    public void setFelhasznId(int felhasznId) {
        this.felhasznId = felhasznId;
    }
    public int getFelhasznId() {
        return felhasznId;
    }

    public void setTanusitvany(String tanusitvany) {
        this.tanusitvany = tanusitvany;
    }
    public String getTanusitvany() {
        return tanusitvany;
    }

    public void setTipus(String tipus) {
        this.tipus = tipus;
    }
    public String getTipus() {
        return tipus;
    }

    public void setUjjlenyomat(String ujjlenyomat) {
        this.ujjlenyomat = ujjlenyomat;
    }
    public String getUjjlenyomat() {
        return ujjlenyomat;
    }

    public void setTanEkezdTS(long tanEkezdTS) {
        this.tanEkezdTS = tanEkezdTS;
    }
    public long getTanEkezdTS() {
        return tanEkezdTS;
    }

    public void setTanEvegeTS(long tanEvegeTS) {
        this.tanEvegeTS = tanEvegeTS;
    }
    public long getTanEvegeTS() {
        return tanEvegeTS;
    }

    public void setTkeltTS(long tkeltTS) {
        this.tkeltTS = tkeltTS;
    }
    public long getTkeltTS() {
        return tkeltTS;
    }

    public void setEkezdTS(long ekezdTS) {
        this.ekezdTS = ekezdTS;
    }
    public long getEkezdTS() {
        return ekezdTS;
    }

    public void setEvegeTS(long evegeTS) {
        this.evegeTS = evegeTS;
    }
    public long getEvegeTS() {
        return evegeTS;
    }

    public void setUsKod(String usKod) {
        this.usKod = usKod;
    }
    public String getUsKod() {
        return usKod;
    }

    public void setLusKod(String lusKod) {
        this.lusKod = lusKod;
    }
    public String getLusKod() {
        return lusKod;
    }

}
