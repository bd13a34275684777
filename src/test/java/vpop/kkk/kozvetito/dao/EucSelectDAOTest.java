/*
 * Checks that channel and schema lookups through EucSelectLogicImpl, backed by a real
 * EucSelectDAOImpl over the test database, return the row whose validity period covers the given
 * time. The test inserts two versions of channel 5 with adjacent periods, schema 9, and a shared
 * schema 10 that becomes an include of schema 9 only from 2023. It then reads them back at a 2021
 * and a 2024 instant. Times are passed as epoch milliseconds taken from Timestamp values.
 */
package vpop.kkk.kozvetito.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Timestamp;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import testsupport.TestDatabase;
import vpop.kkk.euc.dto.Sema;
import vpop.kkk.kozvetito.logic.EucSelectLogicImpl;

public class EucSelectDAOTest {

    /**
     * JUnit applies a class rule around the whole class, so every test here shares this one
     * database.
     */
    @ClassRule
    public static TestDatabase db = new TestDatabase();

    @Test
    public void findsTheChannelAndTheSchemaWithItsIncludesValidAtTheDate() {
        JdbcTemplate jdbc = new JdbcTemplate(db.getDataSource());
        String csatorna = "INSERT INTO euc.euc_csatorna (azon, verzio, nev, technev, ekezd, evege) VALUES (?, ?, ?, ?, ?, ?)";
        // Version 1 covers 2020 to 2022 and version 2 starts in 2023, so in2021 selects "Regi" and
        // in2024 selects version 2.
        jdbc.update(csatorna, 5, 1, "Regi", "ugyfelkapu", ts("2020-01-01 00:00:00"), ts("2022-12-31 23:59:59"));
        jdbc.update(csatorna, 5, 2, "Uj", "ugyfelkapu", ts("2023-01-01 00:00:00"), ts("2099-12-31 23:59:59"));
        String sema = "INSERT INTO euc.euc_sema (azon, verzio, nev, technev, filenev, xsd, ekezd) VALUES (?, ?, ?, ?, ?, ?, ?)";
        jdbc.update(sema, 9, 1, "http://pelda.hu/1.0#Bevallas", "bevallas", "bevallas.xsd", "<xs:schema/>", ts("2020-01-01 00:00:00"));
        jdbc.update(sema, 10, 1, "kozos", "kozos", "kozos.xsd", "<xs:schema id=\"k\"/>", ts("2020-01-01 00:00:00"));
        // The include link is valid from 2023-01-01, so a lookup in 2024 finds schema 10 and a
        // lookup in 2021 finds nothing.
        jdbc.update("INSERT INTO euc.euc_masod_sema (esema_azon, msema_azon, ekezd) VALUES (?, ?, ?)", 9, 10, ts("2023-01-01 00:00:00"));

        EucSelectLogicImpl logic = new EucSelectLogicImpl();
        logic.setEucSelectDAO(new EucSelectDAOImpl());
        logic.setDataSource(db.getDataSource());
        // Both instants fall at noon, well inside their periods, so the default-zone reading of
        // Timestamp.valueOf cannot shift them across a boundary.
        long in2021 = ts("2021-06-01 12:00:00").getTime();
        long in2024 = ts("2024-06-01 12:00:00").getTime();
        assertEquals("Regi", logic.selectCsatorna(5, in2021).getNev());
        assertEquals(2, logic.selectCsatorna(5, in2024).getVerzio());
        // Both versions share the technev, and either version gives the same azon 5.
        assertEquals(5, logic.getCsatornaAzonByTechnev("ugyfelkapu", in2024));

        // The schema is found by the value stored in its nev column.
        Sema found = logic.getSema(0, null, "http://pelda.hu/1.0#Bevallas", in2024);
        assertEquals(9, found.getAzon());
        assertEquals("<xs:schema/>", found.getXsd());
        List<Sema> includes = logic.selectMSema(found.getAzon(), in2024);
        assertEquals(1, includes.size());
        assertEquals("kozos.xsd", includes.get(0).getFilenev());
        assertEquals("<xs:schema id=\"k\"/>", includes.get(0).getXsd());
        assertTrue(logic.selectMSema(found.getAzon(), in2021).isEmpty());
    }

    /**
     * Timestamp.valueOf accepts only the yyyy-mm-dd hh:mm:ss[.f] form, throws
     * IllegalArgumentException otherwise, and reads the value in the JVM default time zone.
     */
    private static Timestamp ts(String s) {
        return Timestamp.valueOf(s);
    }
}
