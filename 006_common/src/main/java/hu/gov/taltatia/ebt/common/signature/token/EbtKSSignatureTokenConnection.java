package hu.gov.taltatia.ebt.common.signature.token;

import eu.europa.ec.markt.dss.DigestAlgorithm;
import eu.europa.ec.markt.dss.signature.token.DSSPrivateKeyEntry;
import eu.europa.ec.markt.dss.signature.token.SignatureTokenConnection;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import vpop.kkk.kozvetito.security.KeystoreManager;

/**
 * Signs with the private keys of the keystore the KeystoreManager loads: a PKCS#12 file, or a PKCS#11 token
 * (keystore type PKCS11, provider "SunPKCS11-SmartCard") whose provider the optional Pkcs11Provider registers
 * first. Keys are unlocked with the private key password, or the keystore password when that is not set.
 */
public class EbtKSSignatureTokenConnection implements SignatureTokenConnection {

    private KeystoreManager keystoreManager;
    private Pkcs11Provider pkcs11Provider;

    /** Each key entry of the keystore, loaded anew on every call, with its alias. */
    public List<DSSPrivateKeyEntry> getKeys() throws KeyStoreException {
        if (pkcs11Provider != null) {
            pkcs11Provider.getProvider();
        }
        KeyStore keyStore = keystoreManager.getKeyStore();
        String password = keystoreManager.getPrivateKeyPassword() != null ? keystoreManager.getPrivateKeyPassword()
                : keystoreManager.getKeystorePassword();
        KeyStore.PasswordProtection protection = new KeyStore.PasswordProtection(
                password == null ? null : password.toCharArray());
        List<DSSPrivateKeyEntry> keys = new ArrayList<DSSPrivateKeyEntry>();
        try {
            for (Enumeration<String> aliases = keyStore.aliases(); aliases.hasMoreElements();) {
                String alias = aliases.nextElement();
                if (keyStore.entryInstanceOf(alias, KeyStore.PrivateKeyEntry.class)) {
                    keys.add(new EbtKSPrivateKeyEntry((KeyStore.PrivateKeyEntry) keyStore.getEntry(alias, protection), alias));
                }
            }
        } catch (GeneralSecurityException e) {
            throw new KeyStoreException("Can't read the signing keys: " + e.getMessage(), e);
        }
        return keys;
    }

    /** Digests and signs the stream with the entry's private key, e.g. SHA256withRSA. */
    public byte[] sign(InputStream stream, DigestAlgorithm digestAlgo, DSSPrivateKeyEntry keyEntry)
            throws NoSuchAlgorithmException, IOException {
        try {
            Signature signature = Signature.getInstance(
                    digestAlgo.getName().replace("-", "") + "with" + keyEntry.getSignatureAlgorithm().name());
            signature.initSign(((EbtKSPrivateKeyEntry) keyEntry).getPrivateKey());
            byte[] buffer = new byte[8192];
            for (int n; (n = stream.read(buffer)) != -1;) {
                signature.update(buffer, 0, n);
            }
            return signature.sign();
        } catch (NoSuchAlgorithmException e) {
            throw e;
        } catch (GeneralSecurityException e) {
            throw new IOException("Signing failed: " + e.getMessage(), e);
        }
    }

    /** Nothing stays open between calls. */
    public void close() {
    }

    public void setKeystoreManager(KeystoreManager keystoreManager) {
        this.keystoreManager = keystoreManager;
    }

    public void setPkcs11Provider(Pkcs11Provider pkcs11Provider) {
        this.pkcs11Provider = pkcs11Provider;
    }
}
