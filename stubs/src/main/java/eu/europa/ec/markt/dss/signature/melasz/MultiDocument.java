/*
 * Stand-in for the local "melasz" extension of the old EU DSS signature library: the members this project calls.
 */
package eu.europa.ec.markt.dss.signature.melasz;

import java.util.List;

import eu.europa.ec.markt.dss.signature.Document;

/** Several named documents signed by one detached signature; the Document methods serve the loaded one. */
public interface MultiDocument extends Document {

    List<String> listNames();

    void loadByName(String name);
}
