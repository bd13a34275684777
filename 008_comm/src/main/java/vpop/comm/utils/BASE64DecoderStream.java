package vpop.comm.utils;

import java.io.InputStream;

import org.apache.commons.codec.binary.Base64InputStream;

/**
 * Base64 kódolt adatfolyamot dekódol olvasás közben; a sortöréseket és más
 * nem-Base64 karaktereket átlépi.
 */
public class BASE64DecoderStream extends Base64InputStream {

	public BASE64DecoderStream(InputStream in) {
		super(in, false);
	}
}
