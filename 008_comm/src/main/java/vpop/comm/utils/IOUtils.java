/*
 * Static helpers moving bytes between streams, byte arrays and files; none keeps state.
 */
package vpop.comm.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IOUtils {

	/**
	 * Reads 1024-byte chunks until end of stream; the input stays open.
	 */
	public static byte[] readInputStreamToBuffer(final InputStream inp) throws IOException {
		final ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int count = 0;
		final byte[] buffer = new byte[1024];
		while ((count = inp.read(buffer)) > 0) {
			baos.write(buffer, 0, count);
		}
		return baos.toByteArray();
	}
	
	/**
	 * Truncates any existing file; finally closes it even if writing fails.
	 */
	public static void logToFile(final byte[] buffer, final File file) throws IOException {
		final FileOutputStream fout = new FileOutputStream(file);
		try {
			fout.write(buffer);
		} finally {
			fout.close();
		}
	}
	
	/**
	 * Copies 500-byte chunks until read returns -1; neither stream is closed or flushed.
	 */
	public static void copyStream(final InputStream inp, final OutputStream out) throws IOException {
		final int buffersize = 500;
		final byte byteBuff[] = new byte[buffersize];
		int count = 0;
		while ((count = inp.read(byteBuff, 0, buffersize)) > -1) {
			out.write(byteBuff, 0, count);
		}
	}
}
