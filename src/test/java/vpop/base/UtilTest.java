/*
 * Checks that Util.getSzotarMap returns the code-to-name map of one code type, holding only codes
 * still valid. It inserts rows into etr.etr_szotar of a throwaway database and points
 * ConnectionOszto at that database before the call.
 */
package vpop.base;

import static org.junit.Assert.assertEquals;

import iop.common.ConnectionOszto;

import java.sql.Timestamp;
import java.util.TreeMap;

import org.junit.ClassRule;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import testsupport.TestDatabase;

public class UtilTest {

    @ClassRule
    public static TestDatabase db = new TestDatabase();

    @Test
    public void szotarMapHoldsTheValidCodesOfTheType() {
        JdbcTemplate jdbc = new JdbcTemplate(db.getDataSource());
        String sql = "INSERT INTO etr.etr_szotar (kodtip, kodazon, megnevezes, ekezd, evege) VALUES (?, ?, ?, ?, ?)";
        Timestamp from = Timestamp.valueOf("2000-01-01 00:00:00");
        Timestamp open = Timestamp.valueOf("2099-12-31 23:59:59");
        jdbc.update(sql, "PENZNEM", "HUF", "Forint", from, open);
        jdbc.update(sql, "PENZNEM", "EUR", "Euro", from, open);
        // DEM ended in 2001, so its row is outside its validity and must be left out.
        jdbc.update(sql, "PENZNEM", "DEM", "Marka", from, Timestamp.valueOf("2001-12-31 23:59:59"));
        // A code of another type, which the PENZNEM map must not hold.
        jdbc.update(sql, "ORSZAG", "HU", "Magyarorszag", from, open);
        // Must be set before getSzotarMap, which gets its connection through ConnectionOszto.
        ConnectionOszto.setDataSource(db.getDataSource());

        // Map equality compares entries only, so the TreeMap matches whatever map type Util
        // returns.
        TreeMap expected = new TreeMap();
        expected.put("EUR", "Euro");
        expected.put("HUF", "Forint");
        assertEquals(expected, Util.getSzotarMap("PENZNEM"));
    }
}
