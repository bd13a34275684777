package hu.gov.taltatia.ebt.client.sdk.model;

import java.util.Calendar;

import javax.activation.DataSource;

/**
 * An enveloped message (a whole VPEnvelope) with its raw id and, for receipts, its creation time.
 */
public class EnvelopeContainer {

    private String messageIDRaw;
    private DataSource contentStream;
    private Calendar created;

    public String getMessageIDRaw() {
        return messageIDRaw;
    }

    public void setMessageIDRaw(String messageIDRaw) {
        this.messageIDRaw = messageIDRaw;
    }

    public DataSource getContentStream() {
        return contentStream;
    }

    public void setContentStream(DataSource contentStream) {
        this.contentStream = contentStream;
    }

    public Calendar getCreated() {
        return created;
    }

    public void setCreated(Calendar created) {
        this.created = created;
    }
}
