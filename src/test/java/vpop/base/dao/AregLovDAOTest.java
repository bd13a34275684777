package vpop.base.dao;

import static org.junit.Assert.assertEquals;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import testsupport.TestDatabase;
import vpop.base.SearchResult;
import vpop.base.logic.AregLovLogicImpl;
import vpop.kkk.kozv.lov.KozvLovController;

public class AregLovDAOTest {

    @ClassRule
    public static TestDatabase db = new TestDatabase();

    private static final AregLovLogicImpl logic = new AregLovLogicImpl();

    /** A list of countries from the code table. */
    public static class OrszagLov extends KozvLovController {
        public String[] getSzurendoOszlopok() {
            return new String[] { "kodazon", "megnevezes" };
        }

        public String getSqlPrefix() {
            return "SELECT kodazon, megnevezes FROM etr_szotar";
        }

        public String getSqlWhereClause() {
            return "kodtip = 'ORSZAG'";
        }

        public String getRendezoOszlop() {
            return "kodazon";
        }

        public String[] getVisszairandoOszlopokSqlNeve() {
            return getSzurendoOszlopok();
        }

        public List getVisszairandoOszlopokFormNeve() {
            return Arrays.asList("orszagKod", "orszagNev");
        }
    }

    @BeforeClass
    public static void countries() {
        JdbcTemplate jdbc = new JdbcTemplate(db.getDataSource());
        for (int i = 1; i <= 30; i++) {
            jdbc.update("INSERT INTO etr.etr_szotar (kodtip, kodazon, megnevezes, ekezd) VALUES (?, ?, ?, ?)",
                    "ORSZAG", String.format("K%02d", i), "Orszag " + i, Timestamp.valueOf("2000-01-01 00:00:00"));
        }
        logic.setAregLovDAO(new AregLovDAOImpl());
        logic.setDataSource(db.getDataSource());
    }

    @Test
    public void pagesThroughTheList() {
        SearchResult result = search(Collections.emptyMap(), 25, "", "");
        assertEquals(30, result.getAll());
        assertEquals(5, result.getCount());
        Map first = (Map) result.getColl().iterator().next();
        assertEquals("K26", first.get("kodazon"));
        assertEquals("26", first.get("rnum"));
    }

    @Test
    public void filtersWithTheValuesAsParameters() {
        Map filters = new HashMap();
        filters.put("megnevezes", "orszag 1%");
        SearchResult result = search(filters, 0, "", "orszag 1%");
        assertEquals(11, result.getAll());
        assertEquals(11, result.getCount());
    }

    private static SearchResult search(Map filters, int start, String p1, String p2) {
        Map sql = new OrszagLov().osszeallitSql(filters, null, start, start + 25);
        SearchResult result = new SearchResult(start, 0, 0);
        logic.keres(result, (String) sql.get("selCursor"), (String) sql.get("selCount"), Arrays.asList(p1, p2, "", ""));
        return result;
    }
}
