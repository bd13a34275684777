/*
 * Stand-in for the old EU DSS signature library (not served by any registry): the members this project calls.
 */
package eu.europa.ec.markt.dss.validation.tsp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;

import org.apache.commons.io.IOUtils;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.tsp.TSPException;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampRequestGenerator;
import org.bouncycastle.tsp.TimeStampResponse;

import eu.europa.esig.dss.enumerations.DigestAlgorithm;
import eu.europa.esig.dss.model.DSSException;
import eu.europa.esig.dss.model.TimestampBinary;

/** Asks an RFC 3161 timestamp server over HTTP; subclasses may carry the request otherwise (getTSAResponse). */
public class OnlineTSPSource implements TSPSource {

    private final String tspServer;

    public OnlineTSPSource(String tspServer) {
        this.tspServer = tspServer;
    }

    public String getTspServer() {
        return tspServer;
    }

    public TimestampBinary getTimeStampResponse(DigestAlgorithm digestAlgorithm, byte[] digest) {
        try {
            TimeStampRequestGenerator generator = new TimeStampRequestGenerator();
            generator.setCertReq(true);
            TimeStampRequest request = generator.generate(new ASN1ObjectIdentifier(digestAlgorithm.getOid()), digest,
                    new BigInteger(64, new SecureRandom()));
            TimeStampResponse response = new TimeStampResponse(getTSAResponse(request.getEncoded()));
            // checks status, imprint, nonce and that a token came back
            response.validate(request);
            if (response.getTimeStampToken() == null) {
                throw new DSSException("Timestamp refused by " + tspServer + ": " + response.getStatusString());
            }
            return new TimestampBinary(response.getTimeStampToken().getEncoded());
        } catch (IOException e) {
            throw new DSSException("Timestamp from " + tspServer + " failed: " + e.getMessage(), e);
        } catch (TSPException e) {
            throw new DSSException("Timestamp from " + tspServer + " is not valid: " + e.getMessage(), e);
        }
    }

    /** Posts the DER timestamp request to the server and returns the DER response. */
    protected byte[] getTSAResponse(byte[] requestBytes) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(tspServer).openConnection();
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/timestamp-query");
        OutputStream out = connection.getOutputStream();
        try {
            out.write(requestBytes);
        } finally {
            out.close();
        }
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("Tsp server sent http error " + connection.getResponseCode());
        }
        InputStream in = connection.getInputStream();
        try {
            return IOUtils.toByteArray(in);
        } finally {
            in.close();
        }
    }
}
