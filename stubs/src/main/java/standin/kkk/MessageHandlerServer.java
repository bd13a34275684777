/*
 * Stand-in for the tax authority's KKK message handler web service that the EBT client calls: SOAP 1.1 over HTTPS on
 * loopback (server-tls.p12 of the test PKI, client certificates checked against truststore.p12), read and written with
 * the ADB classes generated from 005_logic's MessageHandler.wsdl. It lists NAV's certificates for one channel, keeps
 * uploads and answers them with a signed ProofOfReceipt, and hands out the messages queued as folders (header
 * properties and content, enveloped by NavEnvelopes). For tests and trials.
 */
package standin.kkk;

import hu.gov.taltatia.ebt.client.sdk.model.VPEnvelopeHeader;
import hu.gov.taltatia.ebt.client.sdk.xml.envelope.VPEnveloper;
import hu.gov.taltatia.soap.kkk.messagehandler._2_0.MessageHandlerStub;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.activation.DataHandler;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.TrustManagerFactory;
import javax.xml.namespace.QName;

import org.apache.axiom.attachments.ByteArrayDataSource;
import org.apache.axiom.om.OMAbstractFactory;
import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.OMXMLBuilderFactory;
import org.apache.axiom.soap.SOAPEnvelope;
import org.apache.axiom.soap.SOAPFactory;
import org.apache.axis2.databinding.ADBBean;
import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.IOUtils;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

public class MessageHandlerServer {

    /** Status ids the client knows: the message was deleted before, the message id was uploaded before. */
    static final int MESSAGE_ALREADY_DELETED = 10506;
    static final int MESSAGE_GUID_ALREADY_EXISTS = 10507;
    /** The stand-in's own id for a request naming a channel it does not serve. */
    static final int UNKNOWN_CHANNEL = 10001;
    /** The stand-in's own id for an upload that is no VPEnvelope. */
    static final int INVALID_ENVELOPE = 10002;

    private static final String PASSWORD = "changeit";
    private static final String NAV = "NAV";

    private final HttpsServer server;
    private final String channel;
    private final File queueDir;
    private final NavEnvelopes envelopes;
    private final Map<String, String> certificates = new HashMap<String, String>();
    private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
    private final Set<String> seenFolders = new HashSet<String>();
    /** Queued envelopes by message id, in queue order, with their ReceiptRequired flag. */
    private final Map<String, byte[]> queue = new LinkedHashMap<String, byte[]>();
    private final Map<String, Boolean> receiptRequired = new HashMap<String, Boolean>();

    /** args: {@code <pkiDir> <port> <tsaUrl> <channelName> <queueDir>} */
    public static void main(String[] args) {
        if (args.length != 5) {
            System.err.println("usage: MessageHandlerServer <pkiDir> <port> <tsaUrl> <channelName> <queueDir>");
            System.exit(10);
        }
        MessageHandlerServer server = start(new File(args[0]), Integer.parseInt(args[1]), args[2], args[3],
                new File(args[4]));
        System.out.println("Message handler listening on " + server.getUrl() + ", channel " + args[3]
                + ", queue folder " + args[4]);
    }

    /**
     * Starts the server on loopback (port 0 takes any free port). Each folder that appears in queueDir
     * (VPEnvelopeHeader.properties and content.xml, as NavEnvelopes reads them) is queued for download on the
     * channel, in the order of the folder names.
     */
    public static MessageHandlerServer start(File pkiDir, int port, String tsaUrl, String channel, File queueDir) {
        try {
            return new MessageHandlerServer(pkiDir, port, tsaUrl, channel, queueDir);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot start the message handler", e);
        }
    }

