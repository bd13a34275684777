package hu.gov.taltatia.ebt.client.sdk.logic;

import hu.gov.taltatia.ebt.client.sdk.SdkConstants;
import hu.gov.taltatia.ebt.client.sdk.exception.base.MessageException;
import hu.gov.taltatia.ebt.client.sdk.model.Attachment;
import hu.gov.taltatia.ebt.client.sdk.model.VPEnvelopeHeader;

import java.io.InputStream;
import java.util.List;

/**
 * The integrating program's side: receives every downloaded message once the SDK has checked,
 * decrypted and unpacked it.
 */
public interface ClientBackend {

    /** A VPFault message; the stream is the whole envelope. */
    void processVPFault(VPEnvelopeHeader vpEnvelopeHeader, InputStream messageStream);

    /** An application receipt (VPAppReceipt) for a message sent earlier. */
    void processVPAppReceipt(VPEnvelopeHeader vpEnvelopeHeader, InputStream messageStream, List<Attachment> attachments);

    /** A communication test; its VPAppReceipt reply is already stored for upload. */
    void processVPCommunicationTest(VPEnvelopeHeader vpEnvelopeHeader, InputStream messageStream, List<Attachment> attachments);

    /** A ProofOfReceipt or ProofOfDelivery whose signature and hash were verified. */
    void processNAVReceipt(VPEnvelopeHeader vpEnvelopeHeader, InputStream messageStream, List<Attachment> attachments, SdkConstants.NAV_RECEIPT_TYPE type);

    /** A business message. */
    void processBusinessMessage(VPEnvelopeHeader vpEnvelopeHeader, InputStream messageStream, List<Attachment> attachments);

    /** A message that failed; the header is null when it could not be read. */
    void processMessageFault(String messageIDRaw, VPEnvelopeHeader vpEnvelopeHeader, MessageException messageException);
}
