/*
 * Stand-in for the old EU DSS signature library (not served by any registry): the members this project calls.
 */
package eu.europa.ec.markt.dss.validation.report;

/** Outcome of one check: valid, invalid or undetermined, with a description. */
public class Result {

    public enum ResultStatus {
        VALID, INVALID, UNDETERMINED
    }

    private final ResultStatus status;
    private final String description;

    public Result(ResultStatus status, String description) {
        this.status = status;
        this.description = description;
    }

    public ResultStatus getStatus() {
        return status;
    }

    public String getDescription() {
        return description;
    }

    public boolean isValid() {
        return status == ResultStatus.VALID;
    }

    public boolean isInvalid() {
        return status == ResultStatus.INVALID;
    }

    public boolean isUndetermined() {
        return status == ResultStatus.UNDETERMINED;
    }

    @Override
    public String toString() {
        return status + (description == null ? "" : " (" + description + ")");
    }
}
