/*
 * Checks that the JAXB context from JAXBDebug.createContext can read the trusted list that TestPki
 * writes into a temporary folder. The unmarshalled root is unwrapped to a TrustStatusListType. Its
 * territory and signature value are checked, and the first service's digital identity is compared
 * byte for byte with ca.cer from the same folder.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.cert.CertificateFactory;

import javax.xml.bind.JAXBIntrospector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import eu.europa.ec.markt.tsl.jaxb.tsl.TSPServiceInformationType;
import eu.europa.ec.markt.tsl.jaxb.tsl.TrustStatusListType;
import standin.pki.TestPki;

public class JAXBDebugTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void contextReadsTheTrustedListWithItsCa() throws Exception {
        File pki = folder.getRoot();
        // The test then reads tsl/pki.ebt.test/tsl-hu.xml and ca.cer from this folder, so it
        // relies on this call writing both.
        TestPki.generate(pki, null);

        Object root = JAXBDebug.createContext(null).createUnmarshaller()
                .unmarshal(new File(pki, "tsl/pki.ebt.test/tsl-hu.xml"));
        // JAXBIntrospector.getValue unwraps a JAXBElement root and returns any other object as is,
        // so the cast holds either way.
        TrustStatusListType list = (TrustStatusListType) JAXBIntrospector.getValue(root);

        assertEquals("HU", list.getSchemeInformation().getSchemeTerritory());
        assertNotNull(list.getSignature().getSignatureValue());
        TSPServiceInformationType service = list.getTrustServiceProviderList().getTrustServiceProvider().get(0)
                .getTSPServices().getTSPService().get(0).getServiceInformation();
        try (InputStream ca = new FileInputStream(new File(pki, "ca.cer"))) {
            // getEncoded gives the certificate's encoded bytes, which are compared with the byte
            // array that the trusted list's X509Certificate element was unmarshalled into.
            assertArrayEquals(CertificateFactory.getInstance("X.509").generateCertificate(ca).getEncoded(),
                    service.getServiceDigitalIdentity().getDigitalId().get(0).getX509Certificate());
        }
    }
}
