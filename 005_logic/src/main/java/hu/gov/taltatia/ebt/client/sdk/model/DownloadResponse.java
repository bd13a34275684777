package hu.gov.taltatia.ebt.client.sdk.model;

/**
 * Result of a download: the envelope (none when the channel is empty) and whether the server asks
 * for a proof of delivery.
 */
public class DownloadResponse {

    private EnvelopeContainer envelopeContainer;
    private boolean receiptRequired;

    public EnvelopeContainer getEnvelopeContainer() {
        return envelopeContainer;
    }

    public void setEnvelopeContainer(EnvelopeContainer envelopeContainer) {
        this.envelopeContainer = envelopeContainer;
    }

    public boolean isReceiptRequired() {
        return receiptRequired;
    }

    public void setReceiptRequired(boolean receiptRequired) {
        this.receiptRequired = receiptRequired;
    }
}
