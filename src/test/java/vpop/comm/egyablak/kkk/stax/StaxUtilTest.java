package vpop.comm.egyablak.kkk.stax;

import static org.junit.Assert.assertEquals;

import javax.xml.namespace.QName;

import org.junit.Test;

public class StaxUtilTest {

    @Test
    public void findsTheRootElementPastTheProlog() throws Exception {
        assertEquals(new QName("http://schemas.vam.gov.hu/VPEnvelope/1.0", "VPEnvelope"),
                StaxUtil.getRootElement("<?xml version=\"1.0\"?><!-- boritek --><vp:VPEnvelope"
                        + " xmlns:vp=\"http://schemas.vam.gov.hu/VPEnvelope/1.0\"><vp:Header/></vp:VPEnvelope>"));
    }
}
