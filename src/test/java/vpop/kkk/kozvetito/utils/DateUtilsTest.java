/*
 * Runs DateUtils.main and checks the XSD date, time and date-time strings it logs. A log4j
 * WriterAppender is attached to the DateUtils logger to capture the output in memory, and the
 * default time zone is pinned to CET while main runs.
 */
package vpop.kkk.kozvetito.utils;

import static org.junit.Assert.assertTrue;

import java.io.StringWriter;
import java.util.TimeZone;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Test;

public class DateUtilsTest {

    @Test
    public void mainPrintsTheDatesInXsdForm() throws Exception {
        TimeZone saved = TimeZone.getDefault();
        StringWriter log = new StringWriter();
        WriterAppender appender = new WriterAppender(new SimpleLayout(), log);
        Logger.getLogger(DateUtils.class).addAppender(appender);
        try {
            // Pinning CET fixes the offsets: +01:00 for the January value and +0200 for the June
            // value, which falls in summer time.
            TimeZone.setDefault(TimeZone.getTimeZone("CET"));
            DateUtils.main(new String[0]);
        } finally {
            TimeZone.setDefault(saved);
            Logger.getLogger(DateUtils.class).removeAppender(appender);
        }
        String out = log.toString();
        // The whole captured log is the failure message, so a mismatch shows what was actually
        // printed.
        assertTrue(out, out.contains("toXsdDateTime: 2010-01-04T00:15:00+01:00"));
        assertTrue(out, out.contains("toXsdDate: 2010-01-04"));
        assertTrue(out, out.contains("toXsdTime: 00:15:00"));
        assertTrue(out, out.contains("2008-06-03T08:56:40+0200"));
    }
}
