/*
 * Factory contract supplying recipient certificates and Encrypters; the certificate lookup may
 * fail with KeystoreException.
 */
package hu.gov.taltatia.ebt.logic.decrypt;

import java.security.cert.X509Certificate;
import java.util.Collection;

import vpop.kkk.kozvetito.security.KeystoreException;

public interface EncrypterFactory {

	public Collection<X509Certificate> getEncrypterCertificates() throws KeystoreException;
	
	public Encrypter createEncrypter();
	
}
