package hu.gov.taltatia.ebt.logic;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * Wraps raw data as Base64 text inside a single BinaryData element. createBinaryData writes the
 * form that extractBinaryData reads back.
 */
public interface BinaryDataLogic {
	/**
	 * Az input stream-bol kicsomagolja a BinaryData elemet tartalmazo XML-t, es a Base64-ben beagyazott adatokat az output stream-be masolja;
	 * @param input
	 * @param output
	 * @return true, ha volt BinaryData elem
	 * @throws Exception
	 */
	public boolean  extractBinaryData(InputStream input,OutputStream output) throws Exception;
	/**
	 * A megadott input stream-ben levo adatot a BinaryData elembe csomagolja es az output stream-re irja
	 * @param input
	 * @param output
	 * @throws IOException 
	 * @throws UnsupportedEncodingException 
	 */
	public void createBinaryData(InputStream input, OutputStream output) throws UnsupportedEncodingException, IOException;
}
