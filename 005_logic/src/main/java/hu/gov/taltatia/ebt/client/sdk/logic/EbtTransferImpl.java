/*
 * Moves enveloped messages between the client and the server, and runs the signing, encryption,
 * hashing and validation that each direction needs. Each public operation first sets this thread's
 * working folder in localTmpPath, under tmpDirPath and named by a message id, then empties it. The
 * private helpers read and write fixed file names in that folder, so they only work once a public
 * operation has set it. Received messages go download, then processDownloaded, which dispatches on
 * message type. Outgoing messages go prepareForUpload, then upload. Signing and encryption
 * certificates are cached per thread, and afterPropertiesSet must run before any operation.
 */
package hu.gov.taltatia.ebt.client.sdk.logic;

import eu.europa.ec.markt.dss.signature.Document;

import hu.gov.taltatia.ebt.client.sdk.ApplicationVersion;
import hu.gov.taltatia.ebt.client.sdk.SdkConstants;
import hu.gov.taltatia.ebt.client.sdk.exception.SdkEnvironmentException;
import hu.gov.taltatia.ebt.client.sdk.exception.SdkInternalException;
import hu.gov.taltatia.ebt.client.sdk.exception.SdkMessageException;
import hu.gov.taltatia.ebt.client.sdk.exception.SdkUserException;
import hu.gov.taltatia.ebt.client.sdk.exception.base.BaseException;
import hu.gov.taltatia.ebt.client.sdk.exception.base.MessageException;
import hu.gov.taltatia.ebt.client.sdk.model.Attachment;
import hu.gov.taltatia.ebt.client.sdk.model.BusinessDataContainer;
import hu.gov.taltatia.ebt.client.sdk.model.CertificateCache;
import hu.gov.taltatia.ebt.client.sdk.model.DownloadResponse;
import hu.gov.taltatia.ebt.client.sdk.model.EnvelopeContainer;
import hu.gov.taltatia.ebt.client.sdk.model.UploadResponse;
import hu.gov.taltatia.ebt.client.sdk.model.VPEnvelopeHeader;
import hu.gov.taltatia.ebt.client.sdk.model.ZipBackedMultiDocument;
import hu.gov.taltatia.ebt.client.sdk.model.xml.app.Detail;
import hu.gov.taltatia.ebt.client.sdk.model.xml.app.ObjectFactory;
import hu.gov.taltatia.ebt.client.sdk.model.xml.app.Receipt;
import hu.gov.taltatia.ebt.client.sdk.model.xml.fault.Fault;
import hu.gov.taltatia.ebt.client.sdk.model.xml.fault.Subcode;
import hu.gov.taltatia.ebt.client.sdk.model.xml.nav.ProofOfDeliveryType;
import hu.gov.taltatia.ebt.client.sdk.model.xml.nav.ProofOfReceiptType;
import hu.gov.taltatia.ebt.client.sdk.model.xml.nav.RelatedMessageHashType;
import hu.gov.taltatia.ebt.client.sdk.utils.DateUtils;
import hu.gov.taltatia.ebt.client.sdk.utils.XmlUtils;
import hu.gov.taltatia.ebt.client.sdk.xml.envelope.VPEnveloper;
import hu.gov.taltatia.ebt.dss.SingleDocument;
import hu.gov.taltatia.ebt.logic.BinaryDataLogic;
import hu.gov.taltatia.ebt.logic.DecrypterLogic;
import hu.gov.taltatia.ebt.logic.EncrypterLogic;
import hu.gov.taltatia.ebt.logic.HashLogic;
import hu.gov.taltatia.ebt.logic.SignerLogic;
import hu.gov.taltatia.ebt.logic.ValidationLogic;
import hu.gov.taltatia.ebt.logic.ValidationResult;
import hu.gov.taltatia.ebt.logic.ZipExtractLogic;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.namespace.QName;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.MessageSource;
import org.springframework.core.io.Resource;

/**
 * EbtTransfer implementation to transfer messages with NAV.
 * Envelopes have to be processed to send and decode data.
 */
public class EbtTransferImpl implements EbtTransfer, InitializingBean {

    /**
     * Class logger for the operation flow; every public operation logs its start and finish here
     * at info level.
     */
    private static final Log log = LogFactory.getLog(EbtTransferImpl.class);
    /**
     * Separate logger on the "webservice" category; in this class it only gets the creation
     * message.
     */
    private static Log webserviceLogger = LogFactory.getLog("webservice");

    /**
     * JAXB context package names; each JAXBContext.newInstance below picks the one for the XML it
     * builds or reads: faults, application receipts, or proofs of receipt and delivery.
     */
    private static final String JAXB_CONTEXT_FAULT = "hu.gov.taltatia.ebt.client.sdk.model.xml.fault";
    private static final String JAXB_CONTEXT_APP = "hu.gov.taltatia.ebt.client.sdk.model.xml.app";
    private static final String JAXB_CONTEXT_NAV = "hu.gov.taltatia.ebt.client.sdk.model.xml.nav";

    /**
     * Flag value for keepTmpDir and novalidate. It is compared with equalsIgnoreCase, so "y" and
     * "Y" both switch the option on, and any other value, or null, leaves it off.
     */
    private static final String YES="Y";

    private MessageSource messageSource;
    private WsClientLogic wsClientLogic;
    private SignerLogic signerLogic;
    private ZipExtractLogic zipExtractLogic;
    private EncrypterLogic encrypterLogic;
    private DecrypterLogic decrypterLogic;
    private ClientBackend clientBackend;
    private ClientStorage clientStorage;
    private HashLogic hashLogic;
    private BinaryDataLogic binaryDataLogic;
    private ValidationLogic validationLogic;

    /**
     * Algorithm name passed to HashLogic when a proof of delivery is built; it is also written
     * into that proof so the other side knows how to recompute the hash.
     */
    private String hashAlgorithm;
    /**
     * Root under which each operation creates a subfolder named after a message id, for example
     * "/var/ebt" gives "/var/ebt" + File.separator + "ABC" for id "ABC".
     */
    private String tmpDirPath;
    /**
     * Schema that processDownloaded checks each downloaded envelope against before any header is
     * read.
     */
    private Resource vpEnvelopeXsd;
    /**
     * When "Y", the per-message temp folder is left on disk after a successful operation;
     * otherwise it is deleted at the end.
     */
    private String keepTmpDir;
    /**
     * When "Y", validate returns at once, skipping the ASiC format check, the signature check and
     * the registered-signer check.
     */
    private String novalidate;
    /**
     * Fixed sample document used by signTest and encryptTest as input and, in encryptTest, as the
     * reference for the round-trip comparison.
     */
    private Resource sampleXml;
    // cache time between certificate renewals
    private Integer cacheTime;

    /**
     * Current working folder of this thread. Each public operation sets it, and every private
     * helper builds its file paths from it, so concurrent threads use separate folders as long as
     * their message ids differ.
     */
    private static final ThreadLocal<String> localTmpPath = new ThreadLocal<String>();

    /**
     * Per-thread caches of the signing and encryption certificate lists. They are created lazily
     * in listCertificatesCached, so clearing or filling them only affects the calling thread.
     */
    private static final ThreadLocal<CertificateCache> navSignCertsCache = new ThreadLocal<CertificateCache>();
    private static final ThreadLocal<CertificateCache> navEncryptCertsCache = new ThreadLocal<CertificateCache>();

    /**
     * Logs the version text to both loggers, once per instance.
     */
    public EbtTransferImpl() {
        log.info("EbtTransferImpl instance created. " + ApplicationVersion.getVersioninfo());
        webserviceLogger.info("EbtTransferImpl instance created. " + ApplicationVersion.getVersioninfo());
    }

    public void setMessageSource(MessageSource messageSource) {
        this.messageSource = messageSource;
    }
    public MessageSource getMessageSource() {
        return messageSource;
    }

    public void setWsClientLogic(WsClientLogic wsClientLogic) {
        this.wsClientLogic = wsClientLogic;
    }
    public WsClientLogic getWsClientLogic() {
        return wsClientLogic;
    }

    public void setSignerLogic(SignerLogic signerLogic) {
        this.signerLogic = signerLogic;
    }
    public SignerLogic getSignerLogic() {
        return signerLogic;
    }

    public void setZipExtractLogic(ZipExtractLogic zipExtractLogic) {
        this.zipExtractLogic = zipExtractLogic;
    }
    public ZipExtractLogic getZipExtractLogic() {
        return zipExtractLogic;
    }

    public void setEncrypterLogic(EncrypterLogic encrypterLogic) {
        this.encrypterLogic = encrypterLogic;
    }
    public EncrypterLogic getEncrypterLogic() {
        return encrypterLogic;
    }

    public void setDecrypterLogic(DecrypterLogic decrypterLogic) {
        this.decrypterLogic = decrypterLogic;
    }
    public DecrypterLogic getDecrypterLogic() {
        return decrypterLogic;
    }

    public void setClientBackend(ClientBackend clientBackend) {
        this.clientBackend = clientBackend;
    }
    public ClientBackend getClientBackend() {
        return clientBackend;
    }

    public void setClientStorage(ClientStorage clientStorage) {
        this.clientStorage = clientStorage;
    }
    public ClientStorage getClientStorage() {
        return clientStorage;
    }

    public void setHashLogic(HashLogic hashLogic) {
        this.hashLogic = hashLogic;
    }
    public HashLogic getHashLogic() {
        return hashLogic;
    }

    public void setBinaryDataLogic(BinaryDataLogic binaryDataLogic) {
        this.binaryDataLogic = binaryDataLogic;
    }
    public BinaryDataLogic getBinaryDataLogic() {
        return binaryDataLogic;
    }

    public void setValidationLogic(ValidationLogic validationLogic) {
        this.validationLogic = validationLogic;
    }
    public ValidationLogic getValidationLogic() {
        return validationLogic;
    }

    public void setHashAlgorithm(String hashAlgorithm) {
        this.hashAlgorithm = hashAlgorithm;
    }
    public String getHashAlgorithm() {
        return hashAlgorithm;
    }

    public void setTmpDirPath(String tmpDirPath) {
        this.tmpDirPath = tmpDirPath;
    }
    public String getTmpDirPath() {
        return tmpDirPath;
    }

