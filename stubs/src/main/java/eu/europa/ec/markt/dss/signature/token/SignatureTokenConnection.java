/*
 * Stand-in for the old EU DSS signature library (not served by any registry): the members this project calls.
 */
package eu.europa.ec.markt.dss.signature.token;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import eu.europa.ec.markt.dss.DigestAlgorithm;

/** A token that holds signing keys and signs with them. */
public interface SignatureTokenConnection {

    List<DSSPrivateKeyEntry> getKeys() throws KeyStoreException;

    /** Digests the stream with the given algorithm and signs it with the key; returns the signature value. */
    byte[] sign(InputStream stream, DigestAlgorithm digestAlgo, DSSPrivateKeyEntry keyEntry)
            throws NoSuchAlgorithmException, IOException;

    void close();
}
