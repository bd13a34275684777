/*
 * Holds a signing certificate, its chain, an optional private key and an alias, and works out
 * which signature algorithm family applies to them. The KeyStore constructor fills in the key. The
 * certificate-only constructor leaves the key null unless setPrivateKey is called later.
 * getSignatureAlgorithm uses the private key when one is held and otherwise the certificate's
 * public key. Every field can be replaced through its setter after construction, so the answer
 * follows whatever is set at call time.
 */
package hu.gov.taltatia.ebt.common.signature.token;

import eu.europa.ec.markt.dss.SignatureAlgorithm;

import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

public class EbtKSPrivateKeyEntry implements EbtDSSPrivateKeyEntry {

    private X509Certificate certificate;

    private Certificate[] certificateChain;

    private PrivateKey privateKey;

    private String alias;

    public EbtKSPrivateKeyEntry(KeyStore.PrivateKeyEntry privateKeyEntry, String alias) {
        // The cast throws ClassCastException when the entry holds a certificate that is not X.509.
        this.certificate = (X509Certificate) privateKeyEntry.getCertificate();
        this.certificateChain = privateKeyEntry.getCertificateChain();
        this.privateKey = privateKeyEntry.getPrivateKey();
        this.alias = alias;
    }

    /**
     * No private key is stored here, so getSignatureAlgorithm takes the public-key branch; for
     * that branch the certificate must not be null.
     */
    public EbtKSPrivateKeyEntry(X509Certificate certificate, Certificate[] certificateChain, String alias) {
        this.certificate = certificate;
        this.certificateChain = certificateChain;
        this.alias = alias;
    }

    @Override
    public X509Certificate getCertificate() {
        return certificate;
    }

    /**
     * Setter for certificate.
     *
     * @param certificate the certificate to set
     */
    public void setCertificate(X509Certificate certificate) {
        this.certificate = certificate;
    }

    /**
     * Returns the stored array itself, so changes made by a caller are seen by this entry.
     */
    public Certificate[] getCertificateChain() {
        return certificateChain;
    }

    /**
     * Setter for certificateChain.
     *
     * @param certificateChain the certificateChain to set
     */
    public void setCertificateChain(Certificate[] certificateChain) {
        this.certificateChain = certificateChain;
    }

    public PrivateKey getPrivateKey() {
        return privateKey;
    }

    /**
     * Setter for privateKey.
     *
     * @param privateKey the privateKey to set
     */
    public void setPrivateKey(PrivateKey privateKey) {
        this.privateKey = privateKey;
    }

    /**
     * Checks typed key interfaces first, then falls back to the key's algorithm name. For example,
     * a key whose class implements none of RSAPrivateKey, DSAPrivateKey or ECPrivateKey but whose
     * getAlgorithm() returns "EC" still yields ECDSA. A name such as "Ed25519" ends in
     * NoSuchAlgorithmException.
     */
    @Override
    public SignatureAlgorithm getSignatureAlgorithm() throws NoSuchAlgorithmException {

        // Check if RSA, DSA or ECDSA
        if (privateKey != null) {
            if (getPrivateKey() instanceof RSAPrivateKey) {
                return SignatureAlgorithm.RSA;
            } else if (getPrivateKey() instanceof DSAPrivateKey) {
                return SignatureAlgorithm.DSA;
            } else if (getPrivateKey() instanceof ECPrivateKey) {
                return SignatureAlgorithm.ECDSA;
            } else {
                // Fallback for keys that implement none of the typed interfaces; only the names
                // "RSA", "DSA" and "ECDSA" or "EC" match.
                if ("RSA".equals(getPrivateKey().getAlgorithm())) {
                    return SignatureAlgorithm.RSA;
                } else if ("DSA".equals(getPrivateKey().getAlgorithm())) {
                    return SignatureAlgorithm.DSA;
                } else if ("ECDSA".equals(getPrivateKey().getAlgorithm()) || "EC".equals(getPrivateKey().getAlgorithm())) {
                    return SignatureAlgorithm.ECDSA;
                } else {
                    throw new NoSuchAlgorithmException("Don't find algorithm for PrivateKey of type " + privateKey.getClass());
                }
            }
        } else {
            // Reached only when no private key is held, for example after the certificate-only
            // constructor. The order of checks matches the private-key branch, now applied to the
            // certificate's public key.
            if (getCertificate().getPublicKey() instanceof RSAPublicKey) {
                return SignatureAlgorithm.RSA;
            } else if (getCertificate().getPublicKey() instanceof DSAPublicKey) {
                return SignatureAlgorithm.DSA;
            } else if (getCertificate().getPublicKey() instanceof ECPublicKey) {
                return SignatureAlgorithm.ECDSA;
            } else {
                if ("RSA".equals(getCertificate().getPublicKey().getAlgorithm())) {
                    return SignatureAlgorithm.RSA;
                } else if ("DSA".equals(getCertificate().getPublicKey().getAlgorithm())) {
                    return SignatureAlgorithm.DSA;
                } else if ("ECDSA".equals(getCertificate().getPublicKey().getAlgorithm()) || "EC".equals(getCertificate().getPublicKey().getAlgorithm())) {
                    return SignatureAlgorithm.ECDSA;
                } else {
                    throw new NoSuchAlgorithmException("Don't find algorithm for PublicKey of type " + getCertificate().getPublicKey().getClass());
                }
            }
        }
    }

    @Override
    public String getAlias() {
        return alias;
    }

    /**
     * @param alias the alias to set
     */
    public void setAlias(String alias) {
        this.alias = alias;
    }

}