    public void setVpEnvelopeXsd(Resource vpEnvelopeXsd) {
        this.vpEnvelopeXsd = vpEnvelopeXsd;
    }
    public Resource getVpEnvelopeXsd() {
        return vpEnvelopeXsd;
    }

    /**
     * Only the value "Y", in any case, keeps temp folders; see the YES constant.
     */
    public void setKeepTmpDir(String keepTmpDir) {
        this.keepTmpDir = keepTmpDir;
    }
    public String getKeepTmpDir() {
        return keepTmpDir;
    }

    /**
     * Only the value "Y", in any case, disables signature validation in validate.
     */
    public void setNovalidate(String novalidate) {
        this.novalidate = novalidate;
    }
    public String getNovalidate() {
        return novalidate;
    }

    public void setSampleXml(Resource sampleXml) {
        this.sampleXml = sampleXml;
    }
    public Resource getSampleXml() {
        return sampleXml;
    }

    /**
     * May stay null; afterPropertiesSet then sets 3600. The value is read only when a thread's
     * cache is first created, so later changes do not reach caches that already exist.
     */
    public void setCacheTime(Integer cacheTime) {
        this.cacheTime = cacheTime;
    }
    public Integer getCacheTime() {
        return cacheTime;
    }

    /**
     * Spring calls this after the setters. It fails fast with SdkInternalException naming the
     * first missing collaborator, fills in the default cache time, and makes sure the temp root
     * exists.
     */
    @Override
    public void afterPropertiesSet() {
        // messageSource is checked first and reported with a literal text, because every later
        // check needs it to build its localized message.
        if (messageSource == null) {
            throw new SdkInternalException("messageSource not set!", "error.property_not_set");
        }
        if (wsClientLogic == null) {
            throw new SdkInternalException(messageSource.getMessage("error.property_not_set", new Object[]{"wsClientLogic"}, Locale.getDefault()), "error.property_not_set");
        }
        if (zipExtractLogic == null) {
            throw new SdkInternalException(messageSource.getMessage("error.property_not_set", new Object[]{"zipExtractLogic"}, Locale.getDefault()), "error.property_not_set");
        }
        if (encrypterLogic == null) {
            throw new SdkInternalException(messageSource.getMessage("error.property_not_set", new Object[]{"encrypterLogic"}, Locale.getDefault()), "error.property_not_set");
        }
        if (decrypterLogic == null) {
            throw new SdkInternalException(messageSource.getMessage("error.property_not_set", new Object[]{"decrypterLogic"}, Locale.getDefault()), "error.property_not_set");
        }
        if (clientBackend == null) {
            throw new SdkInternalException(messageSource.getMessage("error.property_not_set", new Object[]{"clientBackend"}, Locale.getDefault()), "error.property_not_set");
        }
        if (hashLogic == null) {
            throw new SdkInternalException(messageSource.getMessage("error.property_not_set", new Object[]{"hashLogic"}, Locale.getDefault()), "error.property_not_set");
        }
        if (binaryDataLogic == null) {
            throw new SdkInternalException(messageSource.getMessage("error.property_not_set", new Object[]{"binaryDataLogic"}, Locale.getDefault()), "error.property_not_set");
        }
        if (validationLogic == null) {
            throw new SdkInternalException(messageSource.getMessage("error.property_not_set", new Object[]{"validationLogic"}, Locale.getDefault()), "error.property_not_set");
        }
        // An empty string counts as missing here, not only null.
        if (StringUtils.isEmpty(hashAlgorithm)) {
            throw new SdkInternalException(messageSource.getMessage("error.property_not_set", new Object[]{"hashAlgorithm"}, Locale.getDefault()), "error.property_not_set");
        }
        if (vpEnvelopeXsd == null) {
            throw new SdkInternalException(messageSource.getMessage("error.property_not_set", new Object[]{"vpEnvelopeXSD"}, Locale.getDefault()), "error.property_not_set");
        }
        if (sampleXml == null) {
            throw new SdkInternalException(messageSource.getMessage("error.property_not_set", new Object[]{"sampleXml"}, Locale.getDefault()), "error.property_not_set");
        }

        // 3600 is used when no cache time was configured; it is handed to each CertificateCache
        // created later.
        if(cacheTime==null){
            cacheTime = 3600; // default when undefined
        }

        try{
            // Creates the temp root, with parents, if missing. A null tmpDirPath makes the File
            // constructor throw, and that also lands in the catch below as an initialization
            // failure.
            File directory = new File(tmpDirPath);
            if(!directory.exists()){
                FileUtils.forceMkdir(directory);
            }
        } catch(Exception e){
            // Any failure, including IO errors from forceMkdir, is wrapped so bean creation stops
            // with the tmp_directory_initialization_failed key.
            throw new SdkInternalException(messageSource.getMessage("error.sdk_ebttransfer.tmp_directory_initialization_failed", null, Locale.getDefault()), "sdk_ebttransfer.tmp_directory_initialization_failed", e);
        }

    }

    /**
     * Delegates to the web-service client. SDK exceptions are logged and rethrown unchanged, and
     * any other exception is wrapped in SdkInternalException, the same error pattern all public
     * operations here use.
     */
    @Override
    public void connectionTest() {
        try {
            if (log.isInfoEnabled()) log.info("connection test started");

            getWsClientLogic().connectionTest();

        } catch (BaseException e) {
            // BaseException subclasses already carry an SDK message key, so they pass through
            // without rewrapping.
            log.error(messageSource.getMessage("error.sdk_ebttransfer.connectiontest", null, Locale.getDefault()), e);
            throw e;
        } catch (Exception e) {
            log.error(messageSource.getMessage("error.sdk_ebttransfer.connectiontest", null, Locale.getDefault()), e);
            throw new SdkInternalException(messageSource.getMessage("error.sdk_ebttransfer.connectiontest", null, Locale.getDefault()), "sdk_ebttransfer.connectiontest", e);
        } finally {
            if (log.isInfoEnabled()) log.info("connection test finished");
        }
    }

    /**
     * Empties the certificate lists of the calling thread only. The next listCertificatesCached
     * call on this thread finds null and fetches fresh lists from the web service.
     */
    @Override
    public void clearCertificateCache() {
        try {
            if (log.isInfoEnabled()) log.info("clearCertificateCache started");

            // caches are created lazily per thread
            CertificateCache signCache = navSignCertsCache.get();
            // A null cache means this thread has not fetched certificates yet, so there is nothing
            // to clear.
            if (signCache != null) {
                signCache.setCertificates(null);
            }
            CertificateCache encryptCache = navEncryptCertsCache.get();
            if (encryptCache != null) {
                encryptCache.setCertificates(null);
            }
        } finally {
            if (log.isInfoEnabled()) log.info("clearCertificateCache finished");
        }
    }

    /**
     * Downloads business message from NAV.
     * If there are no more messages to download, returns null.
     *
     * The downloaded message will be saved to ClientStorage.
     *
     * If any system error happens, throws an exception.
     *
     * @param channelName name of the registered channel
     * @param replyHeaderTemplate template for the reply VP envelope for Receipts
     * @return raw message id of the downloaded message
     *
     */
    @Override
    public String download(String channelName, VPEnvelopeHeader replyHeaderTemplate) {
        // Stays null until an envelope arrives, so error messages raised before that show a null
        // id.
        String messageIDRaw = null;

        try {
            if (log.isInfoEnabled()) log.info("download called");

            // A response without an envelope container means the server queue is empty, and the
            // method returns null without touching storage or the temp area.
            DownloadResponse response = getWsClientLogic().download(channelName);
            EnvelopeContainer envelopeContainer = response.getEnvelopeContainer();
            if (envelopeContainer == null) {
                if (log.isInfoEnabled()) log.info("no more message");
                return null;
            }

            // The raw message id names the temp folder and is the return value that callers pass
            // to processDownloaded.
            messageIDRaw = envelopeContainer.getMessageIDRaw();
            if (log.isInfoEnabled()) log.info("message arrived, messageIDRaw: " + messageIDRaw);

            // clear or create temp directory
            localTmpPath.set(getTmpDirPath() + File.separator + messageIDRaw);
            if (log.isDebugEnabled()) log.debug("temp folder is:" + localTmpPath.get());

            // The folder is needed before a proof of delivery is made, because
            // makeProofOfDeliveryMessage writes unsigned.xml, signed.zip and delivery.xml into it.
            // Deleting first removes leftovers from an earlier run for the same id.
            File tmpDir = new File(localTmpPath.get());
            if (tmpDir.exists()) {
                FileUtils.forceDelete(tmpDir);
            }
            FileUtils.forceMkdir(tmpDir);

            // The envelope is stored before the server-side delete below, so a failure later in
            // this method leaves the message kept locally.
            getClientStorage().saveDownloadedEnvelopedMessage(envelopeContainer);

            EnvelopeContainer proofOfDeliveryContainer = null;
            // A proof of delivery is built, signed and stored as an uploaded message only when the
            // server asks for a receipt. Otherwise null goes to delete.
            if (response.isReceiptRequired()) {
                if (log.isInfoEnabled()) log.info("receipt required");

                // Also changes replyHeaderTemplate: its message id, relates-to, type and creation
                // time are overwritten for the proof.
                proofOfDeliveryContainer = makeProofOfDeliveryMessage(envelopeContainer, replyHeaderTemplate);
                getClientStorage().saveUploadedEnvelopedMessage(proofOfDeliveryContainer);
            }

            // Acknowledges the message to the server and passes the proof of delivery along when
            // one was made.
            getWsClientLogic().delete(envelopeContainer, proofOfDeliveryContainer);

            // Only reached on success; on an exception the folder is kept whatever keepTmpDir
            // says.
            if(!YES.equalsIgnoreCase(keepTmpDir)){
                FileUtils.forceDelete(tmpDir);
            }
        } catch (BaseException e) {
            // The same localized text is logged for SDK and other exceptions; only the thrown type
            // differs.
            log.error(messageSource.getMessage("error.sdk_ebttransfer.download_error", new Object[]{messageIDRaw}, Locale.getDefault()), e);
            throw e;
        } catch (Exception e) {
            log.error(messageSource.getMessage("error.sdk_ebttransfer.download_error", new Object[]{messageIDRaw}, Locale.getDefault()), e);
            throw new SdkInternalException(messageSource.getMessage("error.sdk_ebttransfer.download_error", new Object[]{messageIDRaw}, Locale.getDefault()), "sdk_ebttransfer.download_error", e);
        } finally {
            if (log.isInfoEnabled()) log.info("download finished");
        }

        return messageIDRaw;
    }


