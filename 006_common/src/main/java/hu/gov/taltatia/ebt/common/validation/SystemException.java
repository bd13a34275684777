package hu.gov.taltatia.ebt.common.validation;

/**
 * The validation environment cannot do its work; the error says why.
 */
public class SystemException extends RuntimeException {

    public SystemException(SystemError error) {
        super(error.name());
    }
}
