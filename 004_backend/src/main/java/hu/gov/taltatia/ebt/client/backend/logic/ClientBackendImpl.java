/*
 * Stores every incoming message in its own folder under downloadProcessedFolder. Each process*
 * callback hands saveMessage some mix of envelope header, content stream, attachments or
 * exception, and wraps any failure in ClientInternalException. saveMessage replaces the folder,
 * then writes the header as properties, the content as content.xml, attachments under Attachments
 * and the exception as a stack trace, each only if present. resolveInside keeps every resolved
 * path within its base folder. As an InitializingBean, afterPropertiesSet runs after the setters
 * and rejects an empty folder setting.
 */
package hu.gov.taltatia.ebt.client.backend.logic;

import hu.gov.taltatia.ebt.client.backend.BackendConstants;
import hu.gov.taltatia.ebt.client.sdk.SdkConstants;
import hu.gov.taltatia.ebt.client.sdk.exception.ClientInternalException;
import hu.gov.taltatia.ebt.client.sdk.exception.base.MessageException;
import hu.gov.taltatia.ebt.client.sdk.logic.ClientBackend;
import hu.gov.taltatia.ebt.client.sdk.model.Attachment;
import hu.gov.taltatia.ebt.client.sdk.model.VPEnvelopeHeader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.MessageSource;

public class ClientBackendImpl implements ClientBackend, InitializingBean {
    private static final Log log = LogFactory.getLog(ClientBackendImpl.class);

    /**
     * Used only to build the error text when the folder property is missing.
     */
    private MessageSource messageSource;
    /**
     * Root folder for stored messages; each message gets a subfolder named by its raw message ID.
     */
    private String downloadProcessedFolder;

    public void setMessageSource(MessageSource messageSource) {
        this.messageSource = messageSource;
    }

    public MessageSource getMessageSource() {
        return messageSource;
    }

    public void setDownloadProcessedFolder(String downloadProcessedFolder) {
        this.downloadProcessedFolder = downloadProcessedFolder;
    }

    public String getDownloadProcessedFolder() {
        return downloadProcessedFolder;
    }

    /**
     * StringUtils.isEmpty treats both null and "" as unset, and messageSource must already be set
     * so the error text can be looked up.
     */
    public void afterPropertiesSet() {
        if (StringUtils.isEmpty(downloadProcessedFolder)) {
            throw new ClientInternalException(messageSource.getMessage("error.property_not_set", new Object[]{"downloadProcessedFolder"}, Locale.getDefault()), "error.property_not_set");
        }
    }

    /**
     * A null header fails on getMessageIDRaw, and that exception is caught and wrapped like any
     * other.
     */
    public void processVPFault(VPEnvelopeHeader vpEnvelopeHeader, InputStream messageStream) {
        if (log.isInfoEnabled()) {
            log.info("ClientBackendImpl.processVPFault() called!");
        }
        
        try {
            saveMessage(vpEnvelopeHeader.getMessageIDRaw(), vpEnvelopeHeader, messageStream, null, null);
        } catch (Exception e) {
            log.error("processVPFault.error", e);
            // The same key is passed as both message and code, and the original exception is kept
            // as the cause.
            throw new ClientInternalException("client_clientbackend.internal_error", "client_clientbackend.internal_error", e);
        }
    }

    public void processVPAppReceipt(VPEnvelopeHeader vpEnvelopeHeader, InputStream messageStream, List<Attachment> attachments) {
        if (log.isInfoEnabled()) {
            log.info("ClientBackendImpl.processVPAppReceipt() called!");
        }

        try {
            saveMessage(vpEnvelopeHeader.getMessageIDRaw(), vpEnvelopeHeader, messageStream, attachments, null);
        } catch (Exception e) {
            log.error("processVPCommunicationTest.error", e);
            throw new ClientInternalException("client_clientbackend.internal_error", "client_clientbackend.internal_error", e);
        }
    }

    public void processVPCommunicationTest(VPEnvelopeHeader vpEnvelopeHeader, InputStream messageStream, List<Attachment> attachments) {
        if (log.isInfoEnabled()) {
            log.info("ClientBackendImpl.processVPCommunicationTest() called!");
        }

        try {
            saveMessage(vpEnvelopeHeader.getMessageIDRaw(), vpEnvelopeHeader, messageStream, attachments, null);
        } catch (Exception e) {
            log.error("processVPCommunicationTest.error", e);
            throw new ClientInternalException("client_clientbackend.internal_error", "client_clientbackend.internal_error", e);
        }
    }

    /**
     * The receipt type only appears in the log; it is stored the same way as the other message
     * kinds.
     */
    public void processNAVReceipt(VPEnvelopeHeader vpEnvelopeHeader, InputStream messageStream, List<Attachment> attachments, SdkConstants.NAV_RECEIPT_TYPE type) {
        if (log.isInfoEnabled()) {
            log.info(String.format("ClientBackendImpl.processNAVReceipt() called! type: %s", type));
        }

        try {
            saveMessage(vpEnvelopeHeader.getMessageIDRaw(), vpEnvelopeHeader, messageStream, attachments, null);
        } catch (Exception e) {
            log.error("processNAVReceipt.error", e);
            throw new ClientInternalException("client_clientbackend.internal_error", "client_clientbackend.internal_error", e);
        }
    }

