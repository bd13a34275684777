/*
 * Drives a client's message exchange with a remote transfer service, one batch step per public
 * method: connection test, download, processing of downloaded messages, preparing business
 * messages for upload, upload, sign and encrypt tests, and certificate download. Each step
 * delegates the real work to the EbtTransfer and records per-message outcomes in ClientStorage.
 * Failures of a single message are logged, counted and the step moves on to the next message. Any
 * other exception ends the step; it is logged by handleException and mapped to a StatusCode by
 * getStatusCode. afterPropertiesSet must run before any step, because every step logs through
 * messageSource.
 */
package hu.gov.taltatia.ebt.client.backend.logic;

import hu.gov.taltatia.ebt.client.backend.BackendConstants.StatusCode;
import hu.gov.taltatia.ebt.client.sdk.exception.ClientInternalException;
import hu.gov.taltatia.ebt.client.sdk.exception.ClientMessageException;
import hu.gov.taltatia.ebt.client.sdk.exception.SdkEnvironmentException;
import hu.gov.taltatia.ebt.client.sdk.exception.SdkInternalException;
import hu.gov.taltatia.ebt.client.sdk.exception.SdkMessageException;
import hu.gov.taltatia.ebt.client.sdk.exception.SdkUserException;
import hu.gov.taltatia.ebt.client.sdk.exception.ServerHttpEnvironmentException;
import hu.gov.taltatia.ebt.client.sdk.exception.ServerHttpUserException;
import hu.gov.taltatia.ebt.client.sdk.exception.ServerStatusEnvironmentException;
import hu.gov.taltatia.ebt.client.sdk.exception.ServerStatusInternalException;
import hu.gov.taltatia.ebt.client.sdk.exception.ServerStatusMessageException;
import hu.gov.taltatia.ebt.client.sdk.exception.ServerStatusUserException;
import hu.gov.taltatia.ebt.client.sdk.exception.base.EnvironmentException;
import hu.gov.taltatia.ebt.client.sdk.exception.base.InternalException;
import hu.gov.taltatia.ebt.client.sdk.exception.base.MessageException;
import hu.gov.taltatia.ebt.client.sdk.exception.base.UserException;
import hu.gov.taltatia.ebt.client.sdk.logic.ClientBackend;
import hu.gov.taltatia.ebt.client.sdk.logic.ClientStorage;
import hu.gov.taltatia.ebt.client.sdk.logic.EbtTransfer;
import hu.gov.taltatia.ebt.client.sdk.model.VPEnvelopeHeader;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.MessageSource;

/**
 * Configured through setters and then checked in afterPropertiesSet; every step method returns a
 * StatusCode instead of throwing, so callers only need to inspect the returned value.
 */
public class ClientExampleImpl implements ClientExample, InitializingBean {

    private static final Log log = LogFactory.getLog(ClientExampleImpl.class);

    private MessageSource messageSource;
    private EbtTransfer ebtTransfer;
    private ClientStorage clientStorage;
    private ClientBackend clientBackend;
    /**
     * Channel passed to every transfer call that takes one, and used as the To address of the sign
     * and encrypt test headers.
     */
    private String channelName;
    /**
     * from, to and onBehalfOf are copied into the reply header template built by download and
     * processDownloaded.
     */
    private String from;
    private String to;
    private String onBehalfOf;

    public void setMessageSource(final MessageSource messageSource) {
        this.messageSource = messageSource;
    }

    public MessageSource getMessageSource() {
        return messageSource;
    }

    public void setClientStorage(ClientStorage clientStorage) {
        this.clientStorage = clientStorage;
    }

    public ClientStorage getClientStorage() {
        return clientStorage;
    }

    public void setClientBackend(ClientBackend clientBackend) {
        this.clientBackend = clientBackend;
    }

    public ClientBackend getClientBackend() {
        return clientBackend;
    }

    public void setEbtTransfer(final EbtTransfer ebtTransfer) {
        this.ebtTransfer = ebtTransfer;
    }

    public EbtTransfer getEbtTransfer() {
        return ebtTransfer;
    }

