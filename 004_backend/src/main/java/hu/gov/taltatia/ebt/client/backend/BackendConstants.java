/*
 * Holds the shared names used when messages are stored on disk: the file names and attachment
 * folder written for each message, keys for result entries, the default extension, and a
 * status-code enum that gives each outcome a fixed integer.
 */
package hu.gov.taltatia.ebt.client.backend;

public class BackendConstants {
    public static final String MESSAGE_PROPERTY_FILE_NAME = "_message.properties";
    public static final String CONTENT_FILE_NAME = "content.xml";
    public static final String VPENVELOPEHEADER_FILE_NAME = "VPEnvelopeHeader.properties";
    public static final String ATTACHMENT_DIR = "Attachments";
    public static final String MESSAGEEXCEPTION_FILE_NAME = "MessageException.properties";
    public static final String DOWNLOADED_ENVELOPED_MESSAGE_NAME = "Enveloped.xml";
    public static final String KEY_SUCCESS = "success";
    public static final String KEY_MESSAGEEXCEPTION = "messageException";
    public static final String KEY_PROCESSED = "processed";
    public static final String DEFAULT_FILE_EXTENSION = ".xml";

    /**
     * Each constant carries its own integer, from 0 for NO_ERROR up to 5 for FATAL_ERROR; getValue
     * returns that number, so changing it changes what callers receive.
     */
    public static enum StatusCode {
        NO_ERROR(0),
        MESSAGE_ERROR(1),
        ENVIRONMENT_ERROR(2),
        USER_ERROR(3),
        INTERNAL_ERROR(4),
        FATAL_ERROR(5)
        ;
        private final int value;

        StatusCode(int newValue) {
            value = newValue;
        }

        public int getValue() {
            return value;
        }
    }
}
