package hu.gov.taltatia.ebt.client.sdk.logic;

import hu.gov.taltatia.ebt.client.sdk.SdkConstants;
import hu.gov.taltatia.ebt.client.sdk.model.DownloadResponse;
import hu.gov.taltatia.ebt.client.sdk.model.EnvelopeContainer;
import hu.gov.taltatia.ebt.client.sdk.model.UploadResponse;

import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.List;

/**
 * Calls of the message handler web service.
 */
public interface WsClientLogic {

    void connectionTest();

    /** Deletes a downloaded message on the server, handing over its proof of delivery (may be null). */
    void delete(EnvelopeContainer envelopeContainer, EnvelopeContainer proofOfDeliveryContainer);

    /** Downloads the next message of the channel; the response has no envelope when none is left. */
    DownloadResponse download(String channelName);

    UploadResponse upload(EnvelopeContainer envelopeContainer);

    /** The certificates registered for the channel, one collection (a chain) per entry. */
    List<Collection<X509Certificate>> listCertificates(String channelName, SdkConstants.CERT_REQUEST_TYPE type);
}