    /**
     * Processes downloaded message.
     *
     * If any system error happens, throws an exception.
     *
     * The downloaded raw message will be loaded from ClientStorage.
     *
     * @param channelName name of the registered channel
     * @param messageIDRaw messageIDRaw to operate on
     * @param replyHeaderTemplate template for the reply VP envelope for Faults, AppReceipts
     *
     */
    @Override
    public void processDownloaded(String channelName, String messageIDRaw, VPEnvelopeHeader replyHeaderTemplate) {
        try {
            if (log.isInfoEnabled()) log.info("processDownloaded called");

            // Works on the stored copy saved by download or upload, so this can be run again for
            // the same id.
            EnvelopeContainer envelopeContainer = getClientStorage().loadDownloadedEnvelopedMessage(messageIDRaw);

            // The content stream is opened three times below because each step reads the envelope
            // from its start and closes its own stream.
            InputStream in=null;
            try {
                in = envelopeContainer.getContentStream().getInputStream();
                // Schema failures that raise MessageException are reported to the client backend
                // with a null header, since no header has been parsed yet, and are then rethrown.
                XmlUtils.validateXml(in, vpEnvelopeXsd.getInputStream());
            } catch(MessageException me){
                getClientBackend().processMessageFault(messageIDRaw, null, me);
                throw me;
            } finally {
                IOUtils.closeQuietly(in);
            }

            VPEnvelopeHeader vpEnvelopeHeader=null;
            try {
                in = envelopeContainer.getContentStream().getInputStream();
                // Header parse errors follow the same path: backend notified with a null header,
                // then rethrown.
                vpEnvelopeHeader = VPEnveloper.getVPEnvelopeHeader(in);
            } catch(MessageException me){
                getClientBackend().processMessageFault(messageIDRaw, null, me);
                throw me;
            } finally {
                IOUtils.closeQuietly(in);
            }
            if (log.isInfoEnabled()) log.info("message header info is:" + vpEnvelopeHeader);

            // The message type URI picks the handler below; any URI not listed falls through to
            // processBusinessMessage.
            String messageType = vpEnvelopeHeader.getMessageType();

            // clear or create temp directory
            localTmpPath.set(getTmpDirPath() + File.separator + messageIDRaw);
            if (log.isDebugEnabled()) log.debug("temp folder is:" + localTmpPath.get());

            // The folder is recreated after validation, so a schema or header failure above leaves
            // any earlier folder for this id as it was.
            File tmpDir = new File(localTmpPath.get());
            if (tmpDir.exists()) {
                FileUtils.forceDelete(tmpDir);
            }
            FileUtils.forceMkdir(tmpDir);



            try {
                in = envelopeContainer.getContentStream().getInputStream();
                // Fault messages are handed to the backend as is, with no decryption or signature
                // check, unlike every other branch.
                if ("http://schemas.vam.gov.hu/VPFault/1.0#Fault".equals(messageType)) { // VPFaultMessage
                    processVPFaultMessage(vpEnvelopeHeader, replyHeaderTemplate, in);

                } else if ("http://schemas.vam.gov.hu/VPCommunicationTest/1.0#Test".equals(messageType)) { // VPCommunicationTestMessage
                    processVPCommunicationTestMessage(channelName, vpEnvelopeHeader, replyHeaderTemplate, in);


                } else if ("http://schemas.vam.gov.hu/VPAppReceipt/1.0#Receipt".equals(messageType)) { // VPAppReceiptMessage
                    processVPAppReceiptMessage(channelName, vpEnvelopeHeader, replyHeaderTemplate, in);

                } else if ("http://schemas.taltatia.gov.hu/EBT/NAVReceipt/1.0#ProofOfReceipt".equals(messageType)  // NAVReceipt
                        || "http://schemas.taltatia.gov.hu/EBT/NAVReceipt/1.0#ProofOfDelivery".equals(messageType)) { // NAVReceipt

                    // Both receipt URIs share one handler; the enum records which one arrived,
                    // which later decides whether a failure gets a fault reply.
                    SdkConstants.NAV_RECEIPT_TYPE type;
                    if ("http://schemas.taltatia.gov.hu/EBT/NAVReceipt/1.0#ProofOfReceipt".equals(messageType)) {
                        type = SdkConstants.NAV_RECEIPT_TYPE.PROOF_OF_RECEIPT;
                    }else{
                        type = SdkConstants.NAV_RECEIPT_TYPE.PROOF_OF_DELIVERY;
                    }

                    processNAVReceiptMessage(channelName, vpEnvelopeHeader, replyHeaderTemplate, in, type);

                } else { // business messages

                    // Anything else is treated as an encrypted, signed business message.
                    processBusinessMessage(channelName, vpEnvelopeHeader, replyHeaderTemplate, in);

                }
            } finally {
                IOUtils.closeQuietly(in);
            }

            // Deleted only when the handler returns normally. When a handler turns a
            // MessageException into a queued fault and rethrows it, this is skipped.
            if(!YES.equalsIgnoreCase(keepTmpDir)){
                FileUtils.forceDelete(tmpDir);
            }
        } catch (BaseException e) {
            log.error(messageSource.getMessage("error.sdk_ebttransfer.processdownloaded_error", new Object[]{messageIDRaw}, Locale.getDefault()), e);
            throw e;
        } catch (Exception e) {
            log.error(messageSource.getMessage("error.sdk_ebttransfer.processdownloaded_error", new Object[]{messageIDRaw}, Locale.getDefault()), e);
            throw new SdkInternalException(messageSource.getMessage("error.sdk_ebttransfer.processdownloaded_error", new Object[]{messageIDRaw}, Locale.getDefault()), "sdk_ebttransfer.processdownloaded_error", e);
        } finally {
            if (log.isInfoEnabled()) log.info("processDownloaded finished");
        }
    }

    /**
     * Prepares message for Upload.
     * Signs, encrypts the business message provided by client and creates
     * the VP envelope for it. VPFault messages are enveloped without signing
     * and encryption.
     *
     * If any system error happens, throws an exception.
     *
     * The enveloped message is saved to ClientStorage and can be uploaded using upload.
     *
     * @param channelName name of the registered channel
     * @param messageIDRaw messageIDRaw to operate on
     *
     */
    @Override
    public void prepareForUpload(String channelName, String messageIDRaw) {
        try {
            if (log.isInfoEnabled()) log.info("prepareForUpload called");

            // clear or create temp directory
            localTmpPath.set(getTmpDirPath() + File.separator + messageIDRaw);
            if (log.isDebugEnabled()) log.debug("temp folder is:" + localTmpPath.get());

            // Recreated empty so that body.xml, signed.zip and message.xml from an earlier attempt
            // for the same id cannot be mixed in.
            File tmpDir = new File(localTmpPath.get());
            if (tmpDir.exists()) {
                FileUtils.forceDelete(tmpDir);
            }
            FileUtils.forceMkdir(tmpDir);

            // Loads the business content and its envelope header that the client put into storage
            // for upload, or that this class queued as a reply.
            BusinessDataContainer businessDataContainer = getClientStorage().loadUploadableBusinessMessage(messageIDRaw);
            VPEnvelopeHeader vpEnvelopeHeader = businessDataContainer.getVPEnvelopeHeader();

            String messageType = vpEnvelopeHeader.getMessageType();

            // body.xml holds whatever goes inside the envelope: the raw fault, or the signed and
            // then encrypted package.
            String bodyPath = localTmpPath.get() + File.separator + "body.xml";
            DataSource bodyContentStream = new FileDataSource(bodyPath);

            InputStream in=null;
            OutputStream out=null;

            // Fault messages are copied byte for byte into the body, with no signature and no
            // encryption.
            if ("http://schemas.vam.gov.hu/VPFault/1.0#Fault".equals(messageType)) { // VPFaultMessage, NO SIGN-ENCRYPT
                try {
                    in = businessDataContainer.getBusinessMessageStream().getInputStream();
                    out = bodyContentStream.getOutputStream();
                    IOUtils.copy(in, out);
                } finally {
                    IOUtils.closeQuietly(in);
                    IOUtils.closeQuietly(out);
                }

            }else{

                // The signature step writes to signed.zip first; that file then feeds the
                // encryption step, so signing always comes before encryption.
                String signedPath = localTmpPath.get() + File.separator + "signed.zip";
                DataSource messageSigned = new FileDataSource(signedPath);

                try {
                    out = messageSigned.getOutputStream();
                    signDocuments(businessDataContainer.getBusinessMessageStream(), out);
                } finally {
                    IOUtils.closeQuietly(out);
                }

                // ENCRYPT AND SAVE
                List<Collection<X509Certificate>> certificates = listCertificatesCached(channelName, SdkConstants.CERT_REQUEST_TYPE.ENCR);
                // The encryption certificates come from the thread cache, so a cached list may be
                // used here without a new web-service call.
                try {
                    in = messageSigned.getInputStream();
                    out = bodyContentStream.getOutputStream();

                    // encrypt with copies of the cached certificate collections
                    List<Collection<X509Certificate>> duplicatedCertList = new ArrayList<Collection<X509Certificate>>();
                    // Each collection is copied into a new ArrayList, so the encrypter receives
                    // lists that are not the ones held in the cache. For example, [[A,B],[C]]
                    // gives two new lists with the same certificates.
                    for(Collection<X509Certificate> certColl : certificates){
                        Collection<X509Certificate> duplitacedCertColl = new ArrayList<X509Certificate>();
                        duplitacedCertColl.addAll(certColl);
                        duplicatedCertList.add(duplitacedCertColl);
                    }

                    encryptDocument(in, out, duplicatedCertList);
                } finally {
                    IOUtils.closeQuietly(in);
                    IOUtils.closeQuietly(out);
                }
            }

            // message.xml receives the finished envelope and becomes the content stream of the
            // stored container.
            String messagePath = localTmpPath.get() + File.separator + "message.xml";
            DataSource messageStream = new FileDataSource(messagePath);

            // The creation time is set to now just before enveloping, overwriting any value the
            // stored header had.
            Calendar calendar = new GregorianCalendar();
            vpEnvelopeHeader.setCreated(DateUtils.toXsdDateTime(calendar.getTimeInMillis()));

            // The envelope is written from the body file into message.xml; the boolean is false
            // here, while makeProofOfDeliveryMessage passes true.
            VPEnveloper.makeEnvelope(vpEnvelopeHeader, bodyContentStream.getInputStream(), false, messageStream.getOutputStream());

            // SAVE
            EnvelopeContainer envelopeContainer = new EnvelopeContainer();
            envelopeContainer.setMessageIDRaw(vpEnvelopeHeader.getMessageIDRaw());
            envelopeContainer.setContentStream(messageStream);

            // The container keeps a FileDataSource over message.xml, and storage is handed it
            // before the folder is possibly deleted below.
            getClientStorage().saveUploadableEnvelopedMessage(envelopeContainer);

            // When keepTmpDir is off, the folder and message.xml are removed right after saving.
            if(!YES.equalsIgnoreCase(keepTmpDir)){
                FileUtils.forceDelete(tmpDir);
            }

        } catch (BaseException e) {
            log.error(messageSource.getMessage("error.sdk_ebttransfer.prepareforupload_error", new Object[]{messageIDRaw}, Locale.getDefault()), e);
            throw e;
        } catch (Exception e) {
            log.error(messageSource.getMessage("error.sdk_ebttransfer.prepareforupload_error", new Object[]{messageIDRaw}, Locale.getDefault()), e);
            throw new SdkInternalException(messageSource.getMessage("error.sdk_ebttransfer.prepareforupload_error", new Object[]{messageIDRaw}, Locale.getDefault()), "sdk_ebttransfer.prepareforupload_error", e);
        } finally {
            if (log.isInfoEnabled()) log.info("prepareForUpload finished");
        }

    }

