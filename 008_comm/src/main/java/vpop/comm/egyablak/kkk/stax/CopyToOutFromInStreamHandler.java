/*
 * Adapts an OutputStream to InputStreamHandler: each handled input stream is copied by
 * IOUtils.copyStream onto the one out given at construction.
 */
package vpop.comm.egyablak.kkk.stax;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import vpop.comm.utils.IOUtils;

public class CopyToOutFromInStreamHandler implements InputStreamHandler {

	private OutputStream out;
	
	public CopyToOutFromInStreamHandler(OutputStream out) {
		this.out = out;
	}
	
	public void handleInputStream(InputStream inp) throws IOException {
		IOUtils.copyStream(inp, out);
	}

}
