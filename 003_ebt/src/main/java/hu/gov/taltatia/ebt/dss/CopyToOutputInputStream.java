package hu.gov.taltatia.ebt.dss;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * InputStream wrapper that copies the data read from the given InputStream to an OutputStream
 */
public class CopyToOutputInputStream extends FilterInputStream {
	
	//logging
    private static final Log log = LogFactory.getLog(CopyToOutputInputStream.class);

    //Cloned output stream to write the data read from input stream
    private OutputStream cloneOutputStream;

    /**
     * Create a new CopyToOutputInputStream
     * 
     * @param inputStream stream to read from
     * @param cloneOutputStream stream to copy the read data to, may be null
     */
    public CopyToOutputInputStream(final InputStream inputStream, final OutputStream cloneOutputStream) {
        // The copy stream is never closed here; the inherited close() closes only the source
        // stream.
        super(inputStream);
        this.cloneOutputStream = cloneOutputStream;
    }
    
    
    /* (non-Javadoc)
     * @see java.io.FilterInputStream#read()
     */
    public int read() throws IOException {
        // The check c >= 0 keeps the end-of-stream marker -1 out of the copy.
        final int c = in.read();
        if (this.cloneOutputStream != null && c >= 0) {
            this.cloneOutputStream.write(c);
        }
        return c;
    }
    
    /* (non-Javadoc)
     * @see java.io.InputStream#read(byte[])
     */
    public int read(final byte[] b) throws IOException {        
        final int c = in.read(b, 0 ,b.length);
        // Only positive counts are copied, so end of stream (-1) and zero-length reads write
        // nothing.
        if (this.cloneOutputStream != null && c > 0) {
            this.cloneOutputStream.write(b, 0, c);
        }
        return c;
    }
    
    /* (non-Javadoc)
     * @see java.io.InputStream#read(byte[], int, int)
     */
    public int read(final byte[] b, final int off, final int len) throws IOException {
        final int c = in.read(b, off, len);
        if (this.cloneOutputStream != null && c > 0) {
            // Only the c bytes actually read, starting at off, are copied, not the whole requested
            // len.
            this.cloneOutputStream.write(b, off, c);
        }
        return c;
    }

    /* (non-Javadoc)
     * @see java.io.FilterInputStream#available()
     */
    public int available() throws IOException {       
        // The inherited skip() bypasses these read methods, so skipped bytes are never copied.
        return in.available();
    }

    /* (non-Javadoc)
     * @see java.io.FilterInputStream#markSupported()
     */
    /**
     * Returns false in any case, marking is not supported
     */
    public boolean markSupported() {
        // Reset would replay bytes that were already copied, so marking is refused.
        return false;
    }
    
    
}