    /**
     * Uploads the message, prepared by prepareForUpload function. If message successfully uploaded, then it will be saved to ClientStorage.
     * If the upload results in a proofOfReceipt, then that proofOfReceipt will be saved to the clientStorage.
     *
     * If any system error happens, throws an exception.
     *
     * @param messageIDRaw raw message id of the prepared message
     * @return true if upload was successful, false otherwise
     */
    @Override
    public boolean upload(String messageIDRaw) {
        try {
            if (log.isInfoEnabled()) log.info("upload called");

            // Reads the envelope that prepareForUpload stored for this id.
            EnvelopeContainer envelopeContainer = getClientStorage().loadUploadableEnvelopedMessage(messageIDRaw);
            UploadResponse response = getWsClientLogic().upload(envelopeContainer);
            // The envelope is stored as uploaded only when the server reports success.
            if (response.isSuccess()) {
                getClientStorage().saveUploadedEnvelopedMessage(envelopeContainer);
            }
            // A proof of receipt returned by the server is stored as a downloaded message, whether
            // or not success was reported, which is where processDownloaded loads from.
            EnvelopeContainer proofOfReceiptContainer = response.getProofOfReceiptContainer();
            if (proofOfReceiptContainer != null) {
                getClientStorage().saveDownloadedEnvelopedMessage(proofOfReceiptContainer);
            }

            // The success flag is returned rather than thrown, so a refused upload is not an
            // exception.
            return response.isSuccess();
        } catch (BaseException e) {
            log.error(messageSource.getMessage("error.sdk_ebttransfer.upload_error", new Object[]{messageIDRaw}, Locale.getDefault()), e);
            throw e;
        } catch (Exception e) {
            log.error(messageSource.getMessage("error.sdk_ebttransfer.upload_error", new Object[]{messageIDRaw}, Locale.getDefault()), e);
            throw new SdkInternalException(messageSource.getMessage("error.sdk_ebttransfer.upload_error", new Object[]{messageIDRaw}, Locale.getDefault()), "sdk_ebttransfer.upload_error", e);
        } finally {
            if (log.isInfoEnabled()) log.info("upload finished");
        }

    }

    /**
     * Makes a signed proof of delivery for the sample message, then verifies
     * its signature and hash.
     *
     * If any system error happens, throws an exception.
     *
     * @param replyHeaderTemplate template for the reply VP envelope for Receipts
     */
    @Override
    public void signTest(VPEnvelopeHeader replyHeaderTemplate) {

        try {
            if (log.isInfoEnabled()) log.info("signTest called");

            // The folder is named after the template's message id, which is read before
            // makeProofOfDeliveryMessage replaces it with a new one.
            String messageIDRaw = replyHeaderTemplate.getMessageIDRaw();

            // clear or create temp directory
            localTmpPath.set(getTmpDirPath() + File.separator + messageIDRaw);
            if (log.isDebugEnabled()) log.debug("temp folder is:" + localTmpPath.get());

            File tmpDir = new File(localTmpPath.get());
            if (tmpDir.exists()) {
                FileUtils.forceDelete(tmpDir);
            }
            FileUtils.forceMkdir(tmpDir);

            EnvelopeContainer envelopeContainer = new EnvelopeContainer();

            // The sample is copied to message.xml so it can be wrapped in a FileDataSource like a
            // real downloaded envelope.
            String messagePath = localTmpPath.get() + File.separator + "message.xml";
            InputStream in = null;
            OutputStream out = null;

            // copy the sample file into the temp directory
            try {
                out = new FileOutputStream(messagePath);
                in = sampleXml.getInputStream();
                IOUtils.copy(in, out);
            } finally {
                IOUtils.closeQuietly(in);
                IOUtils.closeQuietly(out);
            }

            envelopeContainer.setContentStream(new FileDataSource(messagePath));

            // Builds a real signed proof of delivery over the sample, using the same signer and
            // hash algorithm that download uses.
            EnvelopeContainer proofOfDeliveryContainer = makeProofOfDeliveryMessage(envelopeContainer, replyHeaderTemplate);

            // The template's To field names the channel whose signing certificates are fetched.
            String channel = replyHeaderTemplate.getTo();
            List<Collection<X509Certificate>> navSignCertificates = listCertificatesCached(channel, SdkConstants.CERT_REQUEST_TYPE.SIGN);

            ClientContentSaver contentSaver=null;
            try {
                in = proofOfDeliveryContainer.getContentStream().getInputStream();
                // Runs the receipt check on the proof just made, with false for
                // checkSignCertificates. The signature and the hash against the sample are
                // checked, but the signer need not be a registered certificate. It writes
                // signed.zip again in the same folder.
                contentSaver = verifyNAVReceipt(replyHeaderTemplate, in, navSignCertificates, envelopeContainer, false);
            } finally {
                IOUtils.closeQuietly(in);
            }

        } catch (BaseException e) {
            log.error(messageSource.getMessage("error.sdk_ebttransfer.signtest_error", null, Locale.getDefault()), e);
            throw e;
        } catch (Exception e) {
            log.error(messageSource.getMessage("error.sdk_ebttransfer.signtest_error", null, Locale.getDefault()), e);
            throw new SdkInternalException(messageSource.getMessage("error.sdk_ebttransfer.signtest_error", null, Locale.getDefault()), "error.sdk_ebttransfer.signtest_error", e);
        } finally {
            if (log.isInfoEnabled()) log.info("signTest finished");
        }
    }

    /**
     * Encrypts sample message, decrypts it, then compares with the original file.
     *
     * If any system error happens, throws an exception.
     *
     * @param replyHeaderTemplate template for the reply VP envelope for Receipts
     */
    @Override
    public void encryptTest(VPEnvelopeHeader replyHeaderTemplate) {
        try {
            if (log.isInfoEnabled()) log.info("encryptTest called");

            // The template's message id names the temp folder.
            String messageIDRaw = replyHeaderTemplate.getMessageIDRaw();

            // clear or create temp directory
            localTmpPath.set(getTmpDirPath() + File.separator + messageIDRaw);
            if (log.isDebugEnabled()) log.debug("temp folder is:" + localTmpPath.get());

            File tmpDir = new File(localTmpPath.get());
            if (tmpDir.exists()) {
                FileUtils.forceDelete(tmpDir);
            }
            FileUtils.forceMkdir(tmpDir);

            // Three files take part: message.xml is the plain sample, body.xml the encrypted form,
            // and decrypted.xml the result of decrypting that.
            String messagePath = localTmpPath.get() + File.separator + "message.xml";
            DataSource messageStream = new FileDataSource(messagePath);

            String bodyPath = localTmpPath.get() + File.separator + "body.xml";
            DataSource bodyContentStream = new FileDataSource(bodyPath);

            InputStream in=null;
            OutputStream out=null;

            // copy the sample file into the temp directory
            try {
                out = new FileOutputStream(messagePath);
                in = sampleXml.getInputStream();
                IOUtils.copy(in, out);
            } finally {
                IOUtils.closeQuietly(in);
                IOUtils.closeQuietly(out);
            }

            // The template's To field names the channel whose encryption certificates are used.
            String channel = replyHeaderTemplate.getTo();
            List<Collection<X509Certificate>> certificates = listCertificatesCached(channel, SdkConstants.CERT_REQUEST_TYPE.ENCR);

            // ENCRYPT
            try {
                in = messageStream.getInputStream();
                out = bodyContentStream.getOutputStream();

                // encrypt with copies of the cached certificate collections
                List<Collection<X509Certificate>> duplicatedCertList = new ArrayList<Collection<X509Certificate>>();
                // Copies the cached collections, the same way as in prepareForUpload.
                for(Collection<X509Certificate> certColl : certificates){
                    Collection<X509Certificate> duplitacedCertColl = new ArrayList<X509Certificate>();
                    duplitacedCertColl.addAll(certColl);
                    duplicatedCertList.add(duplitacedCertColl);
                }

                encryptDocument(in, out, duplicatedCertList);
            } finally {
                IOUtils.closeQuietly(in);
                IOUtils.closeQuietly(out);
            }

            String decryptedPath = localTmpPath.get() + File.separator + "decrypted.xml";
            DataSource decryptedMessageStream = new FileDataSource(decryptedPath);

            // DECRYPT
            try {
                in = bodyContentStream.getInputStream();
                out = decryptedMessageStream.getOutputStream();
                // Decrypts with this client's own key material through DecrypterLogic, so the
                // round trip only works if that key matches one of the certificates used above.
                decryptDocument(in, out);
            } finally {
                IOUtils.closeQuietly(in);
                IOUtils.closeQuietly(out);
            }

            InputStream decryptedIn=null;
            try {
                in = sampleXml.getInputStream();
                decryptedIn = decryptedMessageStream.getInputStream();
                // The original sample resource is compared byte for byte with the decrypted file,
                // and any difference raises SdkUserException with the text "Files differ".
                if (!IOUtils.contentEquals(in, decryptedIn)) {
                    throw new SdkUserException("Files differ", "");
                }
            } finally {
                IOUtils.closeQuietly(in);
                IOUtils.closeQuietly(decryptedIn);
            }

        } catch (BaseException e) {
            log.error(messageSource.getMessage("error.sdk_ebttransfer.encrypttest_error", null, Locale.getDefault()), e);
            throw e;
        } catch (Exception e) {
            log.error(messageSource.getMessage("error.sdk_ebttransfer.encrypttest_error", null, Locale.getDefault()), e);
            throw new SdkInternalException(messageSource.getMessage("error.sdk_ebttransfer.encrypttest_error", null, Locale.getDefault()), "error.sdk_ebttransfer.encrypttest_error", e);
        } finally {
            if (log.isInfoEnabled()) log.info("encryptTest finished");
        }
    }

