/*
 * Checks two StAX helpers: finding the root element's qualified name in a string, and parsing XML
 * dates that carry zone offsets.
 */
package vpop.comm.egyablak.kkk.stax;

import static org.junit.Assert.assertEquals;

import java.util.TimeZone;

import javax.xml.namespace.QName;

import org.junit.Test;

public class StaxUtilTest {

    @Test
    public void findsTheRootElementPastTheProlog() throws Exception {
        // The XML declaration and the comment before the root are skipped, and the prefix is
        // resolved to its namespace, so the result is compared as a QName rather than by prefix.
        assertEquals(new QName("http://schemas.vam.gov.hu/VPEnvelope/1.0", "VPEnvelope"),
                StaxUtil.getRootElement("<?xml version=\"1.0\"?><!-- boritek --><vp:VPEnvelope"
                        + " xmlns:vp=\"http://schemas.vam.gov.hu/VPEnvelope/1.0\"><vp:Header/></vp:VPEnvelope>"));
    }

    @Test
    public void readsAnXmlDateWithTheUtcMarker() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // Pinning the default zone keeps the check independent of the machine's zone. The previous
        // default is restored in finally so later tests are not affected.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Budapest"));
        try {
            // 00:30 at +02:00 and 22:30 on the previous day in UTC are the same instant, so both
            // parses must give equal dates.
            assertEquals(FormatUtil.parseXmlDate("2011-08-02T00:30:00+02:00"), FormatUtil.parseXmlDate("2011-08-01T22:30:00Z"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
