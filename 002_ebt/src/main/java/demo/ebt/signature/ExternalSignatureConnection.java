/*
 * Signs digests by running an external command and lists signer certificates from a keystore for
 * the DSS token framework. encryptDigest writes the digest to a temporary file and fills the
 * configured command pattern with the input path, the output path and the algorithm name without
 * hyphens. It runs the command and returns the output file's bytes when the exit code is 0.
 * getKeys loads the keystore described by the keystore manager and turns each alias into an entry
 * with its certificate chain. The private keys are never read here, because the command does the
 * signing.
 */
package demo.ebt.signature;

import eu.europa.ec.markt.dss.BadPasswordException;
import eu.europa.ec.markt.dss.ConfigurationException;
import eu.europa.ec.markt.dss.DigestAlgorithm;
import eu.europa.ec.markt.dss.signature.token.AsyncSignatureTokenConnection;
import eu.europa.ec.markt.dss.signature.token.DSSPrivateKeyEntry;

import hu.gov.taltatia.ebt.common.signature.token.EbtKSPrivateKeyEntry;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.crypto.BadPaddingException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import vpop.kkk.kozvetito.security.KeystoreManager;
import vpop.kkk.kozvetito.utils.IOUtils;
import vpop.kkk.kozvetito.utils.StringUtils;

public class ExternalSignatureConnection extends AsyncSignatureTokenConnection {

	private static final Log log = LogFactory.getLog(ExternalSignatureConnection.class);

	/**
	 * This is a MessageFormat pattern: {0} is the digest file, {1} is the file the command must
	 * write the signature to, and {2} is the algorithm name, such as SHA256.
	 */
	private String signatureCommand;
	/**
	 * Provides the type, file and password of the keystore that holds the signer certificates.
	 */
	private KeystoreManager signerCertKeystoreManager;

	@Override
	public byte[] encryptDigest(byte[] digestValue, DigestAlgorithm digestAlgo, DSSPrivateKeyEntry keyEntry) throws NoSuchAlgorithmException {
		File tmpDigest = null;
		File tmpSigned = null;
		try {
			tmpDigest = File.createTempFile("ebt-sign-digest", ".bin");
			tmpSigned = File.createTempFile("ebt-signed", ".bin");

			FileOutputStream out = new FileOutputStream(tmpDigest);
			out.write(digestValue);
			out.close();

			String algorithmName = digestAlgo.getName().replace("-", ""); // algorithm name without hyphens, e.g. SHA256
			log.info("Configured signing command: " + getSignatureCommand());
			// MessageFormat treats single quotes in the pattern as escape characters, so a literal
			// quote in the configured command must be written twice.
			String command = MessageFormat.format(getSignatureCommand(), tmpDigest.getAbsolutePath(), tmpSigned.getAbsolutePath(), algorithmName);
			log.info("Executing command to sign document: " + command);
			// Runtime.exec(String) splits the command line on whitespace and does not run it
			// through a shell.
			Process p = Runtime.getRuntime().exec(command);
			// Stdout is read away on a thread of its own, so a command that fills that pipe does
			// not block while stderr is read below.
			IOUtils.drainInBackground(p.getInputStream());
			BufferedReader stdError = new BufferedReader(new InputStreamReader(p.getErrorStream()));
			// read the error output of the command
			StringBuilder sb = new StringBuilder();
			String s = null;
			// Lines of standard error are joined with carriage returns. On failure the whole text
			// is logged and also added to the exception message.
			while ((s = stdError.readLine()) != null) {
				sb.append(s).append("\r");
			}

			int result;
			try {
				// waitFor is reached only after standard error has ended, which normally happens
				// when the command exits.
				result = p.waitFor();
			} catch (InterruptedException intEx) {
				// Interruption is reported as an unchecked exception, because this method may
				// throw only NoSuchAlgorithmException.
				throw new RuntimeException("Signing process interrupted");
			}

			if (result != 0) {
				log.error("Here is the standard error of the command:\n");
				log.error(sb.toString());
				throw new RuntimeException("Unable to sign message, exit code: " + result + ", " + sb.toString());
			}

			FileInputStream inp = new FileInputStream(tmpSigned);
			// The signature value is whatever the command wrote to the output file, read as a
			// whole.
			byte[] signedData = IOUtils.readInputStreamToBuffer(inp);
			inp.close();

			return signedData;
		} catch (IOException ioEx) {
			throw new RuntimeException("An IO error occured while signing: " + ioEx.getMessage(), ioEx);
		} finally {
			if (tmpDigest != null) {
				tmpDigest.delete();
			}
			if (tmpSigned != null) {
				tmpSigned.delete();
			}
		}

	}

	@Override
	public List<DSSPrivateKeyEntry> getKeys() throws KeyStoreException, ConfigurationException {
		List<DSSPrivateKeyEntry> list = new ArrayList<DSSPrivateKeyEntry>();
		try {
			KeyStore keyStore = KeyStore.getInstance(getSignerCertKeystoreManager().getKeystoreType());
			FileInputStream input = new FileInputStream(getSignerCertKeystoreManager().getKeystoreFile());
			String pwd = getSignerCertKeystoreManager().getKeystorePassword();
			// An empty password is passed as null, so KeyStore.load opens the store without an
			// integrity check.
			keyStore.load(input, StringUtils.isEmpty(pwd) ? null : pwd.toCharArray());
			input.close();

			Enumeration<String> aliases = keyStore.aliases();
			while (aliases.hasMoreElements()) {
				String alias = aliases.nextElement();
				Certificate[] certchain = keyStore.getCertificateChain(alias);
				X509Certificate[] x509Certchain = null;

				if (certchain != null) {
					x509Certchain = new X509Certificate[certchain.length];
					for (int i = 0; i < certchain.length; i++) {
						// Each certificate is cast to X509Certificate, so a certificate of another
						// type throws ClassCastException.
						x509Certchain[i] = (X509Certificate) certchain[i];
					}
				}
				list.add(new EbtKSPrivateKeyEntry((X509Certificate) keyStore.getCertificate(alias), x509Certchain, alias));
			}
			return list;
		} catch (IOException e) {
			// A wrong PKCS12 password shows up as an IOException caused by BadPaddingException,
			// and it is mapped to the DSS bad-password error.
			if (e.getCause() instanceof BadPaddingException) {
				throw new BadPasswordException(BadPasswordException.MSG.PKCS12_BAD_PASSWORD);
			}
			// Other failures are wrapped in a KeyStoreException, using the cause's message when
			// there is a cause.
			throw new KeyStoreException("Can't initialize ExternalSignatureConnection. Reason: " + (e.getCause() != null ? e.getCause().getMessage() : e.getMessage()), e);
		} catch (NoSuchAlgorithmException e) {
			throw new KeyStoreException("Can't initialize ExternalSignatureConnection. Reason: " + (e.getCause() != null ? e.getCause().getMessage() : e.getMessage()), e);
		} catch (CertificateException e) {
			throw new KeyStoreException("Can't initialize ExternalSignatureConnection. Reason: " + (e.getCause() != null ? e.getCause().getMessage() : e.getMessage()), e);
		}
	}

	@Override
	public void close() {

	}

	public void setSignerCertKeystoreManager(KeystoreManager signerCertKeystoreManager) {
		this.signerCertKeystoreManager = signerCertKeystoreManager;
	}

	public KeystoreManager getSignerCertKeystoreManager() {
		return signerCertKeystoreManager;
	}

	public void setSignatureCommand(String signatureCommand) {
		this.signatureCommand = signatureCommand;
	}

	public String getSignatureCommand() {
		return signatureCommand;
	}

}
