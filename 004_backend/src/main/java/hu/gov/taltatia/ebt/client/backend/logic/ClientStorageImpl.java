/*
 * Keeps client messages and certificates as files under six configured folders, with one
 * subdirectory per message ID. Incoming enveloped messages go to the downloaded folder, business
 * messages waiting to be enveloped go to the upload-prepare folder, enveloped messages waiting to
 * be sent go to the upload folder, and sent ones go to the upload-finished folder. Each pending
 * message directory holds a status properties file, written unprocessed on save and rewritten by
 * the set-processed methods; the list methods return only directories still marked unprocessed.
 * Every message path passes through resolveStoragePath, which keeps it inside its base folder.
 */
package hu.gov.taltatia.ebt.client.backend.logic;

import hu.gov.taltatia.ebt.client.backend.BackendConstants;
import hu.gov.taltatia.ebt.client.sdk.SdkConstants;
import hu.gov.taltatia.ebt.client.sdk.exception.ClientInternalException;
import hu.gov.taltatia.ebt.client.sdk.exception.ClientMessageException;
import hu.gov.taltatia.ebt.client.sdk.exception.base.BaseException;
import hu.gov.taltatia.ebt.client.sdk.exception.base.MessageException;
import hu.gov.taltatia.ebt.client.sdk.logic.ClientStorage;
import hu.gov.taltatia.ebt.client.sdk.model.Attachment;
import hu.gov.taltatia.ebt.client.sdk.model.BusinessDataContainer;
import hu.gov.taltatia.ebt.client.sdk.model.EnvelopeContainer;
import hu.gov.taltatia.ebt.client.sdk.model.VPEnvelopeHeader;
import hu.gov.taltatia.ebt.client.sdk.utils.WSUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import javax.activation.FileDataSource;
import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.MessageSource;

public class ClientStorageImpl implements ClientStorage, InitializingBean {

    private static final Log log = LogFactory.getLog(ClientStorageImpl.class);

    /**
     * Resolves every error text in this class, always with the JVM default locale; it must be set
     * before afterPropertiesSet runs, because the validation there already uses it.
     */
    private MessageSource messageSource;

    /**
     * Base folders. Each message-specific method joins one of these with a message ID through
     * resolveStoragePath. The certificate folder gets one timestamped subdirectory per
     * saveDownloadedCertificates call. downloadProcessedFolder is only validated and created here.
     */
    private String downloadedFolder;
    private String downloadProcessedFolder;
    private String uploadPrepareFolder;
    private String uploadFolder;
    private String uploadFinishedFolder;
    private String certificateFolder;

    public void setMessageSource(MessageSource messageSource) {
        this.messageSource = messageSource;
    }

    public MessageSource getMessageSource() {
        return messageSource;
    }

    public void setDownloadedFolder(String downloadedFolder) {
        this.downloadedFolder = downloadedFolder;
    }

    public String getDownloadedFolder() {
        return downloadedFolder;
    }

    public void setDownloadProcessedFolder(String downloadProcessedFolder) {
        this.downloadProcessedFolder = downloadProcessedFolder;
    }

    public String getDownloadProcessedFolder() {
        return downloadProcessedFolder;
    }

    public void setUploadPrepareFolder(String uploadPrepareFolder) {
        this.uploadPrepareFolder = uploadPrepareFolder;
    }

    public String getUploadPrepareFolder() {
        return uploadPrepareFolder;
    }

    public void setUploadFolder(String uploadFolder) {
        this.uploadFolder = uploadFolder;
    }

    public String getUploadFolder() {
        return uploadFolder;
    }

    public void setUploadFinishedFolder(String uploadFinishedFolder) {
        this.uploadFinishedFolder = uploadFinishedFolder;
    }

    public String getUploadFinishedFolder() {
        return uploadFinishedFolder;
    }

    public void setCertificateFolder(String certificateFolder) {
        this.certificateFolder = certificateFolder;
    }

    public String getCertificateFolder() {
        return certificateFolder;
    }