    private MessageHandlerServer(File pkiDir, int port, String tsaUrl, String channel, File queueDir) throws Exception {
        this.channel = channel;
        this.queueDir = queueDir;
        this.envelopes = new NavEnvelopes(pkiDir, tsaUrl, "server-sign");
        certificates.put("SIGN", pem(pkiDir, "server-sign"));
        certificates.put("ENCR", pem(pkiDir, "server-encr"));

        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(NavEnvelopes.keystore(pkiDir, "server-tls").getKeyStore(), PASSWORD.toCharArray());
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(NavEnvelopes.keystore(pkiDir, "truststore").getKeyStore());
        final SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl) {
            @Override
            public void configure(HttpsParameters params) {
                SSLParameters parameters = ssl.getDefaultSSLParameters();
                parameters.setNeedClientAuth(true);
                params.setSSLParameters(parameters);
            }
        });
        server.createContext("/", this::handle);
        server.start();
    }

    /** The PEM text of a key's certificate chain, leaf first. */
    private static String pem(File pkiDir, String name) throws Exception {
        KeyStore store = NavEnvelopes.keystore(pkiDir, name).getKeyStore();
        StringBuilder text = new StringBuilder();
        for (Certificate certificate : store.getCertificateChain(name)) {
            text.append("-----BEGIN CERTIFICATE-----\n")
                    .append(Base64.encodeBase64String(certificate.getEncoded()).replaceAll("(.{64})", "$1\n"))
                    .append("\n-----END CERTIFICATE-----\n");
        }
        return text.toString();
    }

    public String getUrl() {
        return "https://localhost:" + server.getAddress().getPort() + "/MessageHandler";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            SOAPEnvelope request = OMXMLBuilderFactory.createSOAPModelBuilder(exchange.getRequestBody(), "UTF-8")
                    .getSOAPEnvelope();
            OMElement header = request.getHeader().getFirstElement();
            SOAPFactory factory = OMAbstractFactory.getSOAP11Factory();
            SOAPEnvelope response = factory.getDefaultEnvelope();
            ADBBean[] answer = answer(header, request.getBody().getFirstElement());
            response.getHeader().addChild(answer[0].getOMElement(qname(answer[0]), factory));
            if (answer.length > 1) {
                response.getBody().addChild(answer[1].getOMElement(qname(answer[1]), factory));
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            response.serialize(out);
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
            exchange.sendResponseHeaders(200, out.size());
            exchange.getResponseBody().write(out.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    private static QName qname(ADBBean bean) throws Exception {
        return (QName) bean.getClass().getField("MY_QNAME").get(null);
    }

    /** The response header, and the response body where the operation has one. */
    private synchronized ADBBean[] answer(OMElement header, OMElement body) throws Exception {
        String operation = header.getLocalName();
        if ("ConnectionTestRequestHeader".equals(operation)) {
            MessageHandlerStub.ConnectionTestResponseHeader answer = new MessageHandlerStub.ConnectionTestResponseHeader();
            answer.setStatus(status(0, MessageHandlerStub.StatusType.AllOK, null));
            MessageHandlerStub.ConnectionTestResponseHeaderE element = new MessageHandlerStub.ConnectionTestResponseHeaderE();
            element.setConnectionTestResponseHeader(answer);
            return new ADBBean[] {element};
        } else if ("ListCertificatesRequestHeader".equals(operation)) {
            return new ADBBean[] {listCertificates(MessageHandlerStub.ListCertificatesRequestHeaderE.Factory
                    .parse(header.getXMLStreamReader()).getListCertificatesRequestHeader())};
        } else if ("UploadRequestHeader".equals(operation)) {
            return upload(MessageHandlerStub.UploadRequestHeaderE.Factory.parse(header.getXMLStreamReader())
                    .getUploadRequestHeader(), bytes(MessageHandlerStub.MessageStream.Factory
                    .parse(body.getXMLStreamReader()).getMessageStream()));
        } else if ("DownloadRequestHeader".equals(operation)) {
            return download(MessageHandlerStub.DownloadRequestHeaderE.Factory.parse(header.getXMLStreamReader())
                    .getDownloadRequestHeader());
        } else if ("DeleteRequestHeader".equals(operation)) {
            return new ADBBean[] {delete(MessageHandlerStub.DeleteRequestHeaderE.Factory
                    .parse(header.getXMLStreamReader()).getDeleteRequestHeader())};
        }
        throw new IllegalArgumentException("Unknown operation " + operation);
    }

    private ADBBean listCertificates(MessageHandlerStub.ListCertificatesRequestHeader request) {
        MessageHandlerStub.ListCertificatesResponseHeader answer = new MessageHandlerStub.ListCertificatesResponseHeader();
        String pem = certificates.get(request.getType());
        if (!channel.equals(request.getChannelName()) || pem == null) {
            answer.setStatus(status(UNKNOWN_CHANNEL, MessageHandlerStub.StatusType.UserError,
                    "Unknown channel or certificate type: " + request.getChannelName() + " " + request.getType()));
        } else {
            answer.setStatus(status(0, MessageHandlerStub.StatusType.AllOK, null));
            MessageHandlerStub.Certificate certificate = new MessageHandlerStub.Certificate();
            certificate.setCertificate(pem);
            certificate.setIssuer(NAV);
            MessageHandlerStub.ArrayOfCertificate list = new MessageHandlerStub.ArrayOfCertificate();
            list.addCertificate(certificate);
            answer.setCertificates(list);
        }
        MessageHandlerStub.ListCertificatesResponseHeaderE element = new MessageHandlerStub.ListCertificatesResponseHeaderE();
        element.setListCertificatesResponseHeader(answer);
        return element;
    }

    /** Keeps the uploaded bytes and answers a ProofOfReceipt of them; an id uploaded before gets 10507. */
    private ADBBean[] upload(MessageHandlerStub.UploadRequestHeader request, byte[] message) throws Exception {
        MessageHandlerStub.UploadResponseHeader answer = new MessageHandlerStub.UploadResponseHeader();
        byte[] receipt = new byte[0];
        String id = request.getMessageInfo().getID();
        if (uploads.containsKey(id)) {
            answer.setStatus(status(MESSAGE_GUID_ALREADY_EXISTS, MessageHandlerStub.StatusType.MessageError,
                    "Message already uploaded: " + id));
        } else {
            VPEnvelopeHeader uploaded = null;
            try {
                uploaded = VPEnveloper.getVPEnvelopeHeader(new ByteArrayInputStream(message));
            } catch (RuntimeException e) {
                answer.setStatus(status(INVALID_ENVELOPE, MessageHandlerStub.StatusType.MessageError, e.getMessage()));
            }
            if (uploaded != null) {
                uploads.put(id, message);
                receipt = envelopes.proofOfReceipt(message, uploaded, NAV);
                answer.setStatus(status(0, MessageHandlerStub.StatusType.AllOK, null));
                answer.setProofOfReceiptInfo(info(VPEnveloper.getVPEnvelopeHeader(
                        new ByteArrayInputStream(receipt)).getMessageIDRaw(), false));
            }
        }
        MessageHandlerStub.UploadResponseHeaderE header = new MessageHandlerStub.UploadResponseHeaderE();
        header.setUploadResponseHeader(answer);
        MessageHandlerStub.ProofOfReceiptStream body = new MessageHandlerStub.ProofOfReceiptStream();
        body.setProofOfReceiptStream(stream(receipt));
        return new ADBBean[] {header, body};
    }

    /** The first queued message with its MessageInfo; an empty body and no MessageInfo when none is queued. */
    private ADBBean[] download(MessageHandlerStub.DownloadRequestHeader request) throws Exception {
        MessageHandlerStub.DownloadResponseHeader answer = new MessageHandlerStub.DownloadResponseHeader();
        byte[] message = new byte[0];
        if (!channel.equals(request.getChannelName())) {
            answer.setStatus(status(UNKNOWN_CHANNEL, MessageHandlerStub.StatusType.UserError,
                    "Unknown channel: " + request.getChannelName()));
        } else {
            answer.setStatus(status(0, MessageHandlerStub.StatusType.AllOK, null));
            readQueueFolder();
            if (!queue.isEmpty()) {
                String id = queue.keySet().iterator().next();
                message = queue.get(id);
                answer.setMessageInfo(info(id, receiptRequired.get(id)));
            }
        }
        MessageHandlerStub.DownloadResponseHeaderE header = new MessageHandlerStub.DownloadResponseHeaderE();
        header.setDownloadResponseHeader(answer);
        MessageHandlerStub.MessageStream body = new MessageHandlerStub.MessageStream();
        body.setMessageStream(stream(message));
        return new ADBBean[] {header, body};
    }

    /** Takes a downloaded message off the queue; an id that is not queued gets 10506. */
    private ADBBean delete(MessageHandlerStub.DeleteRequestHeader request) {
        MessageHandlerStub.DeleteResponseHeader answer = new MessageHandlerStub.DeleteResponseHeader();
        if (queue.remove(request.getMessageID()) == null) {
            answer.setStatus(status(MESSAGE_ALREADY_DELETED, MessageHandlerStub.StatusType.MessageError,
                    "No such message: " + request.getMessageID()));
        } else {
            answer.setStatus(status(0, MessageHandlerStub.StatusType.AllOK, null));
        }
        MessageHandlerStub.DeleteResponseHeaderE element = new MessageHandlerStub.DeleteResponseHeaderE();
        element.setDeleteResponseHeader(answer);
        return element;
    }

    /** Queues the folders that appeared in the queue folder since the last look. */
    private void readQueueFolder() {
        File[] folders = queueDir.listFiles();
        if (folders == null) {
            return;
        }
        Arrays.sort(folders);
        for (File folder : folders) {
            if (folder.isDirectory() && seenFolders.add(folder.getName())) {
                try {
                    Properties header = NavEnvelopes.readHeader(folder);
                    String id = new VPEnvelopeHeader(header).getMessageIDRaw();
                    queue.put(id, envelopes.envelope(folder));
                    receiptRequired.put(id, Boolean.valueOf(header.getProperty(NavEnvelopes.RECEIPT_REQUIRED)));
                } catch (Exception e) {
                    System.err.println("Cannot queue " + folder + ": " + e);
                }
            }
        }
    }

    private static MessageHandlerStub.Status status(int id, MessageHandlerStub.StatusType type, String message) {
        MessageHandlerStub.Status status = new MessageHandlerStub.Status();
        status.setID(id);
        status.setType(type);
        status.setMessage(message);
        return status;
    }

    private static MessageHandlerStub.MessageInfo info(String id, boolean receiptRequired) {
        MessageHandlerStub.MessageInfo info = new MessageHandlerStub.MessageInfo();
        info.setID(id);
        info.setCreatedAt(Calendar.getInstance());
        info.setReceiptRequired(receiptRequired);
        return info;
    }

    private static MessageHandlerStub.StreamBody stream(byte[] content) {
        MessageHandlerStub.StreamBody stream = new MessageHandlerStub.StreamBody();
        stream.setBase64Binary(new DataHandler(new ByteArrayDataSource(content, "application/octet-stream")));
        return stream;
    }

    private static byte[] bytes(MessageHandlerStub.StreamBody stream) throws IOException {
        InputStream in = stream.getBase64Binary().getInputStream();
        try {
            return IOUtils.toByteArray(in);
        } finally {
            in.close();
        }
    }
}
