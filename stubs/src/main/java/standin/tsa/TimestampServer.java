/*
 * Stand-in for the RFC 3161 timestamp authority of the real deployment: answers timestamp queries POSTed to /tsa over
 * plain HTTP on loopback, signing with the key in tsa.p12 of the test PKI (standin.pki.TestPki). For tests and trials.
 */
package standin.tsa;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.io.IOUtils;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.cmp.PKIFailureInfo;
import org.bouncycastle.asn1.cmp.PKIStatus;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TSPException;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampResponseGenerator;
import org.bouncycastle.tsp.TimeStampTokenGenerator;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Loads the key, certificate and chain stored under alias tsa in tsa.p12, then builds a generator
 * that signs tokens with SHA256withRSA, adds the chain to each token, and accepts only the SHA-1
 * and SHA-2 digests listed in the constructor. The constructor also starts listening, so start
 * returns a running server. Each POST to /tsa passes through handle to answer, which parses the
 * query and gives a rejection if it can't be read. Token serials begin at the start-up time in
 * milliseconds and rise by one for each parsed request.
 */
public class TimestampServer {

    private static final char[] PASSWORD = "changeit".toCharArray();
    private static final String ALIAS = "tsa";
    /** The ETSI baseline time-stamp policy, used when a request names none. */
    private static final ASN1ObjectIdentifier POLICY = new ASN1ObjectIdentifier("0.4.0.2023.1.1");

    private final HttpServer server;
    private final TimeStampResponseGenerator generator;
    private final AtomicLong serial = new AtomicLong(System.currentTimeMillis());

    /** args: {@code <pkiDir> <port>} */
    public static void main(String[] args) {
        if (args.length != 2) {
            System.err.println("usage: TimestampServer <pkiDir> <port>");
            System.exit(10);
        }
        TimestampServer server = start(new File(args[0]), Integer.parseInt(args[1]));
        System.out.println("Timestamp server listening on " + server.getUrl());
    }

    /** Starts the server on loopback; port 0 takes any free port. */
    public static TimestampServer start(File pkiDir, int port) {
        try {
            return new TimestampServer(pkiDir, port);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot start the timestamp server", e);
        }
    }

    private TimestampServer(File pkiDir, int port) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(pkiDir, "tsa.p12"))) {
            store.load(in, PASSWORD);
        }
        X509Certificate cert = (X509Certificate) store.getCertificate(ALIAS);
        TimeStampTokenGenerator tokens = new TimeStampTokenGenerator(
                new JcaSimpleSignerInfoGeneratorBuilder().build("SHA256withRSA",
                        (PrivateKey) store.getKey(ALIAS, PASSWORD), cert),
                new JcaDigestCalculatorProviderBuilder().build()
                        .get(new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256)), POLICY);
        tokens.addCertificates(new JcaCertStore(Arrays.asList(store.getCertificateChain(ALIAS))));
        Set<ASN1ObjectIdentifier> digests = new HashSet<ASN1ObjectIdentifier>(Arrays.asList(TSPAlgorithms.SHA1,
                TSPAlgorithms.SHA224, TSPAlgorithms.SHA256, TSPAlgorithms.SHA384, TSPAlgorithms.SHA512));
        generator = new TimeStampResponseGenerator(tokens, digests);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/tsa", this::handle);
        server.start();
    }

    public String getUrl() {
        return "http://localhost:" + server.getAddress().getPort() + "/tsa";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(405, -1);
                return;
            }
            byte[] reply = answer(IOUtils.toByteArray(exchange.getRequestBody()));
            exchange.getResponseHeaders().set("Content-Type", "application/timestamp-reply");
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
        } finally {
            exchange.close();
        }
    }

    /** A granted response, or a rejection for a query that can't be read or names an unknown digest. */
    private byte[] answer(byte[] query) throws IOException {
        try {
            TimeStampRequest request;
            try {
                request = new TimeStampRequest(query);
            } catch (IOException e) {
                return generator.generateFailResponse(PKIStatus.REJECTION, PKIFailureInfo.badDataFormat,
                        "Unreadable timestamp request").getEncoded();
            }
            return generator.generate(request, BigInteger.valueOf(serial.incrementAndGet()), new Date()).getEncoded();
        } catch (TSPException e) {
            throw new IOException("Cannot answer the timestamp request", e);
        }
    }
}
