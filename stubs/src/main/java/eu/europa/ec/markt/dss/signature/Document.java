/*
 * Stand-in for the old EU DSS signature library (not served by any registry): the members this project calls.
 */
package eu.europa.ec.markt.dss.signature;

import java.io.IOException;
import java.io.InputStream;

/** A named document to sign or to validate. */
public interface Document {

    InputStream openStream() throws IOException;

    String getName();

    MimeType getMimeType();
}
