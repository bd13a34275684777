/*
 * Contract that wraps an output stream so it encrypts for the given recipient certificates with a
 * chosen algorithm.
 */
package hu.gov.taltatia.ebt.logic.decrypt;

import java.io.OutputStream;
import java.security.cert.X509Certificate;
import java.util.Collection;

public interface Encrypter {

	public OutputStream encryptStream(OutputStream os, Collection<X509Certificate> recipientCertificates, EncryptionAlgorithm algorithm) throws Exception ;
	
}
