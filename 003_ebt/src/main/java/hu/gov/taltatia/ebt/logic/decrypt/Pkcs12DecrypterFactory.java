/*
 * Produces Decrypters that wrap a CMS-encrypted input in a CMSDecrypterInputStream, built from the
 * keystore file, passwords, type, private key alias and provider held by the injected
 * KeystoreManager.
 */
package hu.gov.taltatia.ebt.logic.decrypt;

import hu.gov.taltatia.ebt.dss.CMSDecrypterInputStream;

import java.io.InputStream;

import vpop.kkk.kozvetito.security.KeystoreManager;

public class Pkcs12DecrypterFactory implements DecrypterFactory {

	private KeystoreManager ebtDecrypterKeystoreManager;
	
	public Decrypter createDecrypter() {
		return new Decrypter() {
			public InputStream decryptStream(InputStream cmsEncryptedInput) throws Exception {
				// The settings are read on each decryptStream call, not when createDecrypter runs,
				// so the manager must be set by then or this throws NullPointerException.
				return new CMSDecrypterInputStream(cmsEncryptedInput, getEbtDecrypterKeystoreManager().getKeystoreFile(), 
						getEbtDecrypterKeystoreManager().getKeystorePassword(), getEbtDecrypterKeystoreManager().getKeystoreType(), getEbtDecrypterKeystoreManager().getPrivateKeyAlias(), 
						getEbtDecrypterKeystoreManager().getPrivateKeyPassword(), getEbtDecrypterKeystoreManager().getProvider());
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
