package vpop.kkk.kozvetito.security;

import java.security.KeyStore;

/**
 * Key store manager interface
 */
public interface KeystoreManager {

    /**
     * Gets key store filename
     *
     * @return keystoreFile
     */
    String getKeystoreFile();

    /**
     * Gets key store password
     *
     * @return keystorePassword
     */
    String getKeystorePassword();

    /**
     * Gets keystore type
     *
     * @return keystoreType
     */
    String getKeystoreType();

    /**
     * Gets value for key private alias
     *
     * @return privateKeyAlias
     */
    String getPrivateKeyAlias();

    /**
     * Gets value for key private password
     *
     * @return privateKeyPassword
     */
    String getPrivateKeyPassword();

    /**
     * Gets keystore provider
     *
     * @return provider
     */
    String getProvider();

    /**
     * Gets key store
     *
     * @return keystore
     * @throws KeystoreException
     */
    KeyStore getKeyStore() throws KeystoreException;
}
