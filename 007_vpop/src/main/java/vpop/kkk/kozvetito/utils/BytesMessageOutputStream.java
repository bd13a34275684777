/*
 * Adapts a JMS BytesMessage to OutputStream, appending every written byte to the message body. A
 * JMSException becomes an IOException carrying only its message text.
 */
package vpop.kkk.kozvetito.utils;

import java.io.IOException;
import java.io.OutputStream;

import javax.jms.BytesMessage;
import javax.jms.JMSException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BytesMessageOutputStream extends OutputStream {
 
	private static final Log log = LogFactory.getLog(BytesMessageOutputStream.class);
	private BytesMessage message;
	
	public BytesMessageOutputStream(BytesMessage message) {
		this.message = message;
	}

	@Override
	public void write(byte[] b) throws IOException {
		try {
			message.writeBytes(b);
		} catch (JMSException jmsEx) {
			throw new IOException(jmsEx.getMessage());
		}
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		try {
			message.writeBytes(b, off, len);
		} catch (JMSException jmsEx) {
			throw new IOException(jmsEx.getMessage());
		}
	}

	@Override
	public void write(int b) throws IOException {
		try {
			// The cast keeps the low eight bits of the int, as OutputStream.write(int) requires.
			message.writeByte((byte)b);
		} catch (JMSException jmsEx) {
			throw new IOException(jmsEx.getMessage());
		}
	}	
}
