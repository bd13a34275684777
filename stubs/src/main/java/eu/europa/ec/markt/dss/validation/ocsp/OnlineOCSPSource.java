/*
 * Stand-in for the old EU DSS signature library (not served by any registry): the members this project calls.
 */
package eu.europa.ec.markt.dss.validation.ocsp;

import eu.europa.ec.markt.dss.validation.https.DataLoaderAdapter;
import eu.europa.ec.markt.dss.validation.https.HTTPDataLoader;

/** Asks the OCSP responder named in a certificate through an HTTPDataLoader (served DSS). */
public class OnlineOCSPSource extends eu.europa.esig.dss.service.ocsp.OnlineOCSPSource {

    public OnlineOCSPSource(HTTPDataLoader httpDataLoader) {
        super(new DataLoaderAdapter(httpDataLoader));
    }
}
