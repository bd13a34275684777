package hu.gov.taltatia.ebt.client.sdk;

/**
 * Constants shared by the SDK and its callers.
 */
public class SdkConstants {

    /**
     * The two receipts of the message handler: ProofOfReceipt answers an upload, ProofOfDelivery
     * confirms that a download arrived.
     */
    public static enum NAV_RECEIPT_TYPE {
        PROOF_OF_RECEIPT,
        PROOF_OF_DELIVERY
    }

    /**
     * Kind of certificates listed by the message handler: signing or encryption. The name is sent
     * to the server and used in folder names.
     */
    public static enum CERT_REQUEST_TYPE {
        SIGN,
        ENCR
    }
}