    public void processBusinessMessage(VPEnvelopeHeader vpEnvelopeHeader, InputStream messageStream, List<Attachment> attachments) {
        if (log.isInfoEnabled()) {
            log.info("ClientBackendImpl.processBusinessMessage() called!");
        }

        try {
            saveMessage(vpEnvelopeHeader.getMessageIDRaw(), vpEnvelopeHeader, messageStream, attachments, null);
        } catch (Exception e) {
            log.error("processBusinessMessage.error", e);
            throw new ClientInternalException("client_clientbackend.internal_error", "client_clientbackend.internal_error", e);
        }
    }

    /**
     * The ID comes in separately, so the folder name does not depend on the header, which
     * saveMessage skips when it is null.
     */
    public void processMessageFault(String messageIDRaw, VPEnvelopeHeader vpEnvelopeHeader, MessageException messageException) {
        if (log.isInfoEnabled()) {
            log.info("ClientBackendImpl.processMessageFault() called!");
        }

        try {
            saveMessage(messageIDRaw, vpEnvelopeHeader, null, null, messageException);
        } catch (Exception e) {
            log.error("processMessageFault.error", e);
            throw new ClientInternalException("client_clientbackend.internal_error", "client_clientbackend.internal_error", e);
        }
    }

    private void saveMessage(String messageIDRaw, VPEnvelopeHeader vpEnvelopeHeader, InputStream messageStream, List<Attachment> attachments, MessageException messageException) throws IOException, FileNotFoundException {
        // The ID must resolve strictly below the root: with root /data/proc, "../other" becomes
        // /data/other and "." becomes /data/proc, and both fail the prefix check with an
        // IOException.
        File directory = resolveInside(new File(getDownloadProcessedFolder()), messageIDRaw);
        String directoryPath = directory.getPath();
        // Reprocessing the same ID starts from an empty folder, so files from an earlier run, such
        // as old attachments, are not left behind.
        if (directory.exists()) {
            FileUtils.deleteDirectory(directory);
        }
        // One variable is reused for each file; every use is closed in its own finally block
        // before the next assignment.
        FileOutputStream fos = null;
        FileUtils.forceMkdir(directory);

        // Save VPEnvelopeHeader
        if (vpEnvelopeHeader != null) {
            String fileName = directoryPath + File.separator + BackendConstants.VPENVELOPEHEADER_FILE_NAME;
            Properties props = vpEnvelopeHeader.getProperties();
            try {
                fos = new FileOutputStream(fileName);
                // A null comment still leaves the timestamp comment line that Properties.store
                // always writes.
                props.store(fos, null);
            } finally {
                IOUtils.closeQuietly(fos);
            }
        }

        // Save content stream
        if (messageStream != null) {
            String fileName = directoryPath + File.separator + BackendConstants.CONTENT_FILE_NAME;
            try {
                fos = new FileOutputStream(fileName);
                IOUtils.copy(messageStream, fos);
            } finally {
                // The caller's stream is closed here after being copied, even when the copy fails.
                IOUtils.closeQuietly(messageStream);
                IOUtils.closeQuietly(fos);
            }
        }

        // Save attachments
        if (attachments != null && attachments.size() > 0) {
            InputStream in = null;
            String attachmentDirectoryPath = directoryPath + File.separator + BackendConstants.ATTACHMENT_DIR;
            FileUtils.forceMkdir(new File(attachmentDirectoryPath));

            for (Attachment attachment : attachments) {
                // An attachment name that escapes the folder throws partway through the loop;
                // files written before it stay on disk and the exception reaches the caller's
                // wrapper.
                File attachmentFile = resolveInside(new File(attachmentDirectoryPath), attachment.getFileName());
                try {
                    fos = new FileOutputStream(attachmentFile);
                    in = attachment.getContentStream().getInputStream();
                    IOUtils.copy(in, fos);
                } finally {
                    IOUtils.closeQuietly(in);
                    IOUtils.closeQuietly(fos);
                }
            }
        }

        // Save MessageException
        if (messageException != null) {
            // The whole stack trace, including any causes, is written as plain text.
            String fileName = directoryPath + File.separator + BackendConstants.MESSAGEEXCEPTION_FILE_NAME;
            PrintStream printStream = null;
            try {
                printStream = new PrintStream(new FileOutputStream(fileName));
                messageException.printStackTrace(printStream);
            } finally {
                IOUtils.closeQuietly(printStream);
            }
        }
    }

    /**
     * Canonicalizing both paths resolves ".." segments and symbolic links before the prefix
     * comparison, so a path that leaves the base is rejected rather than returned.
     */
    private static File resolveInside(File base, String name) throws IOException {
        File baseDir = base.getCanonicalFile();
        File target = new File(baseDir, name).getCanonicalFile();
        String prefix = baseDir.getPath();
        // Without the trailing separator, a sibling such as /data/proc2/x would pass the prefix
        // test for /data/proc.
        if (!prefix.endsWith(File.separator)) {
            prefix = prefix + File.separator;
        }
        if (!target.getPath().startsWith(prefix)) {
            throw new IOException("Invalid file name: " + name);
        }
        return target;
    }
}
