package hu.gov.taltatia.ebt.client.sdk.logic;

import hu.gov.taltatia.ebt.client.sdk.model.VPEnvelopeHeader;

/**
 * The EBT client's operations with the message handler. Each throws an SDK exception on failure.
 */
public interface EbtTransfer {

    /** Tests the connection to the message handler. */
    void connectionTest();

    /** Empties the calling thread's cache of the server's certificates. */
    void clearCertificateCache();

    /** Downloads the next message of the channel; returns its raw id, or null when none is left. */
    String download(String channelName, VPEnvelopeHeader replyHeaderTemplate);

    /** Checks, decrypts and unpacks a downloaded message and hands it to the backend. */
    void processDownloaded(String channelName, String messageIDRaw, VPEnvelopeHeader replyHeaderTemplate);

    /** Signs, encrypts and envelopes a business message for upload. */
    void prepareForUpload(String channelName, String messageIDRaw);

    /** Uploads a prepared envelope; false when the server already holds it. */
    boolean upload(String messageIDRaw);

    /** Signs a sample message and verifies the signature. */
    void signTest(VPEnvelopeHeader replyHeaderTemplate);

    /** Encrypts a sample message and decrypts it again. */
    void encryptTest(VPEnvelopeHeader replyHeaderTemplate);

    /** Downloads the channel's certificates into the storage. */
    void downloadCertificates(String channelName);
}
