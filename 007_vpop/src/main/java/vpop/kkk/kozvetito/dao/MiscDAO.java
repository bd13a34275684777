package vpop.kkk.kozvetito.dao;

import java.util.List;

import javax.sql.DataSource;

public interface MiscDAO {
    /**
     * The overload below also filters by kulsoKod and belsoKod. The final on irany has no effect
     * in an interface.
     */
    List getKonvert(DataSource ds, int tipus, int irany, long referenceDate);

    List getKonvert(DataSource ds, int tipus, final int irany, String kulsoKod, String belsoKod, long referenceDate);
}
