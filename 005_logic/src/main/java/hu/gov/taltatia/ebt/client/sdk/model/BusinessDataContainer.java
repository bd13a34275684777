/*
 * Mutable bundle of what the enveloping step takes in: the envelope header, the business XML as a
 * DataSource, and the attachments. Nothing is validated or defaulted, so any of the three, the
 * attachment list included, stays null until it is set.
 */
package hu.gov.taltatia.ebt.client.sdk.model;

import java.util.List;

import javax.activation.DataSource;

/**
 * A business message before enveloping: its envelope header, its XML content and its attachments.
 */
public class BusinessDataContainer {

    private VPEnvelopeHeader vpEnvelopeHeader;
    private DataSource businessMessageStream;
    /**
     * The list reference is stored and returned as it is, so changes made through the caller's
     * list or through the getter's result show up on both sides.
     */
    private List<Attachment> attachments;

    public VPEnvelopeHeader getVPEnvelopeHeader() {
        return vpEnvelopeHeader;
    }

    public void setVPEnvelopeHeader(VPEnvelopeHeader vpEnvelopeHeader) {
        this.vpEnvelopeHeader = vpEnvelopeHeader;
    }

    public DataSource getBusinessMessageStream() {
        return businessMessageStream;
    }

    public void setBusinessMessageStream(DataSource businessMessageStream) {
        this.businessMessageStream = businessMessageStream;
    }

    public List<Attachment> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<Attachment> attachments) {
        this.attachments = attachments;
    }
}
