/*
 * Per-message state shared by the processors: the message DTO, a message property map, the header
 * map filled from the envelope, and the envelope and body names. clear(false) resets the header
 * data and names but keeps the message properties.
 */
package vpop.kkk.kozvetito.xml;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;

import vpop.kkk.kozvetito.dto.UzenetDTO;

public class ParsingContext {

    private UzenetDTO uzenet;

    private Map messageProperties = null;
    private Map headerMap = null;

    private QName envelopeQName = null;
    private QName bodyQName = null;

    public ParsingContext(UzenetDTO uzenet) {
        this.uzenet = uzenet;
        // Both maps exist from construction onward, so getters never return null maps.
        clear();
    }

    public void clear() {
        clear(true);
    }

    public void clear(boolean clearMessageProperties) {
        if (clearMessageProperties) {
            messageProperties = new HashMap();
        }
        headerMap = new HashMap();
        envelopeQName = null;
        bodyQName = null;
    }

    public UzenetDTO getUzenet() {
        return uzenet;
    }

    /**
     * Each call builds a new stream that starts at the first byte of the message XML, so the
     * message can be parsed again from the beginning.
     */
    public InputStream getNewInputStream() {
        return new ByteArrayInputStream(uzenet.getUzenetXml().getXml());
    }

    public Map getMessageProperties() {
        return messageProperties;
    }

    public Map getHeaderMap() {
        return headerMap;
    }

    public void setEnvelopeQName(QName envelopeQName) {
        this.envelopeQName = envelopeQName;
    }

    public QName getEnvelopeQName() {
        return envelopeQName;
    }

    public void setBodyQName(QName bodyQName) {
        this.bodyQName = bodyQName;
    }

    public QName getBodyQName() {
        return bodyQName;
    }

}
