/*
 * Runs the client jobs of ClientExampleImpl one after another against one shared Spring context,
 * with NAME_ASCENDING letting the step prefixes fix the order. Later steps work on files that
 * earlier ones left in the EbtStandIns folders. Step 6 prepares the folder that step 7 uploads,
 * step 8 fills the queue that download reads, and step 9 processes what was downloaded. stepA
 * stops the server last, since "A" sorts after the digits. The static fields are set once in
 * startClient and the context is closed in closeClient, so a step run alone lacks its
 * predecessors' files.
 */
package hu.gov.taltatia.ebt.client.backend.logic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import hu.gov.taltatia.ebt.client.backend.BackendConstants.StatusCode;
import hu.gov.taltatia.ebt.client.sdk.logic.EbtTransfer;
import hu.gov.taltatia.ebt.client.sdk.model.VPEnvelopeHeader;
import hu.gov.taltatia.ebt.client.sdk.utils.WSUtils;
import hu.gov.taltatia.ebt.client.sdk.xml.envelope.VPEnveloper;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.core.io.ClassPathResource;

import standin.kkk.NavEnvelopes;
import testsupport.EbtStandIns;

/**
 * The eight console jobs through ClientExampleImpl as the shipped applicationContext.xml wires it (settings pointed
 * at the test's folders and stand-ins through system properties), in the order a user runs them.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ClientExampleJobsTest {

    @ClassRule
    public static EbtStandIns standIns = new EbtStandIns("EBT-TEST");

    /**
     * The text holds non-ASCII characters, so the byte comparison in step 9 also checks that the
     * UTF-8 encoding survives the whole round trip.
     */
    static final String BUSINESS = "<Notice xmlns=\"urn:ebt:test\"><Text>\u00e1rv\u00edzt\u0171r\u0151</Text></Notice>";

    /**
     * pki is the target/pki folder under the EbtStandIns directory, used only in step 9 to build a
     * badly signed envelope. queue is the folder whose numbered subfolders step 8 fills with
     * messages for download.
     */
    static File pki, queue;
    static ClassPathXmlApplicationContext context;
    static ClientExampleImpl client;

    @BeforeClass
    public static void startClient() {
        pki = new File(standIns.getDir(), "target/pki");
        queue = standIns.folder("navQueue");
        // no profile: the default wiring
        context = standIns.context("");
        client = context.getBean("clientExample", ClientExampleImpl.class);
    }

    @AfterClass
    public static void closeClient() {
        context.close();
    }

    @Test
    public void step1_connectionTest() {
        assertEquals(StatusCode.NO_ERROR, client.connectionTest());
    }

    @Test
    public void step2_downloadCertificatesWritesTheServersSignAndEncryptionChains() {
        assertEquals(StatusCode.NO_ERROR, client.downloadCertificates());
        for (String type : Arrays.asList("ENCR", "SIGN")) {
            // Each type must yield exactly one folder named EBT-TEST.ENCR.… or EBT-TEST.SIGN.….
            // Once sorted, its two files must be the server certificate (prefix 1.1) and then the
            // CA certificate (prefix 1.2).
            File[] folders = standIns.folder("certificates").listFiles((dir, name) -> name.startsWith("EBT-TEST." + type + "."));
            assertEquals(1, folders.length);
            assertEquals(Arrays.asList("1.1.server-" + type.toLowerCase() + ".cer", "1.2.EBT_Test_CA.cer"), names(folders[0]));
        }
    }

    @Test
    public void step3_encryptTest() {
        assertEquals(StatusCode.NO_ERROR, client.encryptTest());
    }

    @Test
    public void step4_signTest() {
        assertEquals(StatusCode.NO_ERROR, client.signTest());
    }

    @Test
    public void step5_unknownChannelIsAUserErrorOfDownloadAndOfTheCertificateJobs() {
        EbtTransfer transfer = context.getBean("ebtTransfer", EbtTransfer.class);
        // Clearing the certificate cache keeps the jobs below from reusing chains cached in steps
        // 2 to 4. The finally block restores the channel and clears the cache again, so later
        // steps start from the right channel.
        transfer.clearCertificateCache();
        client.setChannelName("NO-SUCH-CHANNEL");
        try {
            assertEquals(StatusCode.USER_ERROR, client.download());
            assertEquals(StatusCode.USER_ERROR, client.downloadCertificates());
            assertEquals(StatusCode.USER_ERROR, client.encryptTest());
            assertEquals(StatusCode.USER_ERROR, client.signTest());
        } finally {
            client.setChannelName("EBT-TEST");
            transfer.clearCertificateCache();
        }
    }

    @Test
    public void step6_prepareSignsAndEncryptsEachUploadFolderAndAHeaderWithoutMessageIdIsAnInternalError()
            throws Exception {
        // The sample folder gets content.xml and the header from the classpath; step 7 expects the
        // proof of receipt to relate to SAMPLE-0001.
        File sample = new File(standIns.folder("uploadPrepare"), "SAMPLE-0001");
        for (String name : Arrays.asList("content.xml", "VPEnvelopeHeader.properties")) {
            FileUtils.copyInputStreamToFile(new ClassPathResource("sample/" + name).getInputStream(), new File(sample, name));
        }
        assertEquals(StatusCode.NO_ERROR, client.prepareForUpload());
        File envelope = new File(standIns.folder("upload"), "SAMPLE-0001/Enveloped.xml");
        assertEquals("urn:ebt:sample#SampleMessage", header(envelope).getMessageType());
        assertTrue(FileUtils.readFileToString(envelope, StandardCharsets.UTF_8).contains(":EncryptedData"));
        // prepareForUpload writes processed=true into the folder's _message.properties once the
        // envelope is made.
        assertEquals("true", properties(new File(sample, "_message.properties")).getProperty("processed"));

        File noId = new File(standIns.folder("uploadPrepare"), "NO-ID");
        FileUtils.copyDirectory(sample, noId);
        // The copy would carry SAMPLE-0001's processed=true mark; deleting it leaves NO-ID as a
        // folder that has not been prepared.
        new File(noId, "_message.properties").delete();
        Properties header = properties(new File(noId, "VPEnvelopeHeader.properties"));
        header.remove("messageID");
        store(header, new File(noId, "VPEnvelopeHeader.properties"));
        assertEquals(StatusCode.INTERNAL_ERROR, client.prepareForUpload());
        // NO-ID is removed so that later steps, which list uploadPrepare and upload, do not meet
        // it again.
        FileUtils.deleteDirectory(noId);
    }

    @Test
    public void step7_uploadKeepsTheEnvelopeAndItsProofOfReceiptAndARepeatedUploadIsOnlyAWarning() throws Exception {
        // Upload sends the envelope from step 6. The same bytes must then sit in uploadFinished,
        // and exactly one proof of receipt, relating to SAMPLE-0001, must be saved under
        // downloaded.
        assertEquals(StatusCode.NO_ERROR, client.upload());
        File uploaded = new File(standIns.folder("upload"), "SAMPLE-0001/Enveloped.xml");
        assertArrayEquals(FileUtils.readFileToByteArray(uploaded),
                FileUtils.readFileToByteArray(new File(standIns.folder("uploadFinished"), "SAMPLE-0001/Enveloped.xml")));
        // downloaded is empty before this step, so one folder means one receipt.
        File[] receipts = standIns.folder("downloaded").listFiles();
        assertEquals(1, receipts.length);
        VPEnvelopeHeader receipt = header(new File(receipts[0], "Enveloped.xml"));
        assertEquals("http://schemas.taltatia.gov.hu/EBT/NAVReceipt/1.0#ProofOfReceipt", receipt.getMessageType());
        assertEquals("SAMPLE-0001", receipt.getRelatesToRaw());

        // Deleting the state file makes the folder look not yet uploaded, so the same message is
        // sent again. The method name calls the repeat only a warning: the run still ends with
        // NO_ERROR, success=true is written back, and downloaded still holds a single receipt.
        File state = new File(standIns.folder("upload"), "SAMPLE-0001/_message.properties");
        state.delete();
        assertEquals(StatusCode.NO_ERROR, client.upload());
        assertEquals("true", properties(state).getProperty("success"));
        assertEquals(1, standIns.folder("downloaded").list().length);
    }

    @Test
    public void step8_downloadSavesEachQueuedMessageAndSendsAProofOfDeliveryWhenAsked() throws Exception {
        // Four messages in queue folders 1 to 4. Only BUSINESS-1 sets receiptRequired, so it alone
        // should get a ProofOfDelivery.
        message(new File(queue, "1"), "BUSINESS-1", BUSINESS, true);
        message(new File(queue, "2"), "TEST-1", "<Test xmlns=\"http://schemas.vam.gov.hu/VPCommunicationTest/1.0\"/>", false);
        message(new File(queue, "3"), "RECEIPT-1", "<Receipt xmlns=\"http://schemas.vam.gov.hu/VPAppReceipt/1.0\"><Result>Processed</Result></Receipt>", false);
        message(new File(queue, "4"), "FAULT-1", "<Fault xmlns=\"http://schemas.vam.gov.hu/VPFault/1.0\"><Code>E1</Code></Fault>", false);
        // Each message is saved under downloaded in a folder named by its messageID, which the
        // loop checks through the envelope header.
        assertEquals(StatusCode.NO_ERROR, client.download());
        for (String id : Arrays.asList("BUSINESS-1", "TEST-1", "RECEIPT-1", "FAULT-1")) {
            assertEquals(id, header(new File(standIns.folder("downloaded"), id + "/Enveloped.xml")).getMessageIDRaw());
        }
        List<String> deliveries = new ArrayList<String>();
        // Collects the RelatesTo of every finished upload whose type ends in #ProofOfDelivery. The
        // SAMPLE-0001 envelope from step 7 has the sample type, so only deliveries count.
        for (File finished : standIns.folder("uploadFinished").listFiles()) {
            VPEnvelopeHeader header = header(new File(finished, "Enveloped.xml"));
            if (header.getMessageType().endsWith("#ProofOfDelivery")) {
                deliveries.add(header.getRelatesToRaw());
            }
        }
        assertEquals(Arrays.asList("BUSINESS-1"), deliveries);
        // all were deleted on the server: the queue is empty
        assertEquals(StatusCode.NO_ERROR, client.download());
        // Five folders: the receipt from step 7 plus the four messages, so the second download
        // added none.
        assertEquals(5, standIns.folder("downloaded").list().length);
    }

    @Test
    public void step9_processRoutesEachMessageByTypeAndAnswersABadSignatureWithAFault() throws Exception {
        // The business content must come out byte for byte as written in step 8, and the receipt,
        // fault and test messages must each leave a content.xml.
        assertEquals(StatusCode.NO_ERROR, client.processDownloaded());
        File processed = standIns.folder("downloadProcessed");
        assertArrayEquals(BUSINESS.getBytes(StandardCharsets.UTF_8),
                FileUtils.readFileToByteArray(new File(processed, "BUSINESS-1/content.xml")));
        for (String id : Arrays.asList("RECEIPT-1", "FAULT-1", "TEST-1")) {
            assertTrue(id, new File(processed, id + "/content.xml").exists());
        }
        // Exactly one reply is prepared, an application Receipt. The step 6 sample in
        // uploadPrepare is left out by its urn:ebt:sample type.
        assertEquals(Arrays.asList("http://schemas.vam.gov.hu/VPAppReceipt/1.0#Receipt"), replyTypes());
        for (File downloaded : standIns.folder("downloaded").listFiles()) {
            assertEquals(downloaded.getName(), "true",
                    properties(new File(downloaded, "_message.properties")).getProperty("success"));
        }

        // signed by a key whose certificate is not on the trusted list
        File bad = message(new File(standIns.getDir(), "bad"), "BAD-1", BUSINESS, false);
        // Signed with the untrusted-sign key from pki and written straight into downloaded, so
        // BAD-1 skips download and only processing sees it.
        FileUtils.writeByteArrayToFile(new File(standIns.folder("downloaded"), "BAD-1/Enveloped.xml"),
                new NavEnvelopes(pki, standIns.getTsaUrl(), "untrusted-sign").envelope(bad));
        // A rejected signature makes the run MESSAGE_ERROR, adds a Fault reply beside the earlier
        // Receipt, and leaves MessageException.properties in BAD-1's processed folder.
        assertEquals(StatusCode.MESSAGE_ERROR, client.processDownloaded());
        assertEquals(Arrays.asList("http://schemas.vam.gov.hu/VPAppReceipt/1.0#Receipt",
                "http://schemas.vam.gov.hu/VPFault/1.0#Fault"), replyTypes());
        assertTrue(new File(processed, "BAD-1/MessageException.properties").exists());
    }

    @Test
    public void stepA_connectionTestWithTheServerStoppedIsAnEnvironmentError() {
        // After this the class rule's server is down for the rest of the class, which is why this
        // step sorts last.
        standIns.stopServer();
        assertEquals(StatusCode.ENVIRONMENT_ERROR, client.connectionTest());
    }

    static List<String> names(File dir) {
        // File.list gives no fixed order; the fixed-size list from Arrays.asList still allows
        // sort, so the comparison in step 2 is order-independent.
        List<String> names = Arrays.asList(dir.list());
        names.sort(null);
        return names;
    }

    /** A message for NAV to send: content and header properties in a folder (of the server's queue). */
    static File message(File message, String id, String content, boolean receiptRequired) throws Exception {
        FileUtils.writeStringToFile(new File(message, "content.xml"), content, StandardCharsets.UTF_8);
        Properties header = new Properties();
        header.setProperty("messageID", id);
        header.setProperty("from", "NAV");
        header.setProperty("to", "EBT-CLIENT");
        header.setProperty("receiptRequired", String.valueOf(receiptRequired));
        store(header, new File(message, "VPEnvelopeHeader.properties"));
        return message;
    }

    /** The message types of the replies waiting in the upload-prepare folder, sorted. */
    static List<String> replyTypes() {
        // Sorted so the expected lists do not depend on the order of listFiles. Each folder in
        // uploadPrepare must hold a header with a messageType.
        List<String> types = new ArrayList<String>();
        for (File prepare : standIns.folder("uploadPrepare").listFiles()) {
            String type = properties(new File(prepare, "VPEnvelopeHeader.properties")).getProperty("messageType");
            if (!type.startsWith("urn:ebt:sample")) {
                types.add(type);
            }
        }
        types.sort(null);
        return types;
    }

    static VPEnvelopeHeader header(File envelope) throws Exception {
        // The stream is closed even when reading the header fails.
        InputStream in = new FileInputStream(envelope);
        try {
            return VPEnveloper.getVPEnvelopeHeader(in);
        } finally {
            in.close();
        }
    }

    static Properties properties(File file) {
        return WSUtils.loadProperties(file);
    }

    static void store(Properties properties, File file) throws Exception {
        // openOutputStream creates any missing parent folders; Properties.store writes ISO-8859-1
        // with escapes.
        java.io.OutputStream out = FileUtils.openOutputStream(file);
        try {
            properties.store(out, null);
        } finally {
            out.close();
        }
    }
}
