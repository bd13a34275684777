/*
 * Supplies recipient certificates from a keystore and creates Encrypters backed by
 * CMSEncrypterOutputStream. getEncrypterCertificates loads the keystore described by the injected
 * KeystoreManager and returns the X.509 certificates of its key entries, which a caller can pass
 * on to encryptStream. The manager must be set before that call, while createEncrypter never uses
 * it.
 */
package hu.gov.taltatia.ebt.logic.decrypt;

import hu.gov.taltatia.ebt.dss.CMSEncrypterOutputStream;
import hu.gov.taltatia.ebt.dss.KeyStoreUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import vpop.kkk.kozvetito.security.KeystoreException;
import vpop.kkk.kozvetito.security.KeystoreManager;

public class Pkcs12EncrypterFactory implements EncrypterFactory {

    private static final Log log = LogFactory.getLog(Pkcs12EncrypterFactory.class);

    private KeystoreManager ebtDecrypterKeystoreManager;

    public Collection<X509Certificate> getEncrypterCertificates() throws KeystoreException {
        try {
            Collection<X509Certificate> certList = new ArrayList<X509Certificate>();

            // Only the keystore file, store password and type are needed here; the key alias and
            // key password are not read.
            KeyStore ks = KeyStoreUtil.getKeystore(getEbtDecrypterKeystoreManager().getKeystoreFile(),
                    getEbtDecrypterKeystoreManager().getKeystorePassword(), getEbtDecrypterKeystoreManager().getKeystoreType());

            Enumeration aliases = ks.aliases();
            while (aliases.hasMoreElements()) {
                String alias = (String) aliases.nextElement();

                // Only key entries count, so trusted-certificate entries are skipped and a
                // keystore holding only trusted certificates yields an empty list.
                if (ks.isKeyEntry(alias)) {
                    Certificate cert = ks.getCertificate(alias);
                    if (cert instanceof X509Certificate) {
                        log.debug("Encrypter certificate casted to X509Certificate: " + cert.toString());
                        certList.add((X509Certificate) cert);
                    } else {
                        // Non-X.509 certificates are logged and left out instead of failing the
                        // whole lookup.
                        log.info("Encrypter certificate can not be cast to X509Certificate: " + cert.toString());
                    }
                }
            }

            // The list order follows the keystore's alias enumeration and is empty when no entry
            // matches.
            return certList;

        } catch (KeyStoreException ksEx) {
            // Each of the four checked failures from loading or reading the keystore is rewrapped
            // as KeystoreException, the only checked exception the interface method declares.
            throw new KeystoreException(ksEx);
        } catch (NoSuchAlgorithmException nsaEx) {
            throw new KeystoreException(nsaEx);
        } catch (CertificateException certEx) {
            throw new KeystoreException(certEx);
        } catch (IOException ioEx) {
            throw new KeystoreException(ioEx);
        }

    }

    public Encrypter createEncrypter() {
        // The returned Encrypter holds no state: recipients and algorithm come with each call, so
        // one instance can serve several streams.
        return new Encrypter() {
            public OutputStream encryptStream(OutputStream output, Collection<X509Certificate> certs, EncryptionAlgorithm algorithm)
                    throws Exception {
                return new CMSEncrypterOutputStream(output, certs, algorithm);
            }
        };
    }

    public void setEbtDecrypterKeystoreManager(KeystoreManager ebtDecrypterKeystoreManager) {
        this.ebtDecrypterKeystoreManager = ebtDecrypterKeystoreManager;
    }

    public KeystoreManager getEbtDecrypterKeystoreManager() {
        return ebtDecrypterKeystoreManager;
    }

}