    /**
     * Downloads registered certificates from NAV. Retrieved certificates
     * will be saved to the clientStorage.
     *
     * @param channelName name of the registered channel
     */
    @Override
    public void downloadCertificates(String channelName) {

        // Saves the encryption list first and then the signing list. Each comes from the thread
        // cache, so after clearCertificateCache on the same thread both are fetched anew before
        // being saved.
        SdkConstants.CERT_REQUEST_TYPE type = SdkConstants.CERT_REQUEST_TYPE.ENCR;
        List<Collection<X509Certificate>> certificates = listCertificatesCached(channelName, type);
        getClientStorage().saveDownloadedCertificates(channelName, type, certificates);

        type = SdkConstants.CERT_REQUEST_TYPE.SIGN;
        certificates = listCertificatesCached(channelName, type);
        getClientStorage().saveDownloadedCertificates(channelName, type, certificates);
    }

    // PRIVATE METHODS

    private void processVPFaultMessage(VPEnvelopeHeader vpEnvelopeHeader, VPEnvelopeHeader replyHeaderTemplate, InputStream messageStream) {
        if (log.isDebugEnabled()) log.debug("processVPFaultMessage called");
        // Passes the open envelope stream straight to the backend; the caller closes it
        // afterwards.
        getClientBackend().processVPFault(vpEnvelopeHeader, messageStream);
    }

    /**
     * Returns the certificate list of the given type for the calling thread. It creates that
     * thread's CertificateCache with cacheTime on first use, and calls the web service only when
     * the cache returns null. The first signing request on a thread therefore fetches, and later
     * ones reuse the list until it is cleared or the cache gives null again.
     */
    private List<Collection<X509Certificate>> listCertificatesCached(String channelName, SdkConstants.CERT_REQUEST_TYPE type) {

        if (log.isDebugEnabled()) log.debug( String.format("listCertificatesCached called - channelName: '%s', type: '%s'", channelName, type) );

        ThreadLocal<CertificateCache> cacheHolder=null;

        // SIGN and ENCR each have their own cache holder, so clearing or filling one does not
        // affect the other.
        if (SdkConstants.CERT_REQUEST_TYPE.SIGN.equals(type)){
            cacheHolder = navSignCertsCache;
        } else if (SdkConstants.CERT_REQUEST_TYPE.ENCR.equals(type)){
            cacheHolder = navEncryptCertsCache;
        }

        CertificateCache certificateCache = cacheHolder.get();
        if(certificateCache==null){
            certificateCache = new CertificateCache(cacheTime);
            cacheHolder.set(certificateCache);
        }

        // Null from the cache means nothing cached or cleared; in that case the list is fetched
        // and stored.
        List<Collection<X509Certificate>> certs = certificateCache.getCertificates();
        if(certs==null){
            if (log.isDebugEnabled()) log.debug("downloading certificates from webservice");
            // The fetch uses the channel name, but the cache holds one list per type per thread,
            // not per channel.
            certs = getWsClientLogic().listCertificates(channelName, type);
            certificateCache.setCertificates(certs);
        }else{
            if (log.isDebugEnabled()) log.debug("certificates retrieved from cache");
        }

        return certs;
    }

    /**
     * Answers a communication test. It decrypts and verifies the body, builds an application
     * receipt with result Processed, queues that receipt for upload, and only then gives the test
     * message to the backend. A MessageException from any of these steps becomes a queued fault
     * reply.
     */
    private void processVPCommunicationTestMessage(String channelName, VPEnvelopeHeader vpEnvelopeHeader, VPEnvelopeHeader replyHeaderTemplate, InputStream messageStream) throws JAXBException, IOException {
        if (log.isDebugEnabled()) log.debug("processVPCommunicationTestMessage called");

        try {
            // Signing certificates are needed to check that the test message was signed by a
            // registered signer.
            List<Collection<X509Certificate>> navSignCertificates = listCertificatesCached(channelName, SdkConstants.CERT_REQUEST_TYPE.SIGN);

            // Decrypts into decrypted.xml, unpacks it into the temp folder and validates the
            // signature; throws on any failure.
            ClientContentSaver contentSaver = decryptVerifyUnpackBusinessMessage(messageStream, navSignCertificates);

            DataSource vpCommunicationTestMessageStream = contentSaver.getContent();


            // Generate VPAppReceiptMessage from VPCommunicationTestMessage
            String vpAppReceiptPath = localTmpPath.get() + File.separator + "vpappreceipt.xml";
            DataSource vpAppReceiptMessageStream = new FileDataSource(vpAppReceiptPath);

            // The attachments unpacked from the test message are reused: they go into the receipt
            // container and to the backend callback.
            List<Attachment> attachments = contentSaver.getAttachments();




            // The receipt has an empty Detail and the result QName "Processed" with no namespace.
            JAXBContext jaxbContext = JAXBContext.newInstance(JAXB_CONTEXT_APP);

            Receipt receipt = new Receipt();
            Detail detail = new Detail();
            receipt.setDetail(detail);
            receipt.setResult(new QName("Processed"));
            ObjectFactory factory = new ObjectFactory();


            Marshaller marshaller = jaxbContext.createMarshaller();
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
            marshaller.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
            OutputStream out=null;

            try {
                out = vpAppReceiptMessageStream.getOutputStream();
                marshaller.marshal(factory.createReceipt(receipt), out);
            } finally {
                IOUtils.closeQuietly(out);
            }

            // The message type of the reply is read back from the marshalled file, not hard coded.
            String messageType = XmlUtils.getMessageType(vpAppReceiptMessageStream.getInputStream());


            // Works on a copy of the template, so the caller's template is not changed, unlike in
            // makeProofOfDeliveryMessage.
            VPEnvelopeHeader vpAppReceiptHeader = new VPEnvelopeHeader(replyHeaderTemplate);

            // Set reply header
            Calendar calendar = new GregorianCalendar();
            vpAppReceiptHeader.setCreated(DateUtils.toXsdDateTime(calendar.getTimeInMillis()));
            // A fresh upper-case UUID becomes the receipt's id, for example "3f2a..." gives
            // "3F2A...".
            vpAppReceiptHeader.setMessageIDRaw(UUID.randomUUID().toString().toUpperCase());
            // The receipt takes over the incoming message's relates-to value, not its message id,
            // while fault replies relate to the incoming message id.
            vpAppReceiptHeader.setRelatesToRaw(vpEnvelopeHeader.getRelatesToRaw());
            vpAppReceiptHeader.setMessageType(messageType);

            BusinessDataContainer businessDataContainer = new BusinessDataContainer();
            businessDataContainer.setBusinessMessageStream(vpAppReceiptMessageStream);
            businessDataContainer.setVPEnvelopeHeader(vpAppReceiptHeader);
            // Stored as an uploadable business message, so it still has to go through
            // prepareForUpload and upload.
            businessDataContainer.setAttachments(attachments);

            // store the VPAppReceipt as uploadable
            getClientStorage().saveUploadableBusinessMessage(businessDataContainer);


            // process the received VPCommunicationTest after VPAppReceipt saved to storage
            InputStream in=null;
            // The backend gets the test content only after the receipt has been stored.
            try {
                in = vpCommunicationTestMessageStream.getInputStream();
                getClientBackend().processVPCommunicationTest(vpEnvelopeHeader, in, attachments);
            } finally {
                IOUtils.closeQuietly(in);
            }


        } catch (MessageException messageException) {
            // Queues a fault reply, tells the backend, and rethrows, so this method never returns
            // normally after a MessageException.
            handleMessageException(messageException, vpEnvelopeHeader, replyHeaderTemplate);
        }
    }


    /**
     * Decrypts, verifies and unpacks an application receipt and hands its content and attachments
     * to the backend. No reply is produced on success, and a MessageException becomes a queued
     * fault reply that is then rethrown.
     */
    private void processVPAppReceiptMessage(String channelName, VPEnvelopeHeader vpEnvelopeHeader, VPEnvelopeHeader replyHeaderTemplate, InputStream messageStream) throws JAXBException, IOException {
        if (log.isDebugEnabled()) log.debug("processVPAppReceiptMessage called");

        try {
            List<Collection<X509Certificate>> navSignCertificates = listCertificatesCached(channelName, SdkConstants.CERT_REQUEST_TYPE.SIGN);

            ClientContentSaver contentSaver = decryptVerifyUnpackBusinessMessage(messageStream, navSignCertificates);

            DataSource businessMessageStream = contentSaver.getContent();
            List<Attachment> attachments = contentSaver.getAttachments();

            // process the received message
            InputStream in=null;
            try {
                in = businessMessageStream.getInputStream();
                // The backend receives the unpacked main content, not the envelope.
                getClientBackend().processVPAppReceipt(vpEnvelopeHeader, in, attachments);
            } finally {
                IOUtils.closeQuietly(in);
            }

        } catch (MessageException messageException) {
            handleMessageException(messageException, vpEnvelopeHeader, replyHeaderTemplate);
        }
    }

