/*
 * Thread base class that ties a subclass's doRun to one multiplied stream. The constructor
 * registers the processor on its stream so that startProcessors can start it. run reports FINISH
 * when doRun returns, or FAILURE when it throws, and then EXIT. Each of these passes through the
 * stream to the multiplier.
 */
package vpop.kkk.kozvetito.utils;

import java.io.InputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class MultipliedInputStreamProcessor extends Thread
{
	
	private static final Log log = LogFactory.getLog(MultipliedInputStreamProcessor.class);
		
	private InputStreamMultiplier.MultipliedInputStream inp;
	public static enum Statuses {NOT_STARTED, STARTED, FINISHED, EXITED };
	
	public static enum StateChange { FAILURE, FINISH, EXIT }; 
	
	protected Statuses status = Statuses.NOT_STARTED;
	
	public MultipliedInputStreamProcessor(InputStreamMultiplier.MultipliedInputStream inp)
	{
		this.inp = inp;
		inp.setStreamProcessor(this);
	}
	
	public abstract void doRun();
	/**
	 * Called when the processing should stop; the implementation decides
	 * when it reacts to the request.
	 */
	public abstract void onStopProcessing();
	
	public InputStream getInputStream()
	{
		return inp;
	}
	
	public final void run()
	{
		try 
		{
			doRun();
			signalStateChange(StateChange.FINISH);
		} 
		catch(Throwable t) 
		{
			log.error("An error occured during copying: "+t.getMessage(), t);
			signalStateChange(StateChange.FAILURE);
		}
		
		signalStateChange(StateChange.EXIT);
	}
	
	public Statuses getStatus()
	{
		return status;
	}
	
	public void signalStateChange(StateChange stateChange)
	{
		// Status becomes EXITED only on EXIT, which waitForFinish waits for; FINISH and FAILURE
		// both give FINISHED.
		if (stateChange == StateChange.EXIT)
		{
			status = Statuses.EXITED;
		}
		else
		{
			status = Statuses.FINISHED;
		}
		inp.signalStateChange(stateChange);
	}
}