    /**
     * Spring calls this once the setters have run. All six folder properties are checked before
     * any directory is created, so a missing property fails startup with nothing created on disk.
     */
    public void afterPropertiesSet() {

        if (StringUtils.isEmpty(downloadedFolder)) {
            throw new ClientInternalException(messageSource.getMessage("error.property_not_set", new Object[]{"downloadedFolder"}, Locale.getDefault()), "error.property_not_set");
        }

        if (StringUtils.isEmpty(downloadProcessedFolder)) {
            throw new ClientInternalException(messageSource.getMessage("error.property_not_set", new Object[]{"downloadProcessedFolder"}, Locale.getDefault()), "error.property_not_set");
        }

        if (StringUtils.isEmpty(uploadPrepareFolder)) {
            throw new ClientInternalException(messageSource.getMessage("error.property_not_set", new Object[]{"uploadPrepareFolder"}, Locale.getDefault()), "error.property_not_set");
        }

        if (StringUtils.isEmpty(uploadFolder)) {
            throw new ClientInternalException(messageSource.getMessage("error.property_not_set", new Object[]{"uploadFolder"}, Locale.getDefault()), "error.property_not_set");
        }

        if (StringUtils.isEmpty(uploadFinishedFolder)) {
            throw new ClientInternalException(messageSource.getMessage("error.property_not_set", new Object[]{"uploadFinishedFolder"}, Locale.getDefault()), "error.property_not_set");
        }

        if (StringUtils.isEmpty(certificateFolder)) {
            throw new ClientInternalException(messageSource.getMessage("error.property_not_set", new Object[]{"certificateFolder"}, Locale.getDefault()), "error.property_not_set");
        }

        // Creates each missing base folder, including parents. Later methods call listFiles on
        // these folders and create message subdirectories inside them, so they must exist first.
        try {
            File directory = new File(downloadedFolder);
            if (!directory.exists()) {
                FileUtils.forceMkdir(directory);
            }
            directory = new File(downloadProcessedFolder);
            if (!directory.exists()) {
                FileUtils.forceMkdir(directory);
            }

            directory = new File(uploadPrepareFolder);
            if (!directory.exists()) {
                FileUtils.forceMkdir(directory);
            }
            directory = new File(uploadFolder);
            if (!directory.exists()) {
                FileUtils.forceMkdir(directory);
            }
            directory = new File(uploadFinishedFolder);
            if (!directory.exists()) {
                FileUtils.forceMkdir(directory);
            }
            directory = new File(certificateFolder);
            if (!directory.exists()) {
                FileUtils.forceMkdir(directory);
            }
        } catch (Exception e) {
            // Any failure while creating a folder, such as a path that exists as a plain file,
            // becomes one internal error with the original exception as its cause.
            throw new ClientInternalException(messageSource.getMessage("error.client_storage.directory_initialization_failed", null, Locale.getDefault()), "client_storage.directory_initialization_failed", e);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void saveDownloadedEnvelopedMessage(EnvelopeContainer envelopeContainer) {
        if (log.isInfoEnabled()) {
            log.info("saveDownloadedEnvelopedMessage called");
        }
        try {
            // A null container is ignored without error, and nothing is written.
            if (envelopeContainer != null) {
                String messageIDRaw = envelopeContainer.getMessageIDRaw();
                // Rejects IDs that would resolve outside the downloaded folder. The IOException
                // from the check is wrapped as an internal error by the generic catch below.
                String directoryPath = resolveStoragePath(getDownloadedFolder(), messageIDRaw);
                File directory = new File(directoryPath);
                // Unlike the upload saves, an already existing message directory is not reported
                // as a duplicate. The call simply writes nothing, so the first saved copy and its
                // status are kept.
                if (!directory.exists()) {
                    FileUtils.forceMkdir(directory);
                    String path = directoryPath + File.separator + BackendConstants.DOWNLOADED_ENVELOPED_MESSAGE_NAME;
                    FileOutputStream fos = null;
                    InputStream in = null;
                    try {
                        // The content is streamed straight to disk, and both streams are closed
                        // even if the copy fails.
                        fos = new FileOutputStream(path);
                        in = envelopeContainer.getContentStream().getInputStream();
                        IOUtils.copy(in, fos);
                    } finally {
                        IOUtils.closeQuietly(in);
                        IOUtils.closeQuietly(fos);
                    }

                    // létrehozunk egy property fájlt, feldolgozatlan állapottal
                    String propertyFilePath = directoryPath + File.separator + BackendConstants.MESSAGE_PROPERTY_FILE_NAME;
                    // The new status file marks the message unprocessed, so
                    // listDownloadedMessageIds will return it until setDownloadedMessageProcessed
                    // rewrites the file.
                    Properties props = new Properties();
                    props.setProperty(BackendConstants.KEY_PROCESSED, "false");
                    try {
                        fos = new FileOutputStream(propertyFilePath);
                        props.store(fos, null);
                    } finally {
                        IOUtils.closeQuietly(fos);
                    }
                }
            }
        } catch (BaseException bex) {
            // BaseException instances pass through unchanged; any other exception is wrapped as a
            // generic internal storage error.
            throw bex;
        } catch (Exception e) {
            throw new ClientInternalException(messageSource.getMessage("error.client_storage.internal_error", null, Locale.getDefault()), "client_storage.internal_error", e);
        }
    }

    /**
     * {@inheritDoc}
     */
    public EnvelopeContainer loadDownloadedEnvelopedMessage(String messageIDRaw) {
        if (log.isInfoEnabled()) {
            log.info("loadDownloadedEnvelopedMessage called");
        }
        EnvelopeContainer envelopeContainer = new EnvelopeContainer();
        try {
            // Only the message directory is checked here. The file inside is opened only when the
            // returned data source's input stream is requested, so a missing file surfaces later,
            // at read time.
            String directoryPath = resolveStoragePath(getDownloadedFolder(), messageIDRaw);
            File directory = new File(directoryPath);
            if (!directory.exists()) {
                throw new ClientInternalException(messageSource.getMessage("error.client_storage.message_not_found", new Object[]{messageIDRaw}, Locale.getDefault()), "client_storage.message_not_found");
            }

            String path = directoryPath + File.separator + BackendConstants.DOWNLOADED_ENVELOPED_MESSAGE_NAME;
            // The returned container carries only the content stream; its message ID is not filled
            // in by this method.
            envelopeContainer.setContentStream(new FileDataSource(path));
        } catch (BaseException bex) {
            throw bex;
        } catch (Exception e) {
            throw new ClientInternalException(messageSource.getMessage("error.client_storage.internal_error", null, Locale.getDefault()), "client_storage.internal_error", e);
        }
        return envelopeContainer;
    }

    /**
     * {@inheritDoc}
     */
    public BusinessDataContainer loadUploadableBusinessMessage(String messageIDRaw) {
        if (log.isInfoEnabled()) {
            log.info("loadUploadableBusinessMessage called");
        }
        BusinessDataContainer businessDataContainer = new BusinessDataContainer();
        try {
            // The directory layout read here is the one written by saveUploadableBusinessMessage:
            // a header properties file, a content file and an optional attachment subdirectory.
            String directoryPath = resolveStoragePath(getUploadPrepareFolder(), messageIDRaw);
            File directory = new File(directoryPath);
            if (!directory.exists()) {
                throw new ClientInternalException(messageSource.getMessage("error.client_storage.message_not_found", new Object[]{messageIDRaw}, Locale.getDefault()), "error.client_storage.message_not_found");
            }

            String envelopePath = directoryPath + File.separator + BackendConstants.VPENVELOPEHEADER_FILE_NAME;
            // Rebuilds the envelope header from the properties that saveUploadableBusinessMessage
            // stored with vpEnvelopeHeader.getProperties().
            Properties props = WSUtils.loadProperties(new File(envelopePath));
            VPEnvelopeHeader vpEnvelopeHeader = new VPEnvelopeHeader(props);
            businessDataContainer.setVPEnvelopeHeader(vpEnvelopeHeader);

            String contentPath = directoryPath + File.separator + BackendConstants.CONTENT_FILE_NAME;
            // Like the other loads, this hands back a lazy file data source rather than reading
            // the content now.
            businessDataContainer.setBusinessMessageStream(new FileDataSource(contentPath));

            // Attachemnetek betöltése
            String attachmentDirectoryPath = directoryPath + File.separator + BackendConstants.ATTACHMENT_DIR;
            File attachmentDirectory = new File(attachmentDirectoryPath);
            // Without an attachment subdirectory the container's attachments are never set, so
            // callers see whatever default BusinessDataContainer has rather than an empty list
            // built here.
            if (attachmentDirectory.exists()) {
                List<Attachment> attachments = new ArrayList<Attachment>();
                // Every directory entry becomes an attachment named after its file name.
                // File.listFiles gives no guaranteed order, so attachment order may differ from
                // the order in which they were saved.
                File[] attachmentFiles = attachmentDirectory.listFiles();
                for (File attachmentFile : attachmentFiles) {
                    Attachment attachment = new Attachment();
                    attachment.setFileName(attachmentFile.getName());
                    attachment.setContentStream(new FileDataSource(attachmentFile));
                    attachments.add(attachment);
                }
                businessDataContainer.setAttachments(attachments);
            }
        } catch (BaseException bex) {
            throw bex;
        } catch (Exception e) {
            throw new ClientInternalException(messageSource.getMessage("error.client_storage.internal_error", null, Locale.getDefault()), "client_storage.internal_error", e);
        }
        return businessDataContainer;
    }

    /**
     * {@inheritDoc}
     */
    public void saveUploadableBusinessMessage(BusinessDataContainer businessDataContainer) {
        if (log.isInfoEnabled()) {
            log.info("saveUploadableBusinessMessage called");
        }
        try {
            // The message ID comes from the envelope header, so a container without a header fails
            // here with an exception that the generic catch turns into an internal error.
            String messageIDRaw = businessDataContainer.getVPEnvelopeHeader().getMessageIDRaw();
            String directoryPath = resolveStoragePath(getUploadPrepareFolder(), messageIDRaw);
            File directory = new File(directoryPath);
            // An existing directory means this ID was already saved. It is rejected as a
            // message-level error, and none of the stored files are overwritten.
            if (directory.exists()) {
                throw new ClientMessageException(messageSource.getMessage("error.client_storage.duplicated_message", new Object[]{businessDataContainer.getVPEnvelopeHeader().getMessageIDRaw()}, Locale.getDefault()), "client_storage.duplicated_message");
            }
            // The directory is created before any file is written. If a later write fails, the
            // partial directory stays, and a retry with the same ID hits the duplicate check
            // above.
            FileUtils.forceMkdir(directory);

            // VPEnvelopeHeader mentése
            VPEnvelopeHeader vpEnvelopeHeader = businessDataContainer.getVPEnvelopeHeader();
            FileOutputStream fos = null;
            // The header is stored as a properties file so that loadUploadableBusinessMessage can
            // rebuild it with the VPEnvelopeHeader properties constructor.
            if (vpEnvelopeHeader != null) {
                String path = directoryPath + File.separator + BackendConstants.VPENVELOPEHEADER_FILE_NAME;
                Properties props = vpEnvelopeHeader.getProperties();
                try {
                    fos = new FileOutputStream(path);
                    props.store(fos, null);
                } finally {
                    IOUtils.closeQuietly(fos);
                }
            }

            // Business Xml mentése
            String contentPath = directoryPath + File.separator + BackendConstants.CONTENT_FILE_NAME;
            InputStream in = null;
            try {
                // The fos variable is reused for each file written in this method; each block
                // closes its own stream in its finally clause.
                fos = new FileOutputStream(contentPath);
                in = businessDataContainer.getBusinessMessageStream().getInputStream();
                IOUtils.copy(in, fos);
            } finally {
                IOUtils.closeQuietly(in);
                IOUtils.closeQuietly(fos);
            }

            // Attachemnetek mentése
            List<Attachment> attachments = businessDataContainer.getAttachments();
            // A null attachment list writes no attachment subdirectory, which the load method then
            // treats as a message without attachments.
            if (attachments != null) {
                String attachmentDirectoryPath = directoryPath + File.separator + BackendConstants.ATTACHMENT_DIR;
                File attachmentDirectory = new File(attachmentDirectoryPath);
                FileUtils.forceMkdir(attachmentDirectory);
                for (Attachment attachment : attachments) {
                    // Each attachment file name is checked against the attachment folder, so a
                    // name such as ../x resolves outside it and aborts the save with an internal
                    // error. Two attachments with the same name end up as one file, the later one
                    // overwriting the earlier.
                    String attachmentPath = resolveStoragePath(attachmentDirectoryPath, attachment.getFileName());
                    try {
                        fos = new FileOutputStream(attachmentPath);
                        in = attachment.getContentStream().getInputStream();
                        IOUtils.copy(in, fos);
                    } finally {
                        IOUtils.closeQuietly(in);
                        IOUtils.closeQuietly(fos);
                    }
                }
            }

            // létrehozunk egy property fájlt, feldolgozatlan állapottal
            String propertyFilePath = directoryPath + File.separator + BackendConstants.MESSAGE_PROPERTY_FILE_NAME;
            // The status file is written last. If an earlier step fails, the directory has no
            // status file, and listUploadableBusinessMessageIds still treats a directory without
            // one as unprocessed.
            Properties props = new Properties();
            props.setProperty(BackendConstants.KEY_PROCESSED, "false");
            try {
                fos = new FileOutputStream(propertyFilePath);
                props.store(fos, null);
            } finally {
                IOUtils.closeQuietly(fos);
            }
        } catch (BaseException bex) {
            throw bex;
        } catch (Exception e) {
            throw new ClientInternalException(messageSource.getMessage("error.client_storage.internal_error", null, Locale.getDefault()), "client_storage.internal_error", e);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void saveUploadableEnvelopedMessage(EnvelopeContainer envelopeContainer) {
        if (log.isInfoEnabled()) {
            log.info("saveUploadableEnvelopedMessage called");
        }
        try {
            // Same scheme as the business save but in the upload folder: an existing directory for
            // this ID is reported as a duplicate, and the content goes to a fixed file named
            // Enveloped.xml.
            String messageIDRaw = envelopeContainer.getMessageIDRaw();
            String directoryPath = resolveStoragePath(getUploadFolder(), messageIDRaw);
            File directory = new File(directoryPath);
            if (directory.exists()) {
                throw new ClientMessageException(messageSource.getMessage("error.client_storage.duplicated_message", new Object[]{envelopeContainer.getMessageIDRaw()}, Locale.getDefault()), "client_storage.duplicated_message");
            }
            FileUtils.forceMkdir(directory);

            // XML mentése
            String path = directoryPath + File.separator + "Enveloped.xml";
            FileOutputStream fos = null;
            InputStream in = null;
            try {
                // The fixed name Enveloped.xml is shared with loadUploadableEnvelopedMessage,
                // which reads the same path back.
                fos = new FileOutputStream(path);
                in = envelopeContainer.getContentStream().getInputStream();
                IOUtils.copy(in, fos);
            } finally {
                IOUtils.closeQuietly(in);
                IOUtils.closeQuietly(fos);
            }

            // létrehozunk egy property fájlt, feldolgozatlan állapottal
            String propertyFilePath = directoryPath + File.separator + BackendConstants.MESSAGE_PROPERTY_FILE_NAME;
            // Marks the new enveloped message unprocessed so listUploadableEnvelopedMessageIds
            // includes it until setUploadableEnvelopedMessageProcessed is called.
            Properties props = new Properties();
            props.setProperty(BackendConstants.KEY_PROCESSED, "false");
            try {
                fos = new FileOutputStream(propertyFilePath);
                props.store(fos, null);
            } finally {
                IOUtils.closeQuietly(fos);
            }
        } catch (BaseException bex) {
            throw bex;
        } catch (Exception e) {
            throw new ClientInternalException(messageSource.getMessage("error.client_storage.internal_error", null, Locale.getDefault()), "client_storage.internal_error", e);
        }
    }

    /**
     * {@inheritDoc}
     */
    public EnvelopeContainer loadUploadableEnvelopedMessage(String messageIDRaw) {
        if (log.isInfoEnabled()) {
            log.info("loadUploadableEnvelopedMessage called");
        }
        EnvelopeContainer envelopeContainer = new EnvelopeContainer();
        // Unlike the other load methods, this one sets the message ID on the container before the
        // lookup, so the caller can use the ID together with the content.
        envelopeContainer.setMessageIDRaw(messageIDRaw);
        try {
            String directoryPath = resolveStoragePath(getUploadFolder(), messageIDRaw);

            File directory = new File(directoryPath);
            if (!directory.exists()) {
                // As in the other loads, only the directory is checked; Enveloped.xml itself is
                // opened when the data source's stream is read.
                throw new ClientInternalException(messageSource.getMessage("error.client_storage.message_not_found", new Object[]{messageIDRaw}, Locale.getDefault()), "error.client_storage.message_not_found");
            }

            String path = directoryPath + File.separator + "Enveloped.xml";
            envelopeContainer.setContentStream(new FileDataSource(path));
        } catch (BaseException bex) {
            throw bex;
        } catch (Exception e) {
            throw new ClientInternalException(messageSource.getMessage("error.client_storage.internal_error", null, Locale.getDefault()), "client_storage.internal_error", e);
        }
        return envelopeContainer;
    }

    /**
     * {@inheritDoc}
     */
    public void saveUploadedEnvelopedMessage(EnvelopeContainer envelopeContainer) {
        if (log.isInfoEnabled()) {
            log.info("saveUploadedEnvelopedMessage called");
        }
        try {
            String messageIDRaw = envelopeContainer.getMessageIDRaw();
            String directoryPath = resolveStoragePath(getUploadFinishedFolder(), messageIDRaw);
            File directory = new File(directoryPath);
            // An existing finished-message directory is left untouched and no duplicate error is
            // raised. No status file is written here, since finished messages have no list or
            // processed methods.
            if (!directory.exists()) {
                FileUtils.forceMkdir(directory);
                String path = directoryPath + File.separator + "Enveloped.xml";
                FileOutputStream fos = null;
                InputStream in = null;
                try {
                    fos = new FileOutputStream(path);
                    in = envelopeContainer.getContentStream().getInputStream();
                    IOUtils.copy(in, fos);
                } finally {
                    IOUtils.closeQuietly(in);
                    IOUtils.closeQuietly(fos);
                }
            }
        } catch (BaseException bex) {
            throw bex;
        } catch (Exception e) {
            throw new ClientInternalException(messageSource.getMessage("error.client_storage.internal_error", null, Locale.getDefault()), "client_storage.internal_error", e);
        }
    }

    /**
     * {@inheritDoc}
     */
    public EnvelopeContainer loadUploadedEnvelopedMessage(String messageIDRaw) {
        if (log.isInfoEnabled()) {
            log.info("loadUploadedEnvelopedMessage called");
        }
        EnvelopeContainer envelopeContainer = new EnvelopeContainer();
        try {
            String directoryPath = resolveStoragePath(getUploadFinishedFolder(), messageIDRaw);
            File directory = new File(directoryPath);
            if (!directory.exists()) {
                // Here a missing message is raised as a ClientMessageException, while the other
                // load methods raise a ClientInternalException for the same case.
                throw new ClientMessageException(messageSource.getMessage("error.client_storage.message_not_found", new Object[]{messageIDRaw}, Locale.getDefault()), "client_storage.message_not_found");
            }

            String path = directoryPath + File.separator + "Enveloped.xml";
            envelopeContainer.setContentStream(new FileDataSource(path));
        } catch (BaseException bex) {
            throw bex;
        } catch (Exception e) {
            throw new ClientInternalException(messageSource.getMessage("error.client_storage.internal_error", null, Locale.getDefault()), "client_storage.internal_error", e);
        }
        return envelopeContainer;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<String> listDownloadedMessageIds() {
        // Returns the names of subdirectories of the downloaded folder that are still pending.
        // Plain files in the folder are skipped.
        List<String> ids = new ArrayList<String>();
        try {
            File baseDir = new File(getDownloadedFolder());
            // The base folder was created in afterPropertiesSet. If it cannot be listed, listFiles
            // returns null and the loop's exception is wrapped as an internal error.
            File[] files = baseDir.listFiles();
            for (File parent : files) {
                if (parent.isDirectory()) {

                    // ha nem létezik a _message.properties fájl, akkor feldolgozhatónak minősítjük a message-t
                    File propertyFile = new File(parent.getAbsolutePath() + File.separator + BackendConstants.MESSAGE_PROPERTY_FILE_NAME);
                    // Directories without a status file count as pending, for example ones created
                    // by hand or left by a save that stopped partway.
                    if (propertyFile.exists()) {
                        Properties props = WSUtils.loadProperties(propertyFile);
                        // A status file that has no processed key defaults to false and counts as
                        // pending. Only the exact value false keeps the message in the list, so
                        // true or any other text removes it.
                        if ("false".equals(props.getProperty(BackendConstants.KEY_PROCESSED, "false"))) {
                            ids.add(parent.getName());
                        }
                    } else {
                        ids.add(parent.getName());
                    }
                }
            }
        } catch (BaseException bex) {
            throw bex;
        } catch (Exception e) {
            throw new ClientInternalException(messageSource.getMessage("error.client_storage.internal_error", null, Locale.getDefault()), "client_storage.internal_error", e);
        }
        return ids;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setDownloadedMessageProcessed(String messageIDRaw, boolean success, MessageException messageException) {
        try {
            // The ID passes the same containment check as the save, but the directory's existence
            // is not checked. If it is missing, opening the status file fails and the error is
            // wrapped as an internal error.
            String directoryPath = resolveStoragePath(getDownloadedFolder(), messageIDRaw);

            String propertyFilePath = directoryPath + File.separator + BackendConstants.MESSAGE_PROPERTY_FILE_NAME;
            // A fresh Properties object replaces the whole status file, so only the three keys set
            // here remain. Once processed is true, the list method no longer returns this ID.
            Properties props = new Properties();
            props.setProperty(BackendConstants.KEY_PROCESSED, "true");
            props.setProperty(BackendConstants.KEY_SUCCESS, String.valueOf(success));
            // The failure detail is kept as the full stack trace text; a null exception stores an
            // empty value, for example after a successful run.
            props.setProperty(BackendConstants.KEY_MESSAGEEXCEPTION, messageException == null ? "" : ExceptionUtils.getStackTrace(messageException));
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(propertyFilePath);
                props.store(fos, null);
            } finally {
                IOUtils.closeQuietly(fos);
            }
        } catch (BaseException bex) {
            throw bex;
        } catch (Exception e) {
            throw new ClientInternalException(messageSource.getMessage("error.client_storage.internal_error", null, Locale.getDefault()), "client_storage.internal_error", e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<String> listUploadableBusinessMessageIds() {
        // Same pending-ID scan as listDownloadedMessageIds, applied to the upload-prepare folder
        // where saveUploadableBusinessMessage stores business messages.
        List<String> ids = new ArrayList<String>();
        try {
            File baseDir = new File(getUploadPrepareFolder());
            File[] files = baseDir.listFiles();
            for (File parent : files) {
                if (parent.isDirectory()) {

                    // ha nem létezik a _message.properties fájl, akkor feldolgozhatónak minősítjük a message-t
                    File propertyFile = new File(parent.getAbsolutePath() + File.separator + BackendConstants.MESSAGE_PROPERTY_FILE_NAME);
                    if (propertyFile.exists()) {
                        Properties props = WSUtils.loadProperties(propertyFile);
                        if ("false".equals(props.getProperty(BackendConstants.KEY_PROCESSED, "false"))) {
                            ids.add(parent.getName());
                        }
                    } else {
                        ids.add(parent.getName());
                    }
                }
            }
        } catch (BaseException bex) {
            throw bex;
        } catch (Exception e) {
            throw new ClientInternalException(messageSource.getMessage("error.client_storage.internal_error", null, Locale.getDefault()), "client_storage.internal_error", e);
        }
        return ids;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setUploadableBusinessMessageProcessed(String messageIDRaw, boolean success, MessageException messageException) {
        try {
            // Rewrites the status file of a stored business message in the upload-prepare folder,
            // removing it from listUploadableBusinessMessageIds; the other files in the directory
            // are left in place.
            String directoryPath = resolveStoragePath(getUploadPrepareFolder(), messageIDRaw);

            String propertyFilePath = directoryPath + File.separator + BackendConstants.MESSAGE_PROPERTY_FILE_NAME;
            Properties props = new Properties();
            props.setProperty(BackendConstants.KEY_PROCESSED, "true");
            props.setProperty(BackendConstants.KEY_SUCCESS, String.valueOf(success));
            props.setProperty(BackendConstants.KEY_MESSAGEEXCEPTION, messageException == null ? "" : ExceptionUtils.getStackTrace(messageException));
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(propertyFilePath);
                props.store(fos, null);
            } finally {
                IOUtils.closeQuietly(fos);
            }
        } catch (BaseException bex) {
            throw bex;
        } catch (Exception e) {
            throw new ClientInternalException(messageSource.getMessage("error.client_storage.internal_error", null, Locale.getDefault()), "client_storage.internal_error", e);
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<String> listUploadableEnvelopedMessageIds() {
        // Same pending-ID scan, applied to the upload folder that holds enveloped messages waiting
        // to be sent.
        List<String> ids = new ArrayList<String>();
        try {
            File baseDir = new File(getUploadFolder());
            File[] files = baseDir.listFiles();
            for (File parent : files) {
                if (parent.isDirectory()) {
                    // ha nem létezik a _message.properties fájl, akkor feldolgozhatónak minősítjük a message-t
                    File propertyFile = new File(parent.getAbsolutePath() + File.separator + BackendConstants.MESSAGE_PROPERTY_FILE_NAME);
                    if (propertyFile.exists()) {
                        Properties props = WSUtils.loadProperties(propertyFile);
                        if ("false".equals(props.getProperty(BackendConstants.KEY_PROCESSED, "false"))) {
                            ids.add(parent.getName());
                        }
                    } else {
                        ids.add(parent.getName());
                    }
                }
            }
        } catch (BaseException bex) {
            throw bex;
        } catch (Exception e) {
            throw new ClientInternalException(messageSource.getMessage("error.client_storage.internal_error", null, Locale.getDefault()), "client_storage.internal_error", e);
        }
        return ids;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setUploadableEnvelopedMessageProcessed(String messageIDRaw, boolean success, MessageException messageException) {
        try {
            // Marks an enveloped message in the upload folder as processed, with the same full
            // rewrite of the status file as the other two set-processed methods.
            String directoryPath = resolveStoragePath(getUploadFolder(), messageIDRaw);

            String propertyFilePath = directoryPath + File.separator + BackendConstants.MESSAGE_PROPERTY_FILE_NAME;
            Properties props = new Properties();
            props.setProperty(BackendConstants.KEY_PROCESSED, "true");
            props.setProperty(BackendConstants.KEY_SUCCESS, String.valueOf(success));
            props.setProperty(BackendConstants.KEY_MESSAGEEXCEPTION, messageException == null ? "" : ExceptionUtils.getStackTrace(messageException));
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(propertyFilePath);
                props.store(fos, null);
            } finally {
                IOUtils.closeQuietly(fos);
            }
        } catch (BaseException bex) {
            throw bex;
        } catch (Exception e) {
            throw new ClientInternalException(messageSource.getMessage("error.client_storage.internal_error", null, Locale.getDefault()), "client_storage.internal_error", e);
        }
    }

    /**
     * @param channelName  csatorna neve
     * @param type         letöltés típusa
     * @param certificates lista certificateCollection-ökkel
     */
    public void saveDownloadedCertificates(String channelName, SdkConstants.CERT_REQUEST_TYPE type, List<Collection<X509Certificate>> certificates) {
        // This catch has no separate BaseException branch, so every failure, including a bad
        // certificate name, comes out as a generic internal error.
        try {
            String channelNameCleaned = cleanFileName(channelName);
            // Each call gets its own directory named from the cleaned channel, the request type
            // and a millisecond timestamp, for example My_Chan.TYPE.20240101120000.123 for channel
            // My Chan. A call within the same millisecond for the same channel and type reuses
            // that directory.
            String directoryPath = getCertificateFolder()
                    + File.separator
                    + channelNameCleaned
                    + "."
                    + type.toString()
                    + "."
                    + new SimpleDateFormat("yyyyMMddHHmmss.SSS").format(new Date());

            File directory = new File(directoryPath);
            if (!directory.exists()) {
                FileUtils.forceMkdir(directory);
            }
            OutputStream out = null;
            // i numbers the certificate collections and j the certificates within the current
            // collection, both starting at 1. The third certificate of the second collection, with
            // CN Root CA, is saved as 2.3.Root_CA.cer.
            int i = 1;
            for (Collection<X509Certificate> certColl : certificates) {
                int j = 1;
                for (X509Certificate certificate : certColl) {
                    try {
                        // The subject CN goes into the file name, so it is passed through
                        // cleanFileName to replace spaces, slashes and similar characters with
                        // underscores.
                        String subject = cleanFileName(getCertificateSubjectCN(certificate));
                        String certPath = directoryPath + File.separator + i + "." + j + "." + subject + ".cer";
                        out = new FileOutputStream(certPath);
                        Base64 base64 = new Base64();
                        IOUtils.write("-----BEGIN CERTIFICATE-----\n", out);
                        // The DER bytes are written as one unwrapped Base64 line between PEM-style
                        // begin and end markers, because encodeBase64 with a single argument does
                        // not split the output into lines.
                        IOUtils.write(base64.encodeBase64(certificate.getEncoded()), out);
                        IOUtils.write("\n-----END CERTIFICATE-----\n", out);
                        j++;
                    } finally {
                        // The stream is closed after each certificate, so an exception while
                        // writing one certificate does not leave its file handle open.
                        IOUtils.closeQuietly(out);
                    }
                }
                i++;
            }
        } catch (Exception e) {
            throw new ClientInternalException(messageSource.getMessage("error.client_storage.internal_error", null, Locale.getDefault()), "client_storage.internal_error", e);
        }
    }

    /**
     * Parses the subject distinguished name into RDNs and keeps the value of the last CN RDN
     * visited. If there is no CN RDN, the result is empty, and the cleaned name part of the
     * certificate file name is empty too.
     */
    private String getCertificateSubjectCN(X509Certificate certificate) throws InvalidNameException {
        String dn = certificate.getSubjectX500Principal().getName();
        LdapName ldapDN = new LdapName(dn);
        String cn = "";
        // LdapName lists RDNs starting from the rightmost one in the DN string, so when there are
        // several CN entries, the one returned is the leftmost in the string.
        for (Rdn rdn : ldapDN.getRdns()) {
            if ("CN".equals(rdn.getType())) {
                cn = rdn.getValue().toString();
            }
        }
        return cn;
    }

    /**
     * Joins a base folder and a name and refuses any result whose canonical form lies outside the
     * base folder. Every message and attachment path in this class is built through this method.
     */
    private String resolveStoragePath(String baseFolder, String name) throws IOException {
        String path = baseFolder + File.separator + name;
        // The base is canonicalized as well, so symbolic links or relative segments in the
        // configured folder do not make valid names fail the prefix check.
        String base = new File(baseFolder).getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        // The trailing separator in the prefix rejects names that resolve to the base itself or to
        // a sibling. With base /data/dl, the name ../x canonicalizes to /data/x and .
        // canonicalizes to /data/dl; neither starts with /data/dl/, so both throw.
        if (name == null || !new File(path).getCanonicalPath().startsWith(prefix)) {
            throw new IOException("Invalid file name: " + name);
        }
        return path;
    }

    /**
     * Replaces every character except ASCII letters, digits, dot and hyphen with an underscore, so
     * My Chan/1 becomes My_Chan_1. Dots are kept, so the result can still contain dot segments.
     */
    private String cleanFileName(String sourceFileName) {
        return sourceFileName.replaceAll("[^a-zA-Z0-9.-]", "_");
    }
}
