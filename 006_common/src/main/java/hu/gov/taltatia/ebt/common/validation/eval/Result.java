/*
 * Outcome of a signature evaluation. It is either valid, from the no-argument constructor, or
 * invalid with an error level, optional codes and an optional detail text. toString combines all
 * three for logging.
 */
package hu.gov.taltatia.ebt.common.validation.eval;

import java.util.HashSet;
import java.util.Set;

public class Result {
    private boolean signatureValid;
    private Error errorType;
    /**
     * The empty default set is kept only by the no-argument constructor. Result(Error) overwrites
     * it with null, so getErrorCodes can return null.
     */
    private Set<String> errorCodes = new HashSet<String>();
    private String errorDetail;
    /** Érvényes aláírás, hibák nélkül. */
    public Result() {
        signatureValid = true;
    }
    public Result(Error error) {
        this(error, null, null);
    }
    public Result(Error error, Set<String> errorCodes) {
        this(error, errorCodes, null);
    }
    public Result(Error error, Set<String> errorCodes, String errorDetail) {
        this.errorType = error;
        signatureValid = false;
        this.errorCodes = errorCodes;
        this.errorDetail = errorDetail;
    }
    public boolean isSignatureValid() {
        return signatureValid;
    }
    /**
     * A valid result has a null errorType, so all three is*Error methods return false for it.
     */
    public boolean isUserError() {
        return this.errorType == Error.USER;
    }
    public boolean isEnvironmentError() {
        return this.errorType == Error.ENVIRONMENT;
    }
    public boolean isOtherError() {
        return this.errorType == Error.OTHER;
    }
    public Set<String> getErrorCodes() {
        return errorCodes;
    }
    public String getErrorDetail() {
        return errorDetail;
    }
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        if (this.isSignatureValid()) {
            sb.append("Signature is valid");
        } else {
            sb.append("Error type="+this.errorType);
        }
        sb.append(", Error codes=[")
                .append(this.getErrorCodesAsString());
        // A missing detail prints as "null" inside the brackets.
        sb.append("],\nErrorDetail=[")
            .append(this.getErrorDetail()).append("]");
        return sb.toString();
    }
    /**
     * Joins the codes with ", " in set iteration order, which is not fixed; {"a","b"} may print as
     * "a, b" or "b, a". A null set gives "".
     */
    public String getErrorCodesAsString() {
        StringBuilder sb = new StringBuilder();
        if (this.getErrorCodes() == null) {
            return sb.toString();
        }
        int i = 0;
        for (String h : this.getErrorCodes()) {
            if (i++ > 0) {sb.append(", ");}
            sb.append(h);
        }
        return sb.toString();
    }
}
