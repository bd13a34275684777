/*
 * Adapts a JMS BytesMessage to InputStream so its body can be read with ordinary stream code.
 * Every read goes to readBytes, and a JMSException becomes an IOException that carries only its
 * message text.
 */
package vpop.kkk.kozvetito.utils;

import java.io.IOException;
import java.io.InputStream;

import javax.jms.BytesMessage;
import javax.jms.JMSException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BytesMessageInputStream extends InputStream {
	
	private static final Log log = LogFactory.getLog(BytesMessageInputStream.class);
	private BytesMessage message;
	
	public BytesMessageInputStream(BytesMessage message) {
		this.message = message;
	}

	@Override
	public int read() throws IOException {	
		byte[] b = new byte[1];
		int ch = read(b);
		if (ch == -1)
			return -1;
		// Masking turns the signed byte into 0..255, so a 0xFF byte is not confused with the -1
		// end marker.
		return b[0] & 0xff;
	}

	@Override
	public int read(byte[] b) throws IOException {
		try {
			return message.readBytes(b);
		} catch (JMSException jmsEx) {
			throw new IOException(jmsEx.getMessage());
		}
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {

		if (b == null) {
			throw new NullPointerException("Buffer must not be null");
		}
		
		if (log.isDebugEnabled())
			log.debug("b.length: "+b.length+", off: "+off+", len: "+len);
				
		if (off < 0 || len < 0 || off + len > b.length) {
			throw new IndexOutOfBoundsException("Invalid parameters, off:"+off+", len: "+len+", buffer length: "+b.length);
		}

		try {
			
			if (len == 0)
				return 0;
			
			// With no offset, readBytes can fill the caller's array directly, up to len bytes.
			if (off == 0) {
				 int retVal = message.readBytes(b, len);
				 if (log.isDebugEnabled())
					 log.debug("returning: "+retVal);
				 return retVal;
			}
			else {
				 // BytesMessage.readBytes has no offset parameter,
				 // so the data is read through a temporary buffer.
				int numread=0;
				byte[] tmpBuf = new byte[IOUtils.TRANSFER_BUFFER_SIZE];
				int c=-1;
				while (numread<len)
				{
					// Example: off 5 and len 25000 read chunks of 10000, 10000 and 5000 bytes,
					// copied to positions 5, 10005 and 20005. The loop stops early when readBytes
					// returns 0 or -1.
					int minlen = Math.min(IOUtils.TRANSFER_BUFFER_SIZE, len-numread);
					c=message.readBytes(tmpBuf,minlen);
					if (c<=0) break;
					if (log.isDebugEnabled())
						 log.debug("arraycopy, minlen: "+minlen+", numread: "+numread+", c: "+c);
					System.arraycopy(tmpBuf, 0, b, off+numread, c);
					numread+=c;
				}
				// readBytes returns -1 at the end of the message
				int retVal = 0;
				// The result is -1 only when nothing was copied; bytes copied before the end are
				// returned as a count.
				if (numread == 0 && c == -1)
					retVal = -1;
				else
					retVal = numread;
				if (log.isDebugEnabled())
					log.debug("returning: "+retVal);
				return retVal;
			}
		}
		catch (JMSException jmsEx) {
			throw new IOException(jmsEx.getMessage());
		}
	}
	
	@Override
	public void reset() throws IOException {
		try {
			// JMS reset makes the message read-only and moves reading back to its first byte.
			message.reset();
		} catch (JMSException jmsEx) {
			throw new IOException(jmsEx.getMessage());
		}
	}
}
