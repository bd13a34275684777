/*
 * Stand-in for the old EU DSS signature library (not served by any registry): the members this project calls.
 */
package eu.europa.ec.markt.dss.validation.https;

import java.io.InputStream;

import eu.europa.ec.markt.dss.CannotFetchDataException;

/** Fetches the data (CRL, OCSP answer, trusted list) found at a URL. */
public interface HTTPDataLoader {

    InputStream get(String url) throws CannotFetchDataException;

    InputStream post(String url, InputStream content) throws CannotFetchDataException;
}
