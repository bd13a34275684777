package hu.gov.taltatia.ebt.logic;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.List;

/**
 * certList holds one chain per recipient, leaf first. The implementation appends its own
 * certificates to it, so the list must be mutable.
 */
public interface EncrypterLogic {
	/**
	 * A bemeneti adatokat (InputStream) a megadott tanusitvanyokkal titkositja
	 * es az enc:EncryptedData XML-t az output stream-re irja
	 * 
	 * @param input
	 * @param output
	 * @param certList
	 */
	void encryptDocument(final InputStream input, OutputStream output,List<Collection<X509Certificate>>certList) throws Exception;
}
