package vpop.kkk.kozvetito.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.output.NullOutputStream;

public class IOUtils {
 
	/**
	 * Chunk size for copyStream and for offset reads in BytesMessageInputStream.
	 */
	public final static int TRANSFER_BUFFER_SIZE = 10000; 
	
	public static byte[] readInputStreamToBuffer(InputStream inp) throws IOException {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int c = 0;
		byte buffer[] = new byte[1024];
		// Ends on the first read that returns 0 or -1.
		while ((c = inp.read(buffer)) > 0) {
			baos.write(buffer, 0, c);
		}
		
		return baos.toByteArray();
	}
	
	/**
	 * Replaces any existing content of file.
	 */
	public static void logToFile(byte[] buffer, File file) throws IOException {

		FileOutputStream fout = new FileOutputStream(file);
		fout.write(buffer);
		fout.close();
	}
	
	/**
	 * It does not close the streams
	 */
	public static void copyStream(InputStream is, OutputStream os) throws IOException {
		byte[] bytes = new byte[TRANSFER_BUFFER_SIZE];
		int i = 0;
		// Copies until the input reports -1.
		while ((i = is.read(bytes, 0, TRANSFER_BUFFER_SIZE)) > -1)
		{
			os.write(bytes, 0, i);
		}	
	}

	/**
	 * Reads the stream to its end on a thread of its own and drops what it reads, so a process
	 * writing to it never blocks on a full pipe.
	 */
	public static void drainInBackground(final InputStream is) {
		new Thread() {
			public void run() {
				try {
					copyStream(is, NullOutputStream.NULL_OUTPUT_STREAM);
				} catch (IOException ioEx) {
				}
			}
		}.start();
	}
}
