/*
 * Stand-in for the old EU DSS signature library (not served by any registry): the members this project calls.
 */
package eu.europa.ec.markt.dss;

/** Public key algorithm of a signing key; the constant name is the JCA suffix (SHA256with...). */
public enum SignatureAlgorithm {
    RSA, DSA, ECDSA
}
