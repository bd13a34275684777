/*
 * Stand-in for the old EU DSS signature library (not served by any registry): the members this project calls.
 */
package eu.europa.ec.markt.dss;

/** Data (a CRL, an OCSP answer, a trusted list) could not be fetched from its address. */
public class CannotFetchDataException extends RuntimeException {

    public CannotFetchDataException(Exception cause, String serviceName) {
        super("Cannot fetch data from " + serviceName + ": " + cause.getMessage(), cause);
    }

    public CannotFetchDataException(String url, int httpStatus, byte[] body) {
        super("Cannot fetch data from " + url + ": HTTP " + httpStatus
                + (body == null ? "" : ", " + new String(body, java.nio.charset.StandardCharsets.UTF_8)));
    }
}
