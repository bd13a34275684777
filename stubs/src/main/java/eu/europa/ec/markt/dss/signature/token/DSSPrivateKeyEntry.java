/*
 * Stand-in for the old EU DSS signature library (not served by any registry): the members this project calls.
 */
package eu.europa.ec.markt.dss.signature.token;

import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import eu.europa.ec.markt.dss.SignatureAlgorithm;

/** A signing key of a token: its certificate, chain and key algorithm. */
public interface DSSPrivateKeyEntry {

    X509Certificate getCertificate();

    Certificate[] getCertificateChain();

    SignatureAlgorithm getSignatureAlgorithm() throws NoSuchAlgorithmException;
}
