package hu.gov.taltatia.ebt.logic;

import java.io.IOException;
import java.io.OutputStream;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;

import javax.activation.DataSource;

public interface SignerLogic {
	/**
	 * XAdES_BES is the basic form; XAdES_T adds a signature timestamp.
	 */
	public enum SignatureLevel {XAdES_BES, XAdES_T};

		
	/**
	 * A bementi DataSource-t alairja, az eredmeny a kimeno zip
	 * @param in
	 * @param out 
	 * 
	 * @throws IOException
	 *             , ha valami IO-hiba volt, pl nem tudta olvasni vagy irni az
	 *             adatokat
	 * @throws KeyStoreException
	 *             , ha hiba volt az alairo kulcs kezelese soran, pl. nem tudta
	 *             betolteni
	 * @throws NoSuchAlgorithmException
	 *             ha valamelyik algoritmus ervenytelen
	 */
	void signDocuments(final DataSource in, final OutputStream out) throws IOException, KeyStoreException, NoSuchAlgorithmException;
	/**
	 * Lets the caller choose the XAdES level; the two-argument form leaves the level to the
	 * implementation.
	 */
	void signDocuments(final SignatureLevel level, final DataSource in, final OutputStream out) throws IOException,
			KeyStoreException, NoSuchAlgorithmException;

}
