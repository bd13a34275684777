package hu.gov.taltatia.ebt.client.sdk.logic;

import hu.gov.taltatia.ebt.client.sdk.SdkConstants;
import hu.gov.taltatia.ebt.client.sdk.exception.base.MessageException;
import hu.gov.taltatia.ebt.client.sdk.model.BusinessDataContainer;
import hu.gov.taltatia.ebt.client.sdk.model.EnvelopeContainer;

import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.List;

/**
 * Where the client keeps its messages: downloaded envelopes, business messages to prepare,
 * prepared envelopes to upload, uploaded envelopes, and downloaded certificates.
 */
public interface ClientStorage {

    /** Stores a downloaded envelope as not yet processed. */
    void saveDownloadedEnvelopedMessage(EnvelopeContainer envelopeContainer);

    /** Loads a downloaded envelope. */
    EnvelopeContainer loadDownloadedEnvelopedMessage(String messageIDRaw);

    /** Loads a business message (header, content, attachments) to prepare for upload. */
    BusinessDataContainer loadUploadableBusinessMessage(String messageIDRaw);

    /** Stores a business message (e.g. a reply) to be prepared for upload. */
    void saveUploadableBusinessMessage(BusinessDataContainer businessDataContainer);

    /** Stores a prepared envelope to be uploaded. */
    void saveUploadableEnvelopedMessage(EnvelopeContainer envelopeContainer);

    /** Loads a prepared envelope. */
    EnvelopeContainer loadUploadableEnvelopedMessage(String messageIDRaw);

    /** Keeps an envelope the server accepted (receipts are checked against it). */
    void saveUploadedEnvelopedMessage(EnvelopeContainer envelopeContainer);

    /** Loads an envelope the server accepted. */
    EnvelopeContainer loadUploadedEnvelopedMessage(String messageIDRaw);

    /** Ids of the downloaded envelopes not yet processed. */
    List<String> listDownloadedMessageIds();

    /** Records the outcome of processing a downloaded envelope. */
    void setDownloadedMessageProcessed(String messageIDRaw, boolean success, MessageException messageException);

    /** Ids of the business messages not yet prepared. */
    List<String> listUploadableBusinessMessageIds();

    /** Records the outcome of preparing a business message. */
    void setUploadableBusinessMessageProcessed(String messageIDRaw, boolean success, MessageException messageException);

    /** Ids of the prepared envelopes not yet uploaded. */
    List<String> listUploadableEnvelopedMessageIds();

    /** Records the outcome of uploading a prepared envelope. */
    void setUploadableEnvelopedMessageProcessed(String messageIDRaw, boolean success, MessageException messageException);

    /** Stores the certificates the server lists for a channel. */
    void saveDownloadedCertificates(String channelName, SdkConstants.CERT_REQUEST_TYPE type, List<Collection<X509Certificate>> certificates);
}
