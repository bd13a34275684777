/*
 * Parses a HKP event document into an HKPEvent through XmlHKPEventFeldolgozo.feldoldoz and checks
 * each field, including one long text field.
 */
package vpop.comm.egyablak.kkk.stax;

import static org.junit.Assert.assertEquals;

import org.apache.commons.io.IOUtils;
import org.junit.Test;

public class XmlHKPEventFeldolgozoTest {

    @Test
    public void readsTheFieldsOfAnEvent() throws Exception {
        String body = IOUtils.toString(getClass().getResourceAsStream("/vpop/comm/hkp-event.xml"), "UTF-8");

        HKPEvent event = new XmlHKPEventFeldolgozo().feldolgoz(body);

        assertEquals("HKP-2024-000123", event.getMessageNumber());
        assertEquals("Letoltes", event.getEvent());
        // The entity in the source is returned decoded, as a plain ampersand.
        assertEquals("A cimzett letoltotte & atvette", event.getEventDetail());
        assertEquals("2024-05-06T10:11:12+02:00", event.getEventData());
    }

    @Test
    public void keepsTheWholeTextOfALongField() throws Exception {
        StringBuilder detail = new StringBuilder();
        // 1000 repetitions of the 8-character word give 8000 characters, a text long enough that a
        // streaming parser may deliver it in several chunks. All the chunks must be joined.
        for (int i = 0; i < 1000; i++) {
            detail.append("esemeny ");
        }

        HKPEvent event = new XmlHKPEventFeldolgozo().feldolgoz("<HKPEvent><EventDetail>" + detail + "</EventDetail></HKPEvent>");

        assertEquals(detail.toString(), event.getEventDetail());
    }
}
