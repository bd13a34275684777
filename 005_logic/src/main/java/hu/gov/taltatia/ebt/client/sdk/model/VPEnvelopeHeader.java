/*
 * Holds the seven header values of an envelope as strings and converts them to and from a
 * Properties map. The Properties constructor and getProperties use the same keys, so a header
 * survives a round trip, except that a stored id beginning with the prefix loses it. VPEnveloper
 * fills a header while reading an envelope and reads one to write an envelope. The copy
 * constructor copies field by field, and since every field is a String the copy shares no mutable
 * state with the original.
 */
package hu.gov.taltatia.ebt.client.sdk.model;

import java.util.Properties;

/**
 * The header of a VPEnvelope. Message ids are kept raw, without the "uuid:" prefix that the
 * envelope's MessageID and RelatesTo carry. The header is stored as properties under the keys
 * below (messageID holds the raw id).
 */
public class VPEnvelopeHeader {

    /**
     * Public because VPEnveloper puts it back in front of the raw ids when it writes MessageID and
     * RelatesTo.
     */
    public static final String UUID_PREFIX = "uuid:";

    private static final String KEY_MESSAGE_ID = "messageID";
    private static final String KEY_RELATES_TO = "relatesTo";
    private static final String KEY_MESSAGE_TYPE = "messageType";
    private static final String KEY_FROM = "from";
    private static final String KEY_TO = "to";
    private static final String KEY_ON_BEHALF_OF = "onBehalfOf";
    private static final String KEY_CREATED = "created";

    /**
     * setMessageID, setRelatesTo and the Properties constructor store these ids stripped; the Raw
     * setters store whatever they get.
     */
    private String messageIDRaw;
    private String relatesToRaw;
    private String messageType;
    private String from;
    private String to;
    private String onBehalfOf;
    /**
     * Kept as text and never parsed here; only VPEnveloper's reader insists that it is not empty.
     */
    private String created;

    public VPEnvelopeHeader() {
    }

    /**
     * A missing key yields null, so that value stays unset. Ids go through the stripping setters,
     * so a stored "uuid:abc" becomes the raw "abc".
     */
    public VPEnvelopeHeader(Properties properties) {
        setMessageID(properties.getProperty(KEY_MESSAGE_ID));
        setRelatesTo(properties.getProperty(KEY_RELATES_TO));
        messageType = properties.getProperty(KEY_MESSAGE_TYPE);
        from = properties.getProperty(KEY_FROM);
        to = properties.getProperty(KEY_TO);
        onBehalfOf = properties.getProperty(KEY_ON_BEHALF_OF);
        created = properties.getProperty(KEY_CREATED);
    }

    /**
     * Assigns the fields directly and bypasses the setters, so the raw ids are taken without being
     * stripped again.
     */
    public VPEnvelopeHeader(VPEnvelopeHeader other) {
        messageIDRaw = other.messageIDRaw;
        relatesToRaw = other.relatesToRaw;
        messageType = other.messageType;
        from = other.from;
        to = other.to;
        onBehalfOf = other.onBehalfOf;
        created = other.created;
    }

    /**
     * The header as properties; unset values are left out.
     */
    public Properties getProperties() {
        // A new map on each call, so a caller can change it without touching the header.
        Properties properties = new Properties();
        put(properties, KEY_MESSAGE_ID, messageIDRaw);
        put(properties, KEY_RELATES_TO, relatesToRaw);
        put(properties, KEY_MESSAGE_TYPE, messageType);
        put(properties, KEY_FROM, from);
        put(properties, KEY_TO, to);
        put(properties, KEY_ON_BEHALF_OF, onBehalfOf);
        put(properties, KEY_CREATED, created);
        return properties;
    }

    private static void put(Properties properties, String key, String value) {
        // Properties is a Hashtable and rejects null values, so unset fields are left out; reading
        // the map back gives null for them again.
        if (value != null) {
            properties.setProperty(key, value);
        }
    }

    private static String stripUuidPrefix(String id) {
        // Removes only a leading, case-sensitive prefix, and only once: "uuid:uuid:x" becomes
        // "uuid:x", "UUID:x" is unchanged and null stays null.
        return id != null && id.startsWith(UUID_PREFIX) ? id.substring(UUID_PREFIX.length()) : id;
    }

    /**
     * Sets the message id as the envelope carries it, with or without the "uuid:" prefix.
     */
    public void setMessageID(String messageID) {
        // Use this rather than setMessageIDRaw for values taken from an envelope; a prefix kept by
        // the Raw setter would be written as "uuid:uuid:..." by VPEnveloper.
        this.messageIDRaw = stripUuidPrefix(messageID);
    }

    /**
     * Sets the id of the message this one answers, with or without the "uuid:" prefix.
     */
    public void setRelatesTo(String relatesTo) {
        this.relatesToRaw = stripUuidPrefix(relatesTo);
    }

    public String getMessageIDRaw() {
        return messageIDRaw;
    }

    /**
     * Stores the value unchanged, so the caller must pass it without the prefix.
     */
    public void setMessageIDRaw(String messageIDRaw) {
        this.messageIDRaw = messageIDRaw;
    }

    public String getRelatesToRaw() {
        return relatesToRaw;
    }

    public void setRelatesToRaw(String relatesToRaw) {
        this.relatesToRaw = relatesToRaw;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getOnBehalfOf() {
        return onBehalfOf;
    }

    public void setOnBehalfOf(String onBehalfOf) {
        this.onBehalfOf = onBehalfOf;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    @Override
    public String toString() {
        // Prints the ids exactly as they are stored, without adding the prefix.
        return "VPEnvelopeHeader[messageID=" + messageIDRaw + ", relatesTo=" + relatesToRaw + ", messageType=" + messageType
                + ", from=" + from + ", to=" + to + ", onBehalfOf=" + onBehalfOf + ", created=" + created + "]";
    }
}
