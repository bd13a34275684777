/*
 * Stand-in for the old EU DSS signature library (not served by any registry): the members this project calls.
 */
package eu.europa.ec.markt.dss.signature;

/** Where the signature stands relative to what it signs. */
public enum SignaturePackaging {
    DETACHED
}
