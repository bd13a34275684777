/*
 * Stand-in for the old EU DSS signature library (not served by any registry): the members this project calls.
 */
package eu.europa.ec.markt.dss.validation.crl;

import eu.europa.ec.markt.dss.validation.https.DataLoaderAdapter;
import eu.europa.ec.markt.dss.validation.https.HTTPDataLoader;

/** Fetches the CRLs named in a certificate's distribution points through an HTTPDataLoader (served DSS). */
public class OnlineCRLSource extends eu.europa.esig.dss.service.crl.OnlineCRLSource {

    public OnlineCRLSource(HTTPDataLoader urlDataLoader) {
        super(new DataLoaderAdapter(urlDataLoader));
    }
}
