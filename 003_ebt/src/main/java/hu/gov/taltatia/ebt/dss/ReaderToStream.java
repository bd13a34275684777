package hu.gov.taltatia.ebt.dss;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

/**
 * Turns the characters of a Reader into a byte stream in the given encoding (UTF-8 by default), encoding them in
 * chunks of up to 500 characters.
 */
public class ReaderToStream extends InputStream {

    private final Reader reader;
    private final String encoding;
    private final char[] cbuf = new char[500];
    private byte[] bbuf = new byte[0];
    private int boff;

    public ReaderToStream(Reader reader, String encoding) {
        this.reader = reader;
        this.encoding = encoding;
    }

    public ReaderToStream(Reader reader) {
        this(reader, "UTF-8");
    }

    @Override
    public int read() throws IOException {
        byte[] b = new byte[1];
        // masked so that a byte such as 0xFF is not taken for the end of the stream
        return read(b, 0, 1) == -1 ? -1 : b[0] & 0xFF;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (off < 0 || len < 0 || off + len > b.length) {
            throw new IndexOutOfBoundsException("off: " + off + ", len: " + len + ", buffer length: " + b.length);
        }
        if (len == 0) {
            return 0;
        }
        int numread = 0;
        while (numread < len) {
            if (boff == bbuf.length) {
                int clen = reader.read(cbuf);
                if (clen < 0) {
                    break;
                }
                bbuf = new String(cbuf, 0, clen).getBytes(encoding);
                boff = 0;
                continue;
            }
            int n = Math.min(bbuf.length - boff, len - numread);
            System.arraycopy(bbuf, boff, b, off + numread, n);
            boff += n;
            numread += n;
        }
        return numread == 0 ? -1 : numread;
    }

    @Override
    public int available() {
        return bbuf.length - boff;
    }
}
