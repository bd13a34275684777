package demo.ebt.crypto;

import hu.gov.taltatia.ebt.logic.decrypt.Decrypter;
import hu.gov.taltatia.ebt.logic.decrypt.DecrypterFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.MessageFormat;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import vpop.kkk.kozvetito.utils.IOUtils;
import vpop.xml.crypto.UnknownKeyException;

/**
 * Demo decrypter factory that decrypts the CMS message by an external command.
 */
public class ExternalDemoDecrypterFactory implements DecrypterFactory {

	private static final Log log = LogFactory.getLog(ExternalDemoDecrypterFactory.class);
	
	private String decryptCommand = null;

	@Override
	public Decrypter createDecrypter() {
		// Each call writes the input to a temp file, runs the external command and returns a
		// stream over the file the command produced.
		return new Decrypter() {

			@Override
			public InputStream decryptStream(InputStream cmsEncryptedInput) throws Exception {
				if (getDecryptCommand() == null) {
					throw new IllegalStateException("decryptCommand should be configured!");
				}

				if (cmsEncryptedInput == null) {
					throw new IllegalArgumentException("cmsEncrypterInput should not be null!");
				}

				File encryptedFile = File.createTempFile("ebt-dec", ".bin");
				// the output file, until the returned stream takes it over
				File decryptedFile = null;
				try {
					decryptedFile = File.createTempFile("ebt-dec", ".bin2");

					FileOutputStream out = new FileOutputStream(encryptedFile);
					try {
						IOUtils.copyStream(cmsEncryptedInput, out);
					} finally {
						out.close();
					}

					log.info("Configured decrypt command: " + decryptCommand);
					// In decryptCommand, {0} is the encrypted input path and {1} the output path.
					// MessageFormat treats apostrophes as quotes, so a literal ' must be written
					// ''.
					String command = MessageFormat.format(decryptCommand, encryptedFile.getAbsolutePath(), decryptedFile.getAbsolutePath());
					log.info("Executing command to decrypt document: " + command);
					// exec(String) splits the command on whitespace, with no shell quoting.
					Process p = Runtime.getRuntime().exec(command);
					// Stdout is read away on a thread of its own, so a command that fills that pipe
					// does not block while stderr is read below.
					IOUtils.drainInBackground(p.getInputStream());
					BufferedReader stdError = new BufferedReader(new InputStreamReader(p.getErrorStream()));
					// read the error output of the command
					StringBuilder sb = new StringBuilder();
					String s = null;
					// Stderr is read to its end before waitFor, so all of it is collected for the
					// error log.
					while ((s = stdError.readLine()) != null) {
						sb.append(s).append("\r");
					}

					int result = p.waitFor();
					if (result != 0) {
						log.error("Here is the standard error of the command:\n");
						log.error(sb.toString());
						if (result == 4) {
							// exit code 4 signals an unknown key
							throw new UnknownKeyException("Unable to decrypt message, maybe due to unknown key");
						}
						throw new RuntimeException("Unable to decrypt message, exit code: " + result);
					} else {
						// The returned stream owns the output file and deletes it when the caller
						// closes it.
						TmpFileInputStream decrypted = new TmpFileInputStream(decryptedFile);
						decryptedFile = null;
						return decrypted;
					}
				} finally {
					// The input copy is removed here, on success and on failure, and the output
					// file unless the returned stream took it over.
					if (encryptedFile != null) {
						encryptedFile.delete();
					}
					if (decryptedFile != null) {
						decryptedFile.delete();
					}
				}
			}
		};
	}

	public void setDecryptCommand(String decryptCommand) {
		this.decryptCommand = decryptCommand;
	}

	public String getDecryptCommand() {
		return decryptCommand;
	}
	
	/**
	 * FileInputStream, which deletes associated file on close.
	 */
	public static class TmpFileInputStream extends FileInputStream {
		
		private File f;
		
		public TmpFileInputStream(File f) throws FileNotFoundException {
			super(f);
			this.f = f;
		}
		
		@Override
		public void close() throws IOException {
			super.close();
			if (f != null) {
				f.delete();
			}
		}
		
	}

}