    /**
     * Checks a receipt from the server against the message it refers to, then passes it to the
     * backend. The referenced message must be in the uploaded store, because its stored bytes are
     * hashed and compared.
     */
    private void processNAVReceiptMessage(String channelName, VPEnvelopeHeader vpEnvelopeHeader, VPEnvelopeHeader replyHeaderTemplate, InputStream messageStream, SdkConstants.NAV_RECEIPT_TYPE type) throws JAXBException, IOException {
        if (log.isDebugEnabled()) log.debug("processNAVReceiptMessage called");

        try {
            List<Collection<X509Certificate>> navSignCertificates = listCertificatesCached(channelName, SdkConstants.CERT_REQUEST_TYPE.SIGN);

            // relates-to holds the raw id of the message this receipt confirms.
            String relatesToRaw = vpEnvelopeHeader.getRelatesToRaw();
            EnvelopeContainer relatedMessageContainer = getClientStorage().loadUploadedEnvelopedMessage(relatesToRaw);

            // The four-argument overload turns on the registered-signer check.
            ClientContentSaver contentSaver = verifyNAVReceipt(vpEnvelopeHeader, messageStream, navSignCertificates, relatedMessageContainer);

            InputStream in=null;
            try {
                in = contentSaver.getContent().getInputStream();
                // The type tells the backend whether a proof of receipt or a proof of delivery
                // arrived.
                getClientBackend().processNAVReceipt(vpEnvelopeHeader, in, contentSaver.getAttachments(), type);
            } finally {
                IOUtils.closeQuietly(in);
            }



        } catch (MessageException messageException) {
            // only ProofOfDelivery should be responded, otherwise error
            if(!type.equals(SdkConstants.NAV_RECEIPT_TYPE.PROOF_OF_DELIVERY)){
                // For a proof of receipt, the failure is reported to the backend and rethrown
                // without any reply being queued.
                getClientBackend().processMessageFault(vpEnvelopeHeader.getMessageIDRaw(), vpEnvelopeHeader, messageException);
                throw messageException;
            }
            // For a proof of delivery, a fault reply is queued as for business messages.
            handleMessageException(messageException, vpEnvelopeHeader, replyHeaderTemplate);
        }
    }

    /**
     * Default path for every unlisted message type: decrypt, verify, unpack, then backend; a
     * MessageException becomes a queued fault reply and is rethrown.
     */
    private void processBusinessMessage(String channelName, VPEnvelopeHeader vpEnvelopeHeader, VPEnvelopeHeader replyHeaderTemplate, InputStream messageStream) throws JAXBException, IOException {
        if (log.isDebugEnabled()) log.debug("processBusinessMessage called");

        try {
            List<Collection<X509Certificate>> navSignCertificates = listCertificatesCached(channelName, SdkConstants.CERT_REQUEST_TYPE.SIGN);

            ClientContentSaver contentSaver = decryptVerifyUnpackBusinessMessage(messageStream, navSignCertificates);

            List<Attachment> attachments = contentSaver.getAttachments();
            DataSource businessMessageStream = contentSaver.getContent();

            // process the received message
            InputStream in=null;
            try {
                in = businessMessageStream.getInputStream();
                // The stream is closed here after the backend returns, so the backend must finish
                // reading it inside the call.
                getClientBackend().processBusinessMessage(vpEnvelopeHeader, in, attachments);
            } finally {
                IOUtils.closeQuietly(in);
            }

        } catch (MessageException messageException) {
            // The fault relates to the incoming message id.
            handleMessageException(messageException, vpEnvelopeHeader, replyHeaderTemplate);
        }
    }

    /**
     * Convenience overload that always checks the signer against the registered signing
     * certificates.
     */
    private ClientContentSaver verifyNAVReceipt(VPEnvelopeHeader vpEnvelopeHeader, InputStream receiptStream, List<Collection<X509Certificate>> navSignCertificates, EnvelopeContainer relatedMessageContainer) throws IOException, JAXBException {
        return verifyNAVReceipt(vpEnvelopeHeader, receiptStream, navSignCertificates, relatedMessageContainer, true);
    }

    /**
     * Checks a receipt in three steps: extract the binary payload from the receipt XML into
     * signed.zip, unpack it and validate the signature, then parse the unpacked receipt and
     * compare its hash with a hash of the related message. Each failure becomes an
     * SdkMessageException with its own message key. The content saver is returned so the caller
     * can reach the unpacked receipt and attachments.
     */
    private ClientContentSaver verifyNAVReceipt(VPEnvelopeHeader vpEnvelopeHeader, InputStream receiptStream, List<Collection<X509Certificate>> navSignCertificates, EnvelopeContainer relatedMessageContainer, boolean checkSignCertificates) throws IOException, JAXBException {

        InputStream in = null;
        OutputStream out = null;
        ClientContentSaver contentSaver = null;

        // extract the NAVReceipt base64 content from the binary content
        String navReceiptSignedPath = localTmpPath.get() + File.separator + "signed.zip";
        // signed.zip in the thread's folder; any file of that name from an earlier step in the
        // same operation is overwritten.
        DataSource navReceiptSignedStream = new FileDataSource(navReceiptSignedPath);

        boolean found = false;
        try {
            in = receiptStream;
            out = navReceiptSignedStream.getOutputStream();
            // Returns false when the receipt holds no binary payload, which is handled just below.
            // Read errors are wrapped as a binary-content reading error.
            found = getBinaryDataLogic().extractBinaryData(in, out);

        } catch (Exception e) {
            log.error(messageSource.getMessage("error.sdk_ebttransfer.verifynavreceipt_binary_content_reading_error", null, Locale.getDefault()), e);
            throw new SdkMessageException(messageSource.getMessage("error.sdk_ebttransfer.verifynavreceipt_binary_content_reading_error", null, Locale.getDefault()), "sdk_ebttransfer.verifynavreceipt_binary_content_reading_error", e);
        } finally {
            IOUtils.closeQuietly(in);
            IOUtils.closeQuietly(out);
        }
        // A receipt without binary data is rejected with the no_binary_content_found key.
        if (!found) {
            throw new SdkMessageException(messageSource.getMessage("error.sdk_ebttransfer.verifynavreceipt_no_binary_content_found", null, Locale.getDefault()), "sdk_ebttransfer.verifynavreceipt_no_binary_content_found");
        }


        // extract the NAVReceipt from the signed content
        try {
            in = navReceiptSignedStream.getInputStream();
            // Unpacks the zip into the temp folder and validates its signature; the boolean passes
            // on whether the signer must be registered.
            contentSaver = verifyNAVReceiptSignature(in, navSignCertificates, checkSignCertificates);
        } finally {
            IOUtils.closeQuietly(in);
        }
        // The main document unpacked from the zip is the receipt XML parsed below.
        DataSource navReceiptStream = contentSaver.getContent();

        // parse the message
        JAXBContext jaxbContext = JAXBContext.newInstance(JAXB_CONTEXT_NAV);

        // Both values are filled in by whichever receipt branch matches below.
        String hashAlg = null;
        byte[] serverHash = null;

        Unmarshaller unMarshaller = jaxbContext.createUnmarshaller();
        // handle ProofOfReceipt and ProofOfDelivery respectively
        try {
            in = navReceiptStream.getInputStream();
            // The declared type of the root element decides whether the receipt is a proof of
            // receipt or a proof of delivery; both carry the same related-hash structure.
            JAXBElement element = (JAXBElement) unMarshaller.unmarshal(in);
            if (ProofOfReceiptType.class.equals(element.getDeclaredType())) { // ProofOfReceipt
                JAXBElement<ProofOfReceiptType> root = (JAXBElement<ProofOfReceiptType>) element;
                ProofOfReceiptType proofOfReceiptType = root.getValue();
                hashAlg = proofOfReceiptType.getRelatedMessageHash().getHashAlgorithm();
                // The raw hash bytes become upper-case hex text and then its bytes. For example,
                // bytes 0x0A 0xFF give "0AFF", so the client hash must be the same upper-case hex
                // text to match.
                serverHash = new String(Hex.encodeHex(proofOfReceiptType.getRelatedMessageHash().getValue(), false)).getBytes();

            } else if (ProofOfDeliveryType.class.equals(element.getDeclaredType())) { // ProofOfDelivery
                JAXBElement<ProofOfDeliveryType> root = (JAXBElement<ProofOfDeliveryType>) element;
                ProofOfDeliveryType proofOfDeliveryType = root.getValue();
                hashAlg = proofOfDeliveryType.getRelatedMessageHash().getHashAlgorithm();
                serverHash = new String(Hex.encodeHex(proofOfDeliveryType.getRelatedMessageHash().getValue(), false)).getBytes();
            }
        } catch (Exception e) {
            log.error(messageSource.getMessage("error.sdk_ebttransfer.verifynavreceipt_unmarshall_error", null, Locale.getDefault()), e);
            throw new SdkMessageException(messageSource.getMessage("error.sdk_ebttransfer.verifynavreceipt_unmarshall_error", null, Locale.getDefault()), "sdk_ebttransfer.verifynavreceipt_unmarshall_error", e);
        } finally {
            IOUtils.closeQuietly(in);
        }

        // compare hash values
        try {
            in = relatedMessageContainer.getContentStream().getInputStream();
            // Hashes the stored related message with the algorithm named in the receipt, not with
            // the configured hashAlgorithm.
            byte[] clientHash = getHashLogic().getHash(hashAlg, in).getBytes();
            if (log.isDebugEnabled())log.debug("client hash:" + new String(clientHash));

            // Arrays.equals compares the two hex texts byte for byte, so a difference in letter
            // case alone already counts as a mismatch.
            if(!Arrays.equals(serverHash, clientHash)){
                throw new SdkMessageException(messageSource.getMessage("error.sdk_ebttransfer.verifynavreceipt_hash_value_diff", null, Locale.getDefault()), "sdk_ebttransfer.verifynavreceipt_hash_value_diff");
            }

        } catch (Exception e) {
            // The mismatch exception thrown just above is also caught here, so callers see the
            // hash_check_failed key both for a mismatch and for a read or hash failure.
            log.error(messageSource.getMessage("error.sdk_ebttransfer.verifynavreceipt_hash_check_failed", null, Locale.getDefault()), e);
            throw new SdkMessageException(messageSource.getMessage("error.sdk_ebttransfer.verifynavreceipt_hash_check_failed", null, Locale.getDefault()), "sdk_ebttransfer.verifynavreceipt_hash_check_failed", e);
        } finally {
            IOUtils.closeQuietly(in);
        }

        return contentSaver;
    }

