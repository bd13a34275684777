/*
 * Contract that wraps an input stream in one that decrypts it.
 */
package hu.gov.taltatia.ebt.logic.decrypt;

import java.io.InputStream;

public interface Decrypter {

	public InputStream decryptStream(InputStream is) throws Exception;
	
}
