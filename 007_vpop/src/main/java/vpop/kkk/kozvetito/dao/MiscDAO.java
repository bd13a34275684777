package vpop.kkk.kozvetito.dao;

import java.util.List;

import javax.sql.DataSource;

public interface MiscDAO {
    /**
     * The overload below also filters by dokTipusAzon and dokTipusVerzio. The final on csatornaAzon has no effect
     * in an interface.
     */
    List getKonvert(DataSource ds, int semaAzon, int csatornaAzon, long refDateTS);

    List getKonvert(DataSource ds, int semaAzon, final int csatornaAzon, String dokTipusAzon, String dokTipusVerzio, long refDateTS);
}
