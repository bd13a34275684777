/*
 * Processor thread that copies one multiplied stream into an output stream, which it never closes.
 * It reports FAILURE through the multiplier once more bytes than the given limit have been copied.
 */
package vpop.kkk.kozvetito.utils;

import java.io.OutputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class InputStreamCopier extends MultipliedInputStreamProcessor
{
	private static final Log log = LogFactory.getLog(InputStreamCopier.class);
	
	protected OutputStream out;
	private byte[] buffer=null;
	private boolean stop=false;
	private int reportErrorAfter;

	public InputStreamCopier(InputStreamMultiplier.MultipliedInputStream inp, OutputStream out, int buffersize, int reportErrorAfter) 
	{
		super(inp);
		this.out = out;
		this.buffer = new byte[buffersize];
		this.reportErrorAfter=reportErrorAfter;
	}

	@Override
	public void doRun()
	{
		int c=0;
		int numRead=0;
		try {
			while ((c=getInputStream().read(buffer))!=-1 && !stop)
			{
				out.write(buffer, 0, c);
				numRead+=c;
				// With limit 1000 the signal comes after byte 1001. The signal also marks this
				// stream stopped, so its next read returns -1 and the loop ends. A limit of 0 or
				// less turns the check off.
				if (reportErrorAfter>0 && numRead>reportErrorAfter)
				{
					signalStateChange(StateChange.FAILURE);
				}
			}
		} catch(Throwable t) {
			// Signalled as a failure, as at the limit above, so run() does not end on a plain FINISH.
			log.error("An error occured during copying: "+t.getMessage(), t);
			signalStateChange(StateChange.FAILURE);
		}
		
	}
	
	@Override
	public void onStopProcessing() {
		stop = true;		
	}
	
}
