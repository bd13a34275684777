/*
 * Stand-in for the old EU DSS signature library (not served by any registry): the members this project calls.
 */
package eu.europa.ec.markt.dss.signature;

/** XAdES form of a signature: BES is the basic form, T adds a signature timestamp. */
public enum SignatureFormat {
    XAdES_BES, XAdES_T
}
