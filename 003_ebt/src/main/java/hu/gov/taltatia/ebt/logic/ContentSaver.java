package hu.gov.taltatia.ebt.logic;

import java.io.IOException;
import java.io.InputStream;

/**
 * Callback that receives each named content as a stream to store or process.
 */
public interface ContentSaver {
	/**
	 * A megadott nevu tartalmat kezeli
	 * 
	 * @param nev
	 * @param streamReader
	 * @throws IOException
	 */
	void handleContent(final String nev, final InputStream streamReader) throws IOException;


}
