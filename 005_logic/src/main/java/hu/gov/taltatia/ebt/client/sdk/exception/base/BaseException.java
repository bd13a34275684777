package hu.gov.taltatia.ebt.client.sdk.exception.base;

import org.apache.commons.lang.StringUtils;

/**
 * Root of the SDK's unchecked exceptions. Besides the message it carries a sub-code that names the
 * error for programs (a message key, an HTTP status or the server's status code), optionally the
 * numeric id of a server status, and optionally a detail text such as a validation report.
 */
public abstract class BaseException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final String subCode;
    private final String detail;
    private Integer subCodeId;

    protected BaseException(String message, String subCode) {
        this(message, subCode, (String) null);
    }

    protected BaseException(String message, String subCode, Throwable cause) {
        super(message, cause);
        this.subCode = subCode;
        this.detail = null;
    }

    protected BaseException(String message, String subCode, String detail) {
        super(message);
        this.subCode = subCode;
        this.detail = detail;
    }

    /**
     * Sets the id of the server status that caused this exception.
     */
    public void setSubCodeId(int subCodeId) {
        this.subCodeId = subCodeId;
    }

    /**
     * The sub-code given to the constructor; when that is empty, the server status id; else an
     * empty string. Never null, as it becomes the subcode of a VPFault reply.
     */
    public String getSubCode() {
        if (StringUtils.isNotEmpty(subCode)) {
            return subCode;
        }
        return subCodeId != null ? String.valueOf(subCodeId) : StringUtils.defaultString(subCode);
    }

    /**
     * Adds the detail text, so stack traces written for a faulty message show it too.
     */
    @Override
    public String toString() {
        return detail == null ? super.toString() : super.toString() + " [" + detail + "]";
    }
}