    /**
     * Builds a signed, enveloped proof of delivery for a received envelope. It hashes the envelope
     * bytes, puts algorithm and hash into a proof of delivery, marshals it to unsigned.xml, signs
     * that into signed.zip and envelopes it into delivery.xml. It overwrites the id, relates-to,
     * type and creation time of replyHeaderTemplate itself.
     */
    private EnvelopeContainer makeProofOfDeliveryMessage(EnvelopeContainer container, VPEnvelopeHeader replyHeaderTemplate) throws JAXBException, IOException, DecoderException, NoSuchAlgorithmException, KeyStoreException {

        EnvelopeContainer proofOfDeliveryContainer = new EnvelopeContainer();

        // Hash calculation
        String hash=null;
        InputStream in = container.getContentStream().getInputStream();
        try{
            // The hash covers the whole stored envelope as received, so any byte change in storage
            // would break a later check on the other side.
            hash = getHashLogic().getHash(getHashAlgorithm(), in);
        } finally{
            IOUtils.closeQuietly(in);
        }

        // Fill up ProofOfDelivery POJO
        ProofOfDeliveryType proofOfDeliveryType = new ProofOfDeliveryType();
        RelatedMessageHashType relatedMessageHashType = new RelatedMessageHashType();
        relatedMessageHashType.setHashAlgorithm(getHashAlgorithm());
        // The hash comes back as hex text and is turned into raw bytes; decodeHex rejects text of
        // odd length or with non-hex characters.
        relatedMessageHashType.setValue(Hex.decodeHex(hash.toCharArray()));
        proofOfDeliveryType.setRelatedMessageHash(relatedMessageHashType);

        // Marshal the ProofOfDelivery POJO back to XML
        String unSignedPath = localTmpPath.get() + File.separator + "unsigned.xml";
        // unsigned.xml is the input to signing and is also read to find the message type.
        DataSource proofOfDelivery = new FileDataSource(unSignedPath);

        JAXBContext jaxbContext = JAXBContext.newInstance(JAXB_CONTEXT_NAV);

        hu.gov.taltatia.ebt.client.sdk.model.xml.nav.ObjectFactory factory = new hu.gov.taltatia.ebt.client.sdk.model.xml.nav.ObjectFactory();
        Marshaller marshaller = jaxbContext.createMarshaller();
        marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
        marshaller.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");

        OutputStream out=null;
        try{
            out = proofOfDelivery.getOutputStream();
            marshaller.marshal(factory.createProofOfDelivery(proofOfDeliveryType), out);
        }finally{
            IOUtils.closeQuietly(out);
        }

        // The envelope message type is taken from the marshalled XML itself.
        String messageType = XmlUtils.getMessageType(proofOfDelivery.getInputStream());

        // sign the proofOfDelivery
        String signedPath = localTmpPath.get() + File.separator + "signed.zip";
        DataSource proofOfDeliverySigned = new FileDataSource(signedPath);

        try{
            out = proofOfDeliverySigned.getOutputStream();
            // The unsigned proof is given to the signer as a DataSource; the signed output goes to
            // signed.zip.
            signDocuments(proofOfDelivery, out);
        }finally{
            IOUtils.closeQuietly(out);
        }

        // fill up messageheader template
        String proofOfDeliveryGuid = UUID.randomUUID().toString().toUpperCase();
        // The new upper-case UUID is used for the envelope header and for the returned container.
        replyHeaderTemplate.setMessageIDRaw(proofOfDeliveryGuid);
        replyHeaderTemplate.setRelatesToRaw(container.getMessageIDRaw());
        // relates-to is set to the received envelope's id, so the proof refers to the message it
        // confirms.
        replyHeaderTemplate.setMessageType(messageType);

        // One Calendar instant is used for the header's creation time and the container's creation
        // time, so both match.
        Calendar calendar = new GregorianCalendar();
        replyHeaderTemplate.setCreated(DateUtils.toXsdDateTime(calendar.getTimeInMillis()));
        proofOfDeliveryContainer.setCreated(calendar);

        // make proofOfDeliveryMessage.xml
        String deliveryPath = localTmpPath.get() + File.separator + "delivery.xml";
        DataSource proofOfDeliveryStream = new FileDataSource(deliveryPath);
        // The signed zip is enveloped with the flag true, while prepareForUpload passes false.
        VPEnveloper.makeEnvelope(replyHeaderTemplate, proofOfDeliverySigned.getInputStream(), true, proofOfDeliveryStream.getOutputStream());

        // fill up proofOfDeliveryContainer
        proofOfDeliveryContainer.setMessageIDRaw(proofOfDeliveryGuid);
        // The returned container reads delivery.xml lazily, so that file must still exist when the
        // caller stores or sends it.
        proofOfDeliveryContainer.setContentStream(proofOfDeliveryStream);

        return proofOfDeliveryContainer;
    }

    /**
     * Unpacks a signed zip into the thread's folder through ClientContentSaver, then validates the
     * signature part against the unpacked documents. IOExceptions from unpacking become
     * SdkMessageException, and validation failures come from validate.
     */
    private ClientContentSaver verifyNAVReceiptSignature(InputStream receiptSignedStream, List<Collection<X509Certificate>> navSignCertificates, boolean checkSignCertificates) throws IOException {

        InputStream in = null;

        // The content saver writes unpacked entries under the current folder and keeps handles to
        // the main content, the signature and the attachments.
        ClientContentSaver contentSaver = new ClientContentSaver(localTmpPath.get());
        try {
            zipExtractLogic.extractZip(receiptSignedStream, contentSaver);
        } catch (IOException ioe){
            log.error(messageSource.getMessage("error.sdk_ebttransfer.verifynavreceiptsignature_extractzip", null, Locale.getDefault()), ioe);
            throw new SdkMessageException(messageSource.getMessage("error.sdk_ebttransfer.verifyproofofdelivery_extractzip", null, Locale.getDefault()), "sdk_ebttransfer.verifynavreceiptsignature_extractzip", ioe);
        }

        DataSource signature = contentSaver.getSignature();

        // validation of the downloaded data
        ZipBackedMultiDocument signedDocuments=null;
        try{
            // The signed documents are read back from the same folder, so unpacking has to finish
            // first. The document set is closed even when validation throws.
            signedDocuments = new ZipBackedMultiDocument(localTmpPath.get());
            validate(signature, signedDocuments, navSignCertificates, checkSignCertificates);
        } finally{
            if(signedDocuments!=null){
                signedDocuments.close();
            }
        }

        return contentSaver;
    }

    /**
     * Decrypts an incoming body into decrypted.xml, unpacks the zip into the temp folder and
     * validates the signature with the registered-signer check on. Returns the saver holding the
     * unpacked content and attachments.
     */
    private ClientContentSaver decryptVerifyUnpackBusinessMessage(InputStream bodyMessageStream, List<Collection<X509Certificate>> navSignCertificates) throws IOException {
        ClientContentSaver contentSaver = null;

        // decrypted.xml shares the folder with the unpacked entries; both depend on localTmpPath
        // being set by the calling operation.
        String decryptedPath = localTmpPath.get() + File.separator + "decrypted.xml";
        DataSource decryptedMessageStream = new FileDataSource(decryptedPath);

        // DECRYPT
        InputStream in=null;
        OutputStream out=null;
        try {
            in = bodyMessageStream;
            out = decryptedMessageStream.getOutputStream();
            // Also closes the caller's body stream in the finally block below; the callers' own
            // closeQuietly then has no further effect.
            decryptDocument(in, out);
        }catch (BaseException e){ // forward BaseException
            // SDK exceptions such as the keystore error from decryptDocument keep their type and
            // key.
            throw e;
        }catch (Exception e) { // cover any other exceptions
            // Any other decryption failure becomes an SdkMessageException, which the process
            // methods turn into a fault reply.
            log.error(messageSource.getMessage("error.sdk_ebttransfer.decryptverify_decrypt_failed", null, Locale.getDefault()), e);
            throw new SdkMessageException(messageSource.getMessage("error.sdk_ebttransfer.decryptverify_decrypt_failed", null, Locale.getDefault()), "sdk_ebttransfer.decryptverify_decrypt_failed", e);
        } finally {
            IOUtils.closeQuietly(in);
            IOUtils.closeQuietly(out);
        }

        // A new saver is made for the unpacked entries.
        contentSaver = new ClientContentSaver(localTmpPath.get());
        try {
            in = decryptedMessageStream.getInputStream();
            // An unzip failure means the decrypted body was not a valid package and is reported
            // with the decryptverify_unzip_failed key.
            zipExtractLogic.extractZip(in, contentSaver);
        } catch (IOException ioe){
            log.error(messageSource.getMessage("error.sdk_ebttransfer.decryptverify_unzip_failed", null, Locale.getDefault()), ioe);
            throw new SdkMessageException(messageSource.getMessage("error.sdk_ebttransfer.decryptverify_unzip_failed", null, Locale.getDefault()), "sdk_ebttransfer.decryptverify_unzip_failed", ioe);
        }finally{
            IOUtils.closeQuietly(in);
        }

        DataSource signature = contentSaver.getSignature();

        // validation of the downloaded data
        ZipBackedMultiDocument signedDocuments=null;
        try{
            signedDocuments = new ZipBackedMultiDocument(localTmpPath.get());
            // The three-argument overload always checks that the signer is registered.
            validate(signature, signedDocuments, navSignCertificates);
        } finally{
            if(signedDocuments!=null){
                signedDocuments.close();
            }
        }

        return contentSaver;
    }



    /**
     * Convenience overload that always checks registered signers.
     */
    private void validate(DataSource signature, Document signedDocuments, List<Collection<X509Certificate>> navSignCertificates) throws IOException {
        validate(signature, signedDocuments, navSignCertificates, true);
    }

