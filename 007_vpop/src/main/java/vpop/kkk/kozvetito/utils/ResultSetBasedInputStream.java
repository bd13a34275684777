/*
 * Presents a binary column across successive ResultSet rows as one continuous byte stream. The
 * array reads funnel into the three-argument read, which calls next() whenever the current row's
 * stream is used up. The ResultSet must therefore sit before the first row to read, and it must
 * not be moved elsewhere in the meantime.
 */
package vpop.kkk.kozvetito.utils;

import java.io.IOException;
import java.io.InputStream;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * InputStream implementation that allows use to read BLOB contents across multiple rows.
 *
 */
public class ResultSetBasedInputStream extends InputStream {

	private static final Log log=LogFactory.getLog(ResultSetBasedInputStream.class);
	
	private ResultSet rs; 
	private String blobColumnLabel;
	private InputStream currentInputStream;
	
	/**
	 * Constructor.
	 * @param rs
	 */
	public ResultSetBasedInputStream( ResultSet rs, String blobColumnLabel ) {
		this.rs=rs;
		this.blobColumnLabel=blobColumnLabel;
	}
	
	/* (non-Javadoc)
	 * @see java.io.InputStream#read()
	 */
	@Override
	public int read() throws IOException {
	    byte b[] = new byte[1];
	    
	    int ch=read( b );
	    if ( ch==-1 ) {
	    	return -1;
	    }
	    
	    // Masking maps the signed byte to 0 to 255, so a 0xFF byte is not mistaken for the -1 end
	    // marker.
	    return b[0] & 0xFF;
	}

	@Override
	public int read( byte[] b ) throws IOException {
	    if ( b==null ) {
			throw new NullPointerException( "Buffer must not be null" );
		}
		return read( b, 0, b.length );
	}
	
	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		if ( b==null ) {
			throw new NullPointerException( "Buffer must not be null" );
		}
		if ( log.isDebugEnabled() ) {
			log.debug( "b.length: "+b.length+", off: "+off+", len: "+len );
		}
		if ( off>=0 && len>=0 && off+len<=b.length ) {
			try {
				if ( len==0 ) {
					return 0;
				}
				int c=-1;
				int numread=0;
				
				// Fills across rows: with len 10 and rows of 4 and 8 bytes, row one gives 4, its
				// next read ends it, and row two supplies the remaining 6.
				while ( numread<len ) {
					if ( currentInputStream==null ) {
						if ( !rs.next() ) {
							c=-1;
							break;
						}
						currentInputStream=rs.getBinaryStream(blobColumnLabel);
					}
					
					c=currentInputStream.read( b, off+numread, len-numread );
					if ( c>0 ) {
						numread+=c;
					}
					else {
						currentInputStream=null;
					}
				}
					
				int retVal=0;
				// -1 is returned only when no row remained and nothing was copied; otherwise the
				// result is the count read.
				if ( numread==0 && c==-1 ) {
					retVal=-1;
				}
				else {
					retVal=numread;
				}
				if ( log.isDebugEnabled() ) {
					log.debug( "returning: "+retVal );
				}
				return retVal;
			}
			catch ( SQLException sqlEx ) {
				throw new IOException( sqlEx.getMessage() );
			}
		}
		else {
			throw new IndexOutOfBoundsException( "Invalid parameters, off:"+off+", len: "+len+", buffer length: "+b.length );
		}
	}
}
