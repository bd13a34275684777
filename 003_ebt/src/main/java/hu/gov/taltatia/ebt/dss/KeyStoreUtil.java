package hu.gov.taltatia.ebt.dss;

import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

import javax.security.auth.x500.X500Principal;

import vpop.kkk.kozvetito.utils.StringUtils;

/**
 * Basic utility methods for accessing a keystore
 *
 */
public class KeyStoreUtil {
	
	//Java KeyStore type
	public static final String KEYSTORE_JKS = "JKS";
	//PKCS#12 KeyStore type
	public static final String KEYSTORE_PKCS12 = "PKCS12";
	
	/**
	 * Loads a KeyStore by KeyStore file and password using the default KeyStore type
	 * 
	 * @param keystoreFile
	 * @param password
	 * @return The KeyStore
	 * @throws KeyStoreException
	 * @throws IOException
	 * @throws NoSuchAlgorithmException
	 * @throws CertificateException
	 */
	public static KeyStore getKeystore(final String keystoreFile, final String password) throws KeyStoreException, IOException, NoSuchAlgorithmException, CertificateException {
		// Uses the JVM default type, for example JKS or PKCS12, depending on the runtime.
		return getKeystore(keystoreFile, password, KeyStore.getDefaultType());
	}
	
	/**
	 * Loads a KeyStore by KeyStore file, password and KeyStore type
	 * 
	 * @param keystoreFile
	 * @param password
	 * @param keystoreType
	 * @return The Keystore
	 * @throws KeyStoreException
	 * @throws IOException
	 * @throws NoSuchAlgorithmException
	 * @throws CertificateException
	 */
	public static KeyStore getKeystore(final String keystoreFile, final String password, final String keystoreType) throws KeyStoreException, IOException, NoSuchAlgorithmException, CertificateException {
		FileInputStream fis = null;
		try {
			final KeyStore ks = KeyStore.getInstance(keystoreType);
			// With an empty file name, load receives a null stream, which for file-based types
			// yields an empty keystore.
			if (!StringUtils.isEmpty(keystoreFile)) {
				fis = new FileInputStream(keystoreFile);
			}
			ks.load(fis, password.toCharArray());
			return ks;
		} finally {
			// The file is closed even when loading fails, for example because of a wrong password.
			if(fis!=null) {
				fis.close();
			}
		}
	}
	
	/**
	 * Finds a certificate in a KeyStore by issuer principal name and certificate serial number. 
	 * 
	 * @param ks KeyStore to search in
	 * @param issuer issuer principal to find the certificate issued by
	 * @param serialNumber certificate serial number to find
	 * @return one of the matching certificate or null if no match
	 * @throws KeyStoreException 
	 */
	public static X509Certificate findCertificate(final KeyStore ks, final X500Principal issuer, final BigInteger serialNumber) 
																		throws KeyStoreException {
		// A null serial matches nothing, because a certificate is identified by issuer and serial
		// together.
		if (serialNumber == null) {
			return null;
		}
		// Aliases are scanned in keystore order, and the first match is returned.
		for(Enumeration aliases = ks.aliases(); aliases.hasMoreElements(); ) {
			final String alias = (String)aliases.nextElement();
			
			final Certificate cert = ks.getCertificate(alias);
			if (cert instanceof X509Certificate) {
				final X509Certificate x509cert = (X509Certificate)cert;
				final X500Principal certIssuer = x509cert.getIssuerX500Principal();
				// Both issuers null count as a match. Otherwise X500Principal.equals compares the
				// names, and the serial must also be equal.
				if (((issuer == null && certIssuer == null) || issuer!=null && issuer.equals(certIssuer)) && serialNumber.equals(x509cert.getSerialNumber())) {
					return x509cert;
				} 
			}
		}
		return null;
	}	
}
