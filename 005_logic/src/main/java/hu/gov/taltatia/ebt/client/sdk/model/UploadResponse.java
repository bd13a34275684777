package hu.gov.taltatia.ebt.client.sdk.model;

/**
 * Result of an upload: false when the server already held the message, and the proof of receipt
 * envelope when the server sent one.
 */
public class UploadResponse {

    private boolean success;
    private EnvelopeContainer proofOfReceiptContainer;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public EnvelopeContainer getProofOfReceiptContainer() {
        return proofOfReceiptContainer;
    }

    public void setProofOfReceiptContainer(EnvelopeContainer proofOfReceiptContainer) {
        this.proofOfReceiptContainer = proofOfReceiptContainer;
    }
}
