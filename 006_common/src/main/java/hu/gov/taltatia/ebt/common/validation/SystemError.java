package hu.gov.taltatia.ebt.common.validation;

/**
 * Failures of the validation environment, not of the signature.
 */
public enum SystemError {
    /** The trusted list has not been loaded (yet). */
    TRUSTED_LIST_NOT_LOADED
}
