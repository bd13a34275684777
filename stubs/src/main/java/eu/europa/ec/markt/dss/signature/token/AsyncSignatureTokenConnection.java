/*
 * Stand-in for the old EU DSS signature library (not served by any registry): the members this project calls.
 */
package eu.europa.ec.markt.dss.signature.token;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import eu.europa.ec.markt.dss.DigestAlgorithm;

/** A token that signs a digest computed outside it: sign digests the data and hands the raw digest on. */
public abstract class AsyncSignatureTokenConnection implements SignatureTokenConnection {

    /** Signs the raw digest value (not a DigestInfo) with the key. */
    public abstract byte[] encryptDigest(byte[] digestValue, DigestAlgorithm digestAlgo, DSSPrivateKeyEntry keyEntry)
            throws NoSuchAlgorithmException;

    public byte[] sign(InputStream stream, DigestAlgorithm digestAlgo, DSSPrivateKeyEntry keyEntry)
            throws NoSuchAlgorithmException, IOException {
        MessageDigest digest = MessageDigest.getInstance(digestAlgo.getName());
        byte[] buffer = new byte[8192];
        for (int n; (n = stream.read(buffer)) != -1;) {
            digest.update(buffer, 0, n);
        }
        return encryptDigest(digest.digest(), digestAlgo, keyEntry);
    }
}