    public void setChannelName(final String channelName) {
        this.channelName = channelName;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setFrom(final String from) {
        this.from = from;
    }

    public String getFrom() {
        return from;
    }

    public void setTo(final String to) {
        this.to = to;
    }

    public String getTo() {
        return to;
    }

    public void setOnBehalfOf(final String onBehalfOf) {
        this.onBehalfOf = onBehalfOf;
    }

    public String getOnBehalfOf() {
        return onBehalfOf;
    }

    /* (non-Javadoc)
      * @see org.springframework.beans.factory.InitializingBean#afterPropertiesSet()
      */
    public void afterPropertiesSet() {

        // messageSource is checked first and its message is hard-coded, because every later check
        // builds its error text through messageSource.
        if (messageSource == null) {
            throw new ClientInternalException("messageSource not set!", "error.property_not_set");

        }

        if (ebtTransfer == null) {
            throw new ClientInternalException(messageSource.getMessage("error.property_not_set", new Object[]{"ebtTransfer"}, Locale.getDefault()), "error.property_not_set");
        }

        // StringUtils.isEmpty rejects only null and "", so a value of a single space passes this
        // check.
        if (StringUtils.isEmpty(channelName)) {
            throw new ClientInternalException(messageSource.getMessage("error.property_not_set", new Object[]{"channelName"}, Locale.getDefault()), "error.property_not_set");
        }

        if (StringUtils.isEmpty(from)) {
            throw new ClientInternalException(messageSource.getMessage("error.property_not_set", new Object[]{"from"}, Locale.getDefault()), "error.property_not_set");
        }

        if (StringUtils.isEmpty(to)) {
            throw new ClientInternalException(messageSource.getMessage("error.property_not_set", new Object[]{"to"}, Locale.getDefault()), "error.property_not_set");
        }

        if (StringUtils.isEmpty(onBehalfOf)) {
            throw new ClientInternalException(messageSource.getMessage("error.property_not_set", new Object[]{"onBehalfOf"}, Locale.getDefault()), "error.property_not_set");
        }
    }

    /* (non-Javadoc)
      * @see hu.gov.taltatia.ebt.client.backend.logic.ClientExample#connectionTest()
      */
    public StatusCode connectionTest() {
        try {
            // Unlike the other single-call steps, this one has no finally block, so only the start
            // is logged.
            log.info(messageSource.getMessage("message.connection_test_started", null, Locale.getDefault()));
            getEbtTransfer().connectionTest();
        } catch (Exception ex) {
            handleException(ex);
            return getStatusCode(ex);
        }
        return StatusCode.NO_ERROR;
    }

    /* (non-Javadoc)
     * @see hu.gov.taltatia.ebt.client.backend.logic.ClientExample#download()
     */
    public StatusCode download() {

        // cnt counts every message attempted, failed ones included, and failedCnt counts those
        // that threw MessageException. Both are read in the finally block, so they hold the counts
        // reached so far even when the step is aborted.
        int cnt = 0;
        int failedCnt = 0;
        try {

            log.info(messageSource.getMessage("message.download_started", null, Locale.getDefault()));

            // One header template is built per run and passed to every download call in the loop,
            // carrying the configured from, to and onBehalfOf values.
            final VPEnvelopeHeader replyHeaderTemplate = new VPEnvelopeHeader();
            replyHeaderTemplate.setFrom(from);
            replyHeaderTemplate.setTo(to);
            replyHeaderTemplate.setOnBehalfOf(onBehalfOf);
            // Keeps downloading one message per call until the transfer returns null, which is the
            // only normal way out of the loop.
            while (true) {
                try {
                    if (log.isDebugEnabled()) {
                        log.debug("downloading message");
                    }
                    // The returned value is the downloaded message's id; null means nothing more
                    // is waiting, and the loop stops before cnt is incremented.
                    String messageIDRaw = getEbtTransfer().download(channelName, replyHeaderTemplate);
                    if (messageIDRaw == null) {
                        break;
                    }
                    log.info(messageSource.getMessage("message.message_arrived", new Object[] {messageIDRaw}, Locale.getDefault()));
                } catch (MessageException me) {
                    failedCnt++;
                    log.error(messageSource.getMessage("error.downloading_message", new Object[] {""}, Locale.getDefault()), me);
                }
                // Reached for both successful and failed downloads. For example, 3 successes and 1
                // failure end with cnt 4 and failedCnt 1.
                cnt++;
                log.info(messageSource.getMessage("message.message_processed", null, Locale.getDefault()));
            }
        } catch (Exception ex) {
            handleException(ex);
            return getStatusCode(ex);
        } finally {

            // Runs on both the normal return and the exception return, so the processed and failed
            // counts are logged in every case.
            log.info(messageSource.getMessage("message.cnt_messages_processed",  new Object[] {cnt, failedCnt}, Locale.getDefault()));
        }

        // Any counted failure turns the step result into MESSAGE_ERROR, even if most messages
        // succeeded.
        return getStatusCode(failedCnt);
    }

    /* (non-Javadoc)
      * @see hu.gov.taltatia.ebt.client.backend.logic.ClientExample#processDownloaded()
     */
    public StatusCode processDownloaded() {

        int cnt = 0;
        int failedCnt = 0;

        try {

            log.info(messageSource.getMessage("message.processing_started", null, Locale.getDefault()));

            final VPEnvelopeHeader replyHeaderTemplate = new VPEnvelopeHeader();
            replyHeaderTemplate.setFrom(from);
            replyHeaderTemplate.setTo(to);
            replyHeaderTemplate.setOnBehalfOf(onBehalfOf);

            // Works only on the ids that storage reports as downloaded; an empty list makes the
            // loop do nothing, and the step returns NO_ERROR.
            List<String> ids = getClientStorage().listDownloadedMessageIds();

            for(String messageIDRaw : ids) {
                try {
                    log.info(messageSource.getMessage("message.processing_message", new Object[] {messageIDRaw}, Locale.getDefault()));
                    try {
                        getEbtTransfer().processDownloaded(channelName, messageIDRaw, replyHeaderTemplate);
                        // Success is recorded only after processDownloaded returns, so a message
                        // whose processing threw is never marked processed true.
                        getClientStorage().setDownloadedMessageProcessed(messageIDRaw, true, null);
                    } catch (MessageException me) {
                        failedCnt++;
                        // The failure and its exception are stored against the message, and the
                        // loop goes on with the next id.
                        getClientStorage().setDownloadedMessageProcessed(messageIDRaw, false, me);
                        log.error(messageSource.getMessage("error.processing_message_msgid", new Object[] {messageIDRaw}, Locale.getDefault()), me);
                    }
                } catch (Exception ex) {
                    // Exceptions other than MessageException pass through unchanged to the outer
                    // catch, which ends the step and returns the status code for that exception.
                    throw ex;
                }
                cnt++;
                log.info(messageSource.getMessage("message.message_processed", null, Locale.getDefault()));
            }
        } catch (Exception ex) {
            handleException(ex);
            // Messages already handled in this run keep their stored outcome; ids after the
            // failing one are not attempted.
            return getStatusCode(ex);
        } finally {
            log.info(messageSource.getMessage("message.cnt_messages_processed",  new Object[] {cnt, failedCnt}, Locale.getDefault()));
        }
        return getStatusCode(failedCnt);
    }

    /* (non-Javadoc)
      * @see hu.gov.taltatia.ebt.client.backend.logic.ClientExample#prepareForUpload()
      */
    public StatusCode prepareForUpload() {
        int cnt = 0;
        int failedCnt = 0;

        try {

            log.info(messageSource.getMessage("message.prep_started", null, Locale.getDefault()));


            // Unlike download and processing, no header template is needed here: the transfer
            // receives only the channel and the business message id.
            List<String> ids = getClientStorage().listUploadableBusinessMessageIds();

            for(String messageIDRaw : ids) {
                try {
                    log.info(messageSource.getMessage("message.processing_message", new Object[] {messageIDRaw}, Locale.getDefault()));
                    try {
                        // messageIDRaw holds the id of the businessMessage
                        getEbtTransfer().prepareForUpload(channelName, messageIDRaw);
                        // Marking is done per message, so a failure on one id does not undo the
                        // success recorded for earlier ids.
                        getClientStorage().setUploadableBusinessMessageProcessed(messageIDRaw, true, null);
                    } catch (MessageException me) {
                        failedCnt++;
                        getClientStorage().setUploadableBusinessMessageProcessed(messageIDRaw, false, me);
                        // The message's failure is logged together with its id.
                        log.error(messageSource.getMessage("error.preparing_message_msgid", new Object[] {messageIDRaw}, Locale.getDefault()), me);
                    }
                } catch (Exception ex) {
                    throw ex;
                }
                cnt++;
                log.info(messageSource.getMessage("message.message_processed", null, Locale.getDefault()));
            }
        } catch (Exception ex) {
            handleException(ex);
            return getStatusCode(ex);
        } finally {
            log.info(messageSource.getMessage("message.cnt_messages_processed",  new Object[] {cnt, failedCnt}, Locale.getDefault()));
        }
        // For example, 10 ids with 2 preparation failures give cnt 10, failedCnt 2 and
        // MESSAGE_ERROR.
        return getStatusCode(failedCnt);
    }

    /* (non-Javadoc)
      * @see hu.gov.taltatia.ebt.client.backend.logic.ClientExample#upload()
      */
    public StatusCode upload() {

        int cnt = 0;
        int failedCnt = 0;

        try {

            log.info(messageSource.getMessage("message.upload_started", null, Locale.getDefault()));

            // These ids refer to enveloped messages, the form produced by the preparation step,
            // not to the business message ids used by prepareForUpload.
            List<String> ids = getClientStorage().listUploadableEnvelopedMessageIds();

            for(String messageIDRaw : ids) {

                log.info(messageSource.getMessage("message.processing_message", new Object[] {messageIDRaw}, Locale.getDefault()));
                try {
                    // messageIDRaw holds the id of the envelopedMessage
                    boolean success  = getEbtTransfer().upload(messageIDRaw);
                    // A false result is treated as a duplicate that the server already holds: it
                    // is logged as a warning, not counted as a failure.
                    if (!success) {
                        // ez az üzenet a szerver oldalon már feltöltésre került
                        log.warn(messageSource.getMessage("error.uploading_duplicated_message", new Object[] {messageIDRaw}, Locale.getDefault()));
                    }
                    // Duplicates and real uploads are both recorded as successfully processed.
                    getClientStorage().setUploadableEnvelopedMessageProcessed(messageIDRaw, true, null);
                } catch (MessageException me) {
                    failedCnt++;
                    // Only a MessageException is recorded as a failed upload for this id; other
                    // exceptions abort the step without recording anything for the current id.
                    getClientStorage().setUploadableEnvelopedMessageProcessed(messageIDRaw, false, me);
                    log.error(messageSource.getMessage("error.uploading_message", new Object[] {messageIDRaw}, Locale.getDefault()), me);
                }
                cnt++;
                log.info(messageSource.getMessage("message.message_processed", null, Locale.getDefault()));
            }
        } catch (Exception ex) {
            handleException(ex);
            return getStatusCode(ex);
        } finally {
            log.info(messageSource.getMessage("message.cnt_messages_processed",  new Object[] {cnt, failedCnt}, Locale.getDefault()));
        }
        return getStatusCode(failedCnt);
    }

    /* (non-Javadoc)
      * @see hu.gov.taltatia.ebt.client.backend.logic.ClientExample#signTest()
      */
    public StatusCode signTest() {
        try {
            log.info(messageSource.getMessage("message.signtest_started", null, Locale.getDefault()));
            // The test header carries only a fresh random message id and the channel as To; from
            // and onBehalfOf stay unset.
            final VPEnvelopeHeader replyHeaderTemplate = new VPEnvelopeHeader();
            String messageIDRaw = UUID.randomUUID().toString();
            log.info(messageSource.getMessage("message.processing_message", new Object[] {messageIDRaw}, Locale.getDefault()));
            replyHeaderTemplate.setMessageID(messageIDRaw);
            replyHeaderTemplate.setTo(channelName);
            // Success is judged only by the absence of an exception; no result from the transfer
            // is inspected.
            getEbtTransfer().signTest(replyHeaderTemplate);
        } catch (Exception ex) {
            handleException(ex);
            return getStatusCode(ex);
        } finally {
            // Logged whether the test succeeded or failed, so a finished message does not by
            // itself mean success.
            log.info(messageSource.getMessage("message.signtest_finished", null, Locale.getDefault()));
        }
        return StatusCode.NO_ERROR;
    }

    /* (non-Javadoc)
      * @see hu.gov.taltatia.ebt.client.backend.logic.ClientExample#encryptTest()
      */
    public StatusCode encryptTest() {
        try {
            log.info(messageSource.getMessage("message.encrypttest_started", null, Locale.getDefault()));
            // Built the same way as the sign test header: a new random message id and the channel
            // as To.
            final VPEnvelopeHeader replyHeaderTemplate = new VPEnvelopeHeader();
            String messageIDRaw = UUID.randomUUID().toString();
            log.info(messageSource.getMessage("message.processing_message", new Object[] {messageIDRaw}, Locale.getDefault()));
            replyHeaderTemplate.setMessageID(messageIDRaw);
            replyHeaderTemplate.setTo(channelName);
            getEbtTransfer().encryptTest(replyHeaderTemplate);
        } catch (Exception ex) {
            handleException(ex);
            return getStatusCode(ex);
        } finally {
            log.info(messageSource.getMessage("message.encrypttest_finished", null, Locale.getDefault()));
        }
        return StatusCode.NO_ERROR;
    }

    /* (non-Javadoc)
      * @see hu.gov.taltatia.ebt.client.backend.logic.ClientExample#downloadCertificates()
      */
    public StatusCode downloadCertificates() {
        try {
            log.info(messageSource.getMessage("message.downloadcertificates_started", null, Locale.getDefault()));
            // Certificates are requested for the configured channel; the step reports NO_ERROR
            // unless the call throws.
            getEbtTransfer().downloadCertificates(channelName);
        } catch (Exception ex) {
            handleException(ex);
            return getStatusCode(ex);
        } finally {
            log.info(messageSource.getMessage("message.downloadcertificates_finished", null, Locale.getDefault()));
        }
        return StatusCode.NO_ERROR;
    }

    /**
     * Picks a log message from the exception's class; the first matching instanceof wins, and
     * anything not listed, such as a NullPointerException, is logged as unexpected. It only logs,
     * and the caller maps the exception to a status code separately.
     */
    private void handleException(Exception ex)
    {
        if (ex instanceof ClientInternalException)
        {
            log.error(messageSource.getMessage("error.client_internal_exception", null, Locale.getDefault()), ex);
        }
        else if (ex instanceof ClientMessageException)
        {
            log.error(messageSource.getMessage("error.client_message_exception", null, Locale.getDefault()), ex);
        }
        else if (ex instanceof SdkEnvironmentException)
        {
            log.error(messageSource.getMessage("error.sdk_environment_exception", null, Locale.getDefault()), ex);
        }
        else if (ex instanceof SdkInternalException)
        {
            log.error(messageSource.getMessage("error.sdk_internal_exception", null, Locale.getDefault()), ex);
        }
        else if (ex instanceof SdkMessageException)
        {
            log.error(messageSource.getMessage("error.sdk_message_exception", null, Locale.getDefault()), ex);
        }
        else if (ex instanceof SdkUserException)
        {
            log.error(messageSource.getMessage("error.sdk_user_exception", null, Locale.getDefault()), ex);
        }
        else if (ex instanceof ServerHttpEnvironmentException)
        {
            log.error(messageSource.getMessage("error.server_http_environment_exception", null, Locale.getDefault()), ex);
        }
        else if (ex instanceof ServerHttpUserException)
        {
            log.error(messageSource.getMessage("error.server_http_user_exception", null, Locale.getDefault()), ex);
        }
        else if (ex instanceof ServerStatusEnvironmentException)
        {
            log.error(messageSource.getMessage("error.server_status_environment_exception", null, Locale.getDefault()), ex);
        }
        else if (ex instanceof ServerStatusInternalException)
        {
            log.error(messageSource.getMessage("error.server_status_internal_exception", null, Locale.getDefault()), ex);
        }
        else if (ex instanceof ServerStatusMessageException)
        {
            log.error(messageSource.getMessage("error.server_status_message_exception", null, Locale.getDefault()), ex);
        }
        else if (ex instanceof ServerStatusUserException)
        {
            log.error(messageSource.getMessage("error.server_status_user_exception", null, Locale.getDefault()), ex);
        }
        else
        {
            log.error(messageSource.getMessage("error.unexpected_exception", null, Locale.getDefault()), ex);
        }
    }

    /**
     * Maps by the exception's base category, not its concrete class, checking environment,
     * internal, message and user in that order. An exception outside these four categories yields
     * FATAL_ERROR.
     */
    private StatusCode getStatusCode(Exception e) {
        if (e instanceof EnvironmentException) {
            return StatusCode.ENVIRONMENT_ERROR;
        } else if (e instanceof InternalException) {
            return StatusCode.INTERNAL_ERROR;
        } else if (e instanceof MessageException) {
            return StatusCode.MESSAGE_ERROR;
        } else if (e instanceof UserException) {
            return StatusCode.USER_ERROR;
        } else {
            return StatusCode.FATAL_ERROR;
        }
    }
    /**
     * Used for batch steps that ran to the end: no failures give NO_ERROR, and one or more give
     * MESSAGE_ERROR whatever the total.
     */
    private StatusCode getStatusCode(int failedCnt) {
        if (failedCnt == 0) {
            return StatusCode.NO_ERROR;
        }
        return StatusCode.MESSAGE_ERROR;
    }
}