    /**
     * Validates an ASiC-E signature in order: format check, full validation, then optionally the
     * signer list. The first failing step throws, and a failure marked as a user error or a format
     * problem becomes SdkMessageException. Environment errors, other errors and an invalid
     * signature become SdkEnvironmentException.
     */
    private void validate(DataSource signature, Document signedDocuments, List<Collection<X509Certificate>> navSignCertificates, boolean checkSignCertificates) throws IOException {
        // test if validation is needed
        if (YES.equalsIgnoreCase(getNovalidate())) {
            // With novalidate on, none of the checks below run, including the registered-signer
            // check.
            return; // if options set to no validation, then donot validate!
        }

        InputStream in = null;

        // Validate source ASiC-E file
        try {
            in = signature.getInputStream();
            // A quick structural check of the signature XML runs before the costlier full
            // validation; null means the format is acceptable.
            ValidationLogic.AsicFormatError error = getValidationLogic().checkAsicFormat(in);
            if (error != null) {
                String messageKey;
                // Each format error maps to its own detail key carried in the exception; any error
                // not listed uses the generic format key.
                switch (error) {
                    case EMPTY_XML:
                        messageKey = "sign_validation.empty_signature_xml";
                        break;
                    case MISSING_XADESSIGNATURES:
                        messageKey = "sign_validation.signature_xml_missing_xadessignature";
                        break;
                    case MISSING_SIGNATURE:
                        messageKey = "sign_validation.signature_xml_missing_signature";
                        break;
                    default:
                        messageKey = "sign_validation.signature_xml_format_error";
                        break;
                }

                throw new SdkMessageException(messageSource.getMessage("error.sdk_ebttransfer.validate_user_error", null, Locale.getDefault()), "sdk_ebttransfer.validate_user_error", messageKey);
            }
        } finally {
            IOUtils.closeQuietly(in);
        }


        // Validation
        try{
            in = signature.getInputStream();
            // The signature stream is opened again, because the format check above consumed and
            // closed it.
            SingleDocument signatureDoc = new SingleDocument(in, signature.getName());
            // Validates the signature against the unpacked signed documents and returns both an
            // evaluation and the signer certificates.
            ValidationResult result = getValidationLogic().validate(signatureDoc, signedDocuments);
            // The error flags are checked before the validity flag, so a result with an error flag
            // set is reported by that error even if it also marks the signature as invalid.
            if (result.getEvaluationResult().isUserError()) {
                throw new SdkMessageException(messageSource.getMessage("error.sdk_ebttransfer.validate_user_error", null, Locale.getDefault()), "sdk_ebttransfer.validate_user_error", result.toString());
            }
            if (result.getEvaluationResult().isEnvironmentError()) {
                throw new SdkEnvironmentException(messageSource.getMessage("error.sdk_ebttransfer.validate_environment_error", null, Locale.getDefault()), "sdk_ebttransfer.validate_environment_error", result.toString());
            }
            if (result.getEvaluationResult().isOtherError()) {
                throw new SdkEnvironmentException(messageSource.getMessage("error.sdk_ebttransfer.validate_other_error", null, Locale.getDefault()), "sdk_ebttransfer.validate_other_error", result.toString());
            }
            // Reached only when no error flag is set; an invalid signature then counts as an
            // environment-type failure.
            if (!result.getEvaluationResult().isSignatureValid()) {
                throw new SdkEnvironmentException(messageSource.getMessage("error.sdk_ebttransfer.validate_illegal_state_error", null, Locale.getDefault()), "sdk_ebttransfer.validate_illegal_state_error", result.toString());
            }

            // check if sign cert is in the registered list
            if (checkSignCertificates){
                // Passes when any signer certificate equals any registered certificate in any
                // collection. For example, registered [[A,B],[C]] and signers [C] succeed, while
                // signers [D] fail.
                boolean signerFound = false;
                for(Collection<X509Certificate> certificates : navSignCertificates){
                    for (X509Certificate felhCert : certificates) {
                        for (X509Certificate signerCert : result.getSignerCertificates()) {

                            if(log.isDebugEnabled()){
                                log.debug("----------------------");
                                log.debug("Comparing certificates");
                                log.debug("Registered Cert");
                                log.debug(felhCert);
                                log.debug("Signer Cert");
                                log.debug(signerCert);
                            }
                            // X509Certificate.equals compares the encoded certificates, so only
                            // the exact same certificate matches; a renewed certificate with the
                            // same subject does not.
                            if (signerCert.equals(felhCert)) {
                                signerFound = true;
                                if(log.isDebugEnabled())log.debug("Certificates equal");
                            }else{
                                if(log.isDebugEnabled())log.debug("Certificates differ");
                            }
                        }
                    }
                }

                // An empty registered list, or an empty signer list, always ends here with the
                // signer_not_registered key.
                if (!signerFound) {
                    throw new SdkMessageException(messageSource.getMessage("error.sdk_ebttransfer.validate_signer_not_registered", null, Locale.getDefault()), "sdk_ebttransfer.validate_signer_not_registered");
                }
            }

        } finally{
            IOUtils.closeQuietly(in);
        }
    }

    /**
     * Turns a MessageException into a VPFault reply queued for upload, tells the backend about the
     * fault and rethrows. Callers therefore never continue after it, and the reply still has to go
     * through prepareForUpload and upload.
     */
    private void handleMessageException(MessageException messageException, VPEnvelopeHeader vpEnvelopeHeader, VPEnvelopeHeader replyHeaderTemplate) throws JAXBException, IOException {
        // Generate VPFault Message from MessageException
        Fault fault = new Fault();
        // The fault code is the exception's message text, and the subcode is a QName built from
        // its sub-code.
        fault.setCode(messageException.getMessage()); // fault code

        Subcode subcode = new Subcode();
        subcode.setValue(new QName(messageException.getSubCode())); // fault subcode
        StringWriter errors = new StringWriter();
        // The full stack trace is placed in the subcode text of the fault reply.
        messageException.printStackTrace(new PrintWriter(errors));
        subcode.setText(errors.toString()); // stacktrace in fault subcode text

        fault.setSubcode(subcode);

        // vpfault.xml lives in the thread's folder and is the body of the queued reply.
        String vpFaultPath = localTmpPath.get() + File.separator + "vpfault.xml";
        DataSource faultMessageStream = new FileDataSource(vpFaultPath);

        JAXBContext jaxbContext = JAXBContext.newInstance(JAXB_CONTEXT_FAULT);

        hu.gov.taltatia.ebt.client.sdk.model.xml.fault.ObjectFactory factory = new hu.gov.taltatia.ebt.client.sdk.model.xml.fault.ObjectFactory();
        Marshaller marshaller = jaxbContext.createMarshaller();
        marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
        marshaller.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");

        OutputStream out=null;
        try{
            out = faultMessageStream.getOutputStream();
            marshaller.marshal(factory.createFault(fault), out);
        }finally{
            IOUtils.closeQuietly(out);
        }

        // The reply's message type is read from the marshalled fault.
        String messageType = XmlUtils.getMessageType(faultMessageStream.getInputStream());

        // Set reply header
        VPEnvelopeHeader vpFaultHeader = new VPEnvelopeHeader(replyHeaderTemplate);

        // The reply header is a copy of the template with a fresh creation time and a new
        // upper-case UUID, so the caller's template is not changed.
        Calendar calendar = new GregorianCalendar();
        vpFaultHeader.setCreated(DateUtils.toXsdDateTime(calendar.getTimeInMillis()));
        vpFaultHeader.setMessageIDRaw(UUID.randomUUID().toString().toUpperCase());
        // The fault relates to the incoming message id, so the other side can match it to the
        // message that failed.
        vpFaultHeader.setRelatesToRaw(vpEnvelopeHeader.getMessageIDRaw());
        vpFaultHeader.setMessageType(messageType);

        // No attachments are set on the fault container.
        BusinessDataContainer businessDataContainer = new BusinessDataContainer();
        businessDataContainer.setBusinessMessageStream(faultMessageStream);
        businessDataContainer.setVPEnvelopeHeader(vpFaultHeader);

        // store the reply message as uploadable
        getClientStorage().saveUploadableBusinessMessage(businessDataContainer);

        // process the message as a fault
        getClientBackend().processMessageFault(vpEnvelopeHeader.getMessageIDRaw(), vpEnvelopeHeader, messageException);

        // Rethrown only after storage and backend have been updated, so the reply is queued even
        // though the operation ends with an exception.
        throw messageException;

    }

    /**
     * KeyStoreException becomes SdkUserException with the keystore key; any other failure passes
     * through unchanged to the caller's handler.
     */
    private void encryptDocument(InputStream plain, OutputStream encrypted, List<Collection<X509Certificate>> certs) throws Exception {

        try{
            getEncrypterLogic().encryptDocument(plain, encrypted, certs);
        }catch(KeyStoreException ke){
            throw new SdkUserException(messageSource.getMessage("error.sdk_ebttransfer.keystore_exception", null, Locale.getDefault()), "sdk_ebttransfer.keystore_exception", ke);
        }

    }

    /**
     * Same mapping as encryptDocument: keystore problems become SdkUserException, everything else
     * propagates as is.
     */
    private void decryptDocument(InputStream encrypted, OutputStream plain) throws Exception {
        try{
            getDecrypterLogic().decryptDocument(encrypted, plain);
        }catch(KeyStoreException ke){
            throw new SdkUserException(messageSource.getMessage("error.sdk_ebttransfer.keystore_exception", null, Locale.getDefault()), "sdk_ebttransfer.keystore_exception", ke);
        }
    }


    /**
     * KeyStoreException becomes SdkUserException. A RuntimeException whose cause is an IOException
     * becomes SdkEnvironmentException with the tsp_io_exception key. Any other RuntimeException is
     * rethrown unchanged.
     */
    private void signDocuments(DataSource original, OutputStream signed) throws IOException, NoSuchAlgorithmException {
        try{
            getSignerLogic().signDocuments(original, signed);
        } catch(KeyStoreException ke){
            throw new SdkUserException(messageSource.getMessage("error.sdk_ebttransfer.keystore_exception", null, Locale.getDefault()), "sdk_ebttransfer.keystore_exception", ke);
        } catch(RuntimeException re){
            // Only the direct cause is checked; an IOException nested deeper leaves the
            // RuntimeException unchanged.
            if(re.getCause()!=null && re.getCause() instanceof IOException){
                throw new SdkEnvironmentException(messageSource.getMessage("error.sdk_ebttransfer.tsp_io_exception", null, Locale.getDefault()), "sdk_ebttransfer.tsp_io_exception", re);
            }else{
                throw re;
            }
        }
    }

}
