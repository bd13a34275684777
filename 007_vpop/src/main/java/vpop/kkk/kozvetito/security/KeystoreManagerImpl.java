package vpop.kkk.kozvetito.security;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.KeyStore;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import vpop.kkk.kozvetito.utils.StringUtils;

/**
 * Key store manager implementation
 *
 * @see vpop.kkk.kozvetito.security.KeystoreManager
 */
public class KeystoreManagerImpl implements KeystoreManager {
    private static final Log log =
            LogFactory.getLog(KeystoreManagerImpl.class);

    /** file specifying the keystore to load */
    private String keystoreFile;

    /** key store password */
    private String keystorePassword;

    /** keystore type (JKS or PKCS12)*/
    private String keystoreType;

    /** specifying the alias of the private key */
    private String privateKeyAlias;

    /** specifying the password to use for recovering the private key */
    private String privateKeyPassword;

    /** keystore provider (eg: SunRsaSign) */
    private String provider;

    /**
     * Gets key store
     *
     * @return keystore
     * @throws KeystoreException
     */
    public KeyStore getKeyStore() throws KeystoreException {
		// Declared outside the try so that the finally block can close the stream on both success
		// and failure.
		FileInputStream fis = null;
        try {
			KeyStore ks = null;
			// An empty provider uses the default provider lookup. A named provider must be
			// installed, or getInstance throws, which surfaces as KeystoreException.
			if (StringUtils.isEmpty(provider)) {
                ks = KeyStore.getInstance(keystoreType);
			} else {
				ks = KeyStore.getInstance(keystoreType, provider);
			}
			// An empty file name leaves the stream null, so load produces an empty keystore
			// instead of failing.
			if (!StringUtils.isEmpty(keystoreFile)) {
				fis = new FileInputStream(keystoreFile);
			}
            // Load this KeyStore from the specified InputStream.
            // If this KeyStore is already initialized, it is re-initialized.
            // If the specified stream is null, a new, empty keystore is created.
            ks.load(fis,
					(keystorePassword == null ? null : keystorePassword.toCharArray()));
            if (ks == null) {
                throw new NullPointerException("Keystore is null.");
            }
			log.debug("Keystore (" + keystoreType + ") loaded: " + keystoreFile);
            return ks;
        } catch (Exception ex) {
            // Every failure is logged and rethrown as KeystoreException, including a missing file,
            // a wrong password or an unknown type.
            log.error("An error occured getting key, " + ex.getMessage(), ex);
            throw new KeystoreException(ex);
		} finally {
			// Close errors are swallowed so they cannot replace the returned keystore or the
			// KeystoreException already being thrown.
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException ioex) {}
			}
		}
    }

    /**
     * Gets filename of key store
     *
     * @return keystoreFile
     */
    public String getKeystoreFile() {
        return keystoreFile;
    }

    /**
     * Gets key store password
     *
     * @return keystorePassword
     */
    public String getKeystorePassword() {
        return keystorePassword;
    }

    /**
     * Gets keystore type
     *
     * @return keystoreType
     */
    public String getKeystoreType() {
        return keystoreType;
    }

    /**
     * Gets value for key private alias
     *
     * @return privateKeyAlias
     */
    public String getPrivateKeyAlias() {
        return privateKeyAlias;
    }

    /**
     * Sets key store filename
     *
     * @param keystoreFile
     */
    public void setKeystoreFile(String keystoreFile) {
        this.keystoreFile = keystoreFile;
    }

    /**
     * Sets key store password
     *
     * @param keystorePassword
     */
    public void setKeystorePassword(String keystorePassword) {
        this.keystorePassword = keystorePassword;
    }

    /**
     * Sets keystore type
     *
     * @param keystoreType
     */
    public void setKeystoreType(String keystoreType) {
        this.keystoreType = keystoreType;
    }

    /**
     * Sets value for key private alias
     *
     * @param privateKeyAlias
     */
    public void setPrivateKeyAlias(String privateKeyAlias) {
        this.privateKeyAlias = privateKeyAlias;
    }

    /**
     * Sets value for key private password
     *
     * @param privateKeyPassword
     */
    public void setPrivateKeyPassword(String privateKeyPassword) {
        this.privateKeyPassword = privateKeyPassword;
    }

    /**
     * Gets value for key private password
     *
     * @return privateKeyPassword
     */
    public String getPrivateKeyPassword() {
        return privateKeyPassword;
    }

    /**
     * Sets keystore provider
     *
     * @param provider
     */
    public void setProvider(String provider) {
        this.provider = provider;
    }

    /**
     * Gets keystore provider
     *
     * @return provider
     */
    public String getProvider() {
        return provider;
    }

}
