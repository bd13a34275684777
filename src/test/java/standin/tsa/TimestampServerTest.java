package standin.tsa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;

import org.apache.commons.io.IOUtils;
import org.bouncycastle.asn1.cmp.PKIFailureInfo;
import org.bouncycastle.asn1.cmp.PKIStatus;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampRequestGenerator;
import org.bouncycastle.tsp.TimeStampResponse;
import org.bouncycastle.tsp.TimeStampToken;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.pki.TestPki;

public class TimestampServerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void answersWithATokenOverTheImprintAndNonceAndRejectsGarbage() throws Exception {
        File pki = folder.getRoot();
        TestPki.generate(pki, null);
        KeyStore tsa = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(pki, "tsa.p12"))) {
            tsa.load(in, "changeit".toCharArray());
        }
        byte[] imprint = MessageDigest.getInstance("SHA-384").digest("content".getBytes(StandardCharsets.UTF_8));
        TimeStampRequestGenerator requests = new TimeStampRequestGenerator();
        requests.setCertReq(true);
        TimeStampRequest request = requests.generate(TSPAlgorithms.SHA384, imprint, BigInteger.valueOf(4711));

        TimestampServer server = TimestampServer.start(pki, 0);
        try {
            TimeStampResponse response = new TimeStampResponse(post(server.getUrl(), request.getEncoded()));
            assertEquals(PKIStatus.GRANTED, response.getStatus());
            response.validate(request);
            TimeStampToken token = response.getTimeStampToken();
            token.validate(new JcaSimpleSignerInfoVerifierBuilder().build((X509Certificate) tsa.getCertificate("tsa")));
            assertEquals(TSPAlgorithms.SHA384, token.getTimeStampInfo().getMessageImprintAlgOID());
            assertArrayEquals(imprint, token.getTimeStampInfo().getMessageImprintDigest());
            assertEquals(BigInteger.valueOf(4711), token.getTimeStampInfo().getNonce());

            TimeStampResponse rejected = new TimeStampResponse(post(server.getUrl(), new byte[] {1, 2, 3}));
            assertEquals(PKIStatus.REJECTION, rejected.getStatus());
            assertEquals(PKIFailureInfo.badDataFormat, rejected.getFailInfo().intValue());
        } finally {
            server.stop();
        }
    }

    private static byte[] post(String url, byte[] body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/timestamp-query");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body);
        }
        assertEquals("application/timestamp-reply", connection.getContentType());
        try (InputStream in = connection.getInputStream()) {
            return IOUtils.toByteArray(in);
        }
    }
}
