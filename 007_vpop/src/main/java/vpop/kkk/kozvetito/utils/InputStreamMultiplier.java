/*
 * Lets several processor threads read the same input stream, each through its own
 * MultipliedInputStream, while the data passes through one shared 300-byte buffer. Each stream
 * keeps its own position in the buffer. A stream that has used up the chunk waits until every
 * other active stream has used it up too or stopped. The last one then refills the buffer and
 * wakes the rest, so the slowest reader sets the pace. Streams are created, each wrapped by a
 * processor, and started together by startProcessors. waitForFinish then blocks until every
 * processor has exited. Refills, waits and wake-ups use the monitor of the wrapped stream.
 */
package vpop.kkk.kozvetito.utils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class InputStreamMultiplier
{

	private static final Log log = LogFactory.getLog(InputStreamMultiplier.class);
	private InputStream inputStream;
	/**
	 * Set when a refill fails and never cleared, so from then on every read of every stream throws
	 * it.
	 */
	private IOException bufferIOException = null;
	
	public static enum ActionOnFailure {
		STOP_OTHERS_ONFAILURE,
		FINISH_OTHERS_ON_FAILURE
	};
	
	private ActionOnFailure actionOnFailure;
	
	// FIXME implement resizable buffer!!!
	private byte[] buffer = new byte[300];
	// The number of bytes read into the buffer
	private int bufferLength;
	private int indexSeq = 0;

	// protected by synchronized this.inputStream
	private Map<Integer,MultipliedInputStream> multipliedStreams = new HashMap<Integer,MultipliedInputStream>();
	
	public InputStreamMultiplier(InputStream inputStream)
	{
		if (inputStream == null) {
			throw new IllegalArgumentException("InputStream must not be null!");
		}
		this.inputStream = inputStream;
	}
	
	/**
	 * Each stream must be created and wrapped by a processor before startProcessors, which starts
	 * the processor thread of every registered stream.
	 */
	public MultipliedInputStream createNewStream()
	{
		synchronized(inputStream)
		{
			MultipliedInputStream instance = new MultipliedInputStream();
			instance.streamIndex = indexSeq;
			multipliedStreams.put(indexSeq,instance);
			indexSeq++;
			return instance;
		}
	}
	
	public void startProcessors(ActionOnFailure actionOnFailure) {
		synchronized(inputStream)
		{
			this.actionOnFailure = actionOnFailure;
			for (MultipliedInputStream instance:multipliedStreams.values()) {
				instance.streamProcessor.start();
			}
		}
		
	}
	
	// Called through MultipliedInputStream.signalStateChange when a processor changes its state.
	void signalStateChange(int streamIndex, MultipliedInputStreamProcessor.StateChange stateChange) {
		
		if (log.isDebugEnabled()) log.debug("signalFinish, streamIndex: "+streamIndex+", stateChange: "+stateChange);
		synchronized(inputStream)
		{
			// Under STOP_OTHERS_ONFAILURE, a failure stops every other active stream; the
			// signalling stream has already marked itself stopped. Before startProcessors,
			// actionOnFailure is null and nothing is stopped.
			if (stateChange == MultipliedInputStreamProcessor.StateChange.FAILURE && actionOnFailure == ActionOnFailure.STOP_OTHERS_ONFAILURE)
			{
				for (Iterator<MultipliedInputStream> iter= multipliedStreams.values().iterator();iter.hasNext();) {
					MultipliedInputStream instance = iter.next();
					if (!instance.stopped) {
						instance.stopped = true;
						instance.streamProcessor.onStopProcessing();
					}
				}
			}
			if (log.isDebugEnabled()) log.debug("signalFinish, remaining processors: "+multipliedStreams.size());
			// Refill the buffer if all other active streams are waiting, so they are not left asleep
			shouldSleep(streamIndex);
		}
	}
		
	/**
	 * Note!!! should be called only by the main thread
	 */ 
	public void waitForFinish()
	{
		synchronized(inputStream)
		{
			// The thread is woken by the notifyAll in shouldSleep. The last processor's EXIT
			// signal finds no active stream left, so shouldSleep refills and notifies. An
			// interrupt only repeats the check.
			while(!exitedAll())
			{
				try
				{
					inputStream.wait();
				}
				catch(InterruptedException ie)
				{
					
				}
			}
		}
		if (log.isDebugEnabled()) log.debug("WaitForFinish completed");
	}
	
	/** 
	 * Must be called inside synchronized(inputStream) block!
	 */
	private boolean exitedAll()
	{
		for (MultipliedInputStream instance:multipliedStreams.values()) {
			if (instance.streamProcessor.status != MultipliedInputStreamProcessor.Statuses.EXITED) {
				return false;
			}
		}
		
		return true;
	}
	
	private void fillBuffer() throws IOException
	{
		bufferLength = inputStream.read(buffer,0,buffer.length);
	}
	
	/**
	 * Returns true if the caller has to wait for the other streams before the buffer is refilled.
	 * Otherwise the buffer is refilled and the waiting streams are notified.
	 */
	private boolean shouldSleep(int currentstreamIndex) {
		boolean allwaiting=false;
		int waitingNum=0;
		int activeNum=0;
		synchronized(inputStream)
		{
			for (MultipliedInputStream instance:multipliedStreams.values()) {
				// The caller is not counted, and stopped streams neither count as active nor hold
				// back a refill. Example: with three streams, one stopped, one waiting, and the
				// caller at the end of the chunk, there is 1 active and 1 waiting, so the caller
				// refills.
				if (currentstreamIndex != instance.streamIndex) {
					if (!instance.stopped)
					{
						activeNum++;
						if (instance.needRefresh)
							waitingNum++;
					}
				}
			}
			if (log.isDebugEnabled()) log.debug("ActiveNum: "+activeNum+", waitingNum: "+waitingNum);
			
			// With no other active stream, both counts are 0 and the refill happens at once. That
			// is also how the first read of a lone stream fills the initially empty buffer.
			if (waitingNum == activeNum) {
				try {
					fillBuffer();
				} catch (IOException ioex) {
					// rethrown by every reader
					bufferIOException = ioex;
				}
				for (MultipliedInputStream instance:multipliedStreams.values()) {
					if (!instance.stopped)
					{
						// Resetting each active position restarts all readers at the new chunk;
						// stopped streams keep theirs.
						instance.pos=0;
						instance.needRefresh =false;
					}
				}
				inputStream.notifyAll();
				allwaiting = false;
			} else {
				allwaiting = true;
			}
			return allwaiting;
		}
	}
		
	public class MultipliedInputStream extends InputStream {
		
		private int streamIndex;
		private boolean needRefresh = false;
		/**
		 * Offset of this stream's next byte in the shared buffer. It starts at 0, as does
		 * bufferLength, so the first read always asks for a refill.
		 */
		private int pos=0;
		private MultipliedInputStreamProcessor streamProcessor;
		private boolean stopped=false;

		void setStreamProcessor(MultipliedInputStreamProcessor streamProcessor)
		{
			this.streamProcessor = streamProcessor;
		}
		
		public void signalStateChange(MultipliedInputStreamProcessor.StateChange stateChange)
		{
			// Marking itself stopped first keeps this stream out of the counts in shouldSleep, so
			// the others are not left waiting for it.
			stopped = true;
			InputStreamMultiplier.this.signalStateChange(streamIndex, stateChange);
		}

		@Override
		public int read() throws IOException {
			byte[] b = new byte[1];
			int ch = read(b);
			if (ch == -1)
				return -1;
			return b[0] & 0xff;
		}

		@Override
		public int read(byte[] buffer) throws IOException {
			return read(buffer, 0, buffer.length);
		}

		@Override
		public int read(byte[] b, int off, int len) throws IOException {
			if (b == null) {
				throw new NullPointerException("Buffer must not be null");
			}
			if (stopped)
			{
				return -1;
			}
					
			if (off < 0 || len < 0 || off + len > b.length) {
				throw new IndexOutOfBoundsException("Invalid parameters, off:"+off+", len: "+len+", buffer length: "+b.length);
			}
			if (len == 0) {
				return 0;
			}
			if (bufferLength == -1) {
				// the shared input stream has reached its end
				stopped = true;
				return -1;
			}

			synchronized(inputStream) 
			{
				// Example: after a 300-byte fill, a reader asking for 128 bytes gets 128, 128 and
				// 44. It then finds pos equal to bufferLength and waits for the next chunk.
				if (pos == bufferLength) {
					needRefresh = true;
					if (shouldSleep(streamIndex)) {
						try {
							log.debug("Start sleeping, streamIndex:"+streamIndex);
							inputStream.wait();
						} catch (InterruptedException iex) {
							log.debug("Awaken, streamIndex:"+streamIndex);
						}
					}
				}
				// A failed refill left the old chunk in the buffer: every reader, the one that
				// refilled too, gets the failure instead of reading that chunk again.
				if (bufferIOException != null)
					throw bufferIOException;
				// Another stream's failure may stop this one while it sleeps, and a refill at the
				// end of input sets bufferLength to -1; either case ends this stream.
				if (bufferLength == -1 || stopped)
				{
					log.debug("StreamIndex: "+streamIndex+", EOF!");
					stopped = true;
					return -1;
				}
				int minLen = Math.min(len, bufferLength-pos);
				if (minLen<0)
				{
					log.debug("StreamIndex: "+streamIndex+", problem, minLen: "+minLen+", bufferLength: "+bufferLength+", pos: "+pos);
				}
				System.arraycopy(buffer, pos, b, off, minLen);
				pos+=minLen;
				log.debug("StreamIndex: "+streamIndex+", filled: "+minLen+" bytes, buffer length: "+len);
				return minLen;
			}
		}
	}
	
	public static void main(String args[]) throws Exception
	{		
		
		String filename = "egyablak/input/KENG_semahibas.xml";
		InputStream inp = Thread.currentThread().getContextClassLoader().getResourceAsStream(filename);
		InputStreamMultiplier multiplierInp = new InputStreamMultiplier(inp);
		
		// Under FINISH_OTHERS_ON_FAILURE, the second copier's failure after 1000 bytes stops only
		// its own stream. The first keeps copying until its own 5000-byte limit or the end of
		// input.
		new InputStreamCopier(multiplierInp.createNewStream(), new FileOutputStream("out.bin"),128,5000);
		new InputStreamCopier(multiplierInp.createNewStream(), new FileOutputStream("out2.bin"),85,1000);
		multiplierInp.startProcessors(ActionOnFailure.FINISH_OTHERS_ON_FAILURE);

		multiplierInp.waitForFinish();
		
		log.info("Finished");
	}
}
