/*
 * Stand-in for the old EU DSS signature library (not served by any registry): the members this project calls.
 */
package eu.europa.ec.markt.dss.signature;

/** Signature policy: IMPLICIT names none in the signature. */
public enum SignaturePolicy {
    IMPLICIT
}
