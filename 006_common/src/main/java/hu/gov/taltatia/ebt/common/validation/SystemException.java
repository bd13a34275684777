package hu.gov.taltatia.ebt.common.validation;

/**
 * The validation environment cannot do its work; the error says why.
 */
public class SystemException extends RuntimeException {

    private final SystemError error;

    public SystemException(SystemError error) {
        super(error.name());
        this.error = error;
    }

    public SystemError getError() {
        return error;
    }
}
