package hu.gov.taltatia.ebt.logic;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * The input must be an enc:EncryptedData document with exactly one enc:CipherValue element.
 */
public interface DecrypterLogic {
	/**
	 * Az enc:EncryptedData CipherValue elemenek tartalmat visszafejti es az
	 * output stream-re irja
	 * 
	 * @param input
	 * @param output
	 * @throws Exception
	 */
	void decryptDocument(final InputStream input,final OutputStream output) throws Exception;
}
