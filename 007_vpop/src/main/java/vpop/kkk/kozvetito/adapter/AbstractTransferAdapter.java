/*
 * Runs a subclass's doTransferBatch in a loop while the adapter is running, keeps transfer
 * statistics, and reports each batch to the inherited process monitor as a start/end event pair.
 * After a failure, later doTransfer calls skip work until the recovery wait has passed. That wait
 * comes from setErrorRecoveryWaitSecStr or, if no number was set there, from
 * setAdapterDefaultErrorRecoveryWaitSec.
 */
package vpop.kkk.kozvetito.adapter;

import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import vpop.commons.processmonitor.impl.PeriodicEndEvent;
import vpop.commons.processmonitor.impl.PeriodicStartEvent;

public abstract class AbstractTransferAdapter extends BaseAdapter {

	public static final String PERIODIC_START_EVENT_NAME = "PeriodicStartEvent";
	public static final String PERIODIC_END_EVENT_NAME = "PeriodicEndEvent";
	
	public static final String PERIODIC_EVENT_CATEGORY = "PeriodicEvent";

	private static final Log log = LogFactory
	.getLog( AbstractTransferAdapter.class );


	private int maxBatchSize;
	
	private String logTransferInfo;
	private Boolean logTransferInfoBoolean;
	
	/**
	 * sumTransferred accumulates over all doTransfer calls until resetStatistics.
	 * lastTransferredBatchCount covers only the current or latest doTransfer call.
	 */
	private int sumTransferred = 0;
	private int lastTransferredBatchCount = 0;
	private int lastTransferredCount = 0;
	private Date lastErrorDate = null;
	private Date lastTransferredDate = null;
	private Date lastLockedDate = null;
	
	private Date lastRunDate = null;
	private float lastRunDurationSec = 0;
	
	private boolean executing = false;
	
	private String errorRecoveryWaitSecStr; // parameter substitution ${xxx} can be used.
	/**
	 * -1 means not configured, and the 300 below reaches here only through
	 * setAdapterDefaultErrorRecoveryWaitSec. With -1, doTransfer compares elapsed time with -1000
	 * ms, so no call is skipped.
	 */
	private long errorRecoveryWaitSec = -1;
	private long adapterDefaultErrorRecoveryWaitSec = 300; // default 5 min 

	public AbstractTransferAdapter() {
		super();
	}
	
	public abstract void onInit();

    public void doTransfer()  {
		executing = true;
		
		if( log.isDebugEnabled() ) {
			log.debug ( "Adapter '" + getTechnev() + "' doTransfer called. Running: " + isRunning() );
		}
			
		// E.g. with a 300 s wait, a call 200 s after a failure does nothing but clear executing.
		if( isRunning() && 
			( lastErrorDate==null || ( System.currentTimeMillis() - lastErrorDate.getTime() > ( 1000 * getErrorRecoveryWaitSec() ) ) )
		) {
			lastRunDate = new Date();
			Date transferStart = new Date();
			lastTransferredBatchCount = 0;
			try {		
				List transferred;
					
					// A batch of exactly getMaxBatchSize items suggests more are waiting, so the
					// loop fetches again while still running. With a size of 100, batches of 100,
					// 100 and 37 run three times. They leave lastTransferredCount at 37 and add
					// 237 to both sumTransferred and lastTransferredBatchCount.
					do {
						if( getProcessMonitor() != null ) {
							getProcessMonitor().handleEvent (
								new PeriodicStartEvent (
									getProcess(), 
									PERIODIC_START_EVENT_NAME, 
									PERIODIC_EVENT_CATEGORY
								) 
							);
						}
		
						transferred = doTransferBatch();
						if( transferred != null ) {
							if( transferred.size() > 0 ) {
								lastTransferredCount = transferred.size();
								sumTransferred += lastTransferredCount;
								lastTransferredDate = new Date();
								lastTransferredBatchCount += lastTransferredCount;
							}
						} else {
							// A null batch ends the loop, and only its time is kept, in
							// lastLockedDate.
							lastLockedDate = new Date();
						}
						lastRunDurationSec = ( System.currentTimeMillis() -  transferStart.getTime()) / 1000F;
						if( log.isInfoEnabled() && getLogTransferInfoBoolean() && transferred != null && transferred.size() > 0  ) {
							log.info( getTechnev() + ": " + transferred.size() + " record(s) transferred in " + lastRunDurationSec + " sec" );
						}
						
						if( getProcessMonitor() != null ) {
							getProcessMonitor().handleEvent (
								new PeriodicEndEvent (
									getProcess(), 
									PERIODIC_END_EVENT_NAME, 
									PERIODIC_EVENT_CATEGORY
								) 
							);
						}
						// Restarted so lastRunDurationSec measures each batch separately rather
						// than the whole loop.
						transferStart = new Date();
					} while ( isRunning() && (transferred != null && transferred.size() == getMaxBatchSize()) );
				
			} catch (Throwable t) {
				// There is no sleep here. This timestamp makes later doTransfer calls skip work
				// until the recovery wait has elapsed.
				lastErrorDate = new Date();
				lastRunDurationSec = ( System.currentTimeMillis() -  transferStart.getTime() ) / 1000F;
		        log.error("An error occured in adapter '" + getTechnev() + "'," + t.getMessage(), t);
		        log.warn("Due to the error in adapter '" + getTechnev() + "', sleeping for " + getErrorRecoveryWaitSec() + " seconds." );

				// Still sent so the failed batch's start event gets its matching end.
				if( getProcessMonitor() != null ) {
					getProcessMonitor().handleEvent (
							new PeriodicEndEvent (
								getProcess(), 
								PERIODIC_END_EVENT_NAME, 
								PERIODIC_EVENT_CATEGORY
							) 
					);
				}
			}
		}
		executing = false;
    }

	/**
	 * Reports whether a doTransfer call is in progress; the argument is not used.
	 */
	public boolean isExecuting(long stoppingStartDate) {
		return executing;
	}
	
	
	public void setMaxBatchSize( int maxBatchSize ) {
        this.maxBatchSize = maxBatchSize;
    }

    public int getMaxBatchSize() {
        return maxBatchSize;
    }

    /**
     * Clearing lastErrorDate also lifts any pending recovery wait, so the next doTransfer may run
     * at once.
     */
    public void resetStatistics() {
    	sumTransferred = 0;
    	lastTransferredCount = 0;
    	lastErrorDate = null;
    	lastTransferredDate = null;
    	lastLockedDate = null;
    	
        lastRunDate = null;
        lastRunDurationSec = 0;
        lastTransferredBatchCount = 0;
        if( log.isInfoEnabled() ) {
            log.info("Adapter '" + getTechnev() + "', resetting statistics.");
        }
    }

	protected abstract List doTransferBatch();

    
    public int getSumTransferred() {
		return sumTransferred;
	}

	public int getLastTransferredCount() {
		return lastTransferredCount;
	}

	public Date getLastErrorDate() {
		return lastErrorDate;
	}

	public Date getLastTransferredDate() {
		return lastTransferredDate;
	}

	public Date getLastLockedDate() {
		return lastLockedDate;
	}

	public Date getLastRunDate() {
		return lastRunDate;
	}

	public float getLastRunDurationSec() {
		return lastRunDurationSec;
	}

	public int getLastTransferredBatchCount() {
		return lastTransferredBatchCount;
	}

	public void setLogTransferInfo(String logTransferInfo) {
		this.logTransferInfo = logTransferInfo;
	}

	public String getLogTransferInfo() {
		return logTransferInfo;
	}

	/**
	 * Parsed once on first use and cached, so a later setLogTransferInfo has no effect. Only
	 * "true" in any letter case enables logging.
	 */
	protected boolean getLogTransferInfoBoolean() {
		if( logTransferInfoBoolean == null ) {
			logTransferInfoBoolean = getLogTransferInfo() == null ? false : "true".equals( getLogTransferInfo().toLowerCase() );
		}
		return logTransferInfoBoolean;
	}
	
	public void setErrorRecoveryWaitSecStr(String errorRecoveryWaitSecStr) {
		this.errorRecoveryWaitSecStr = errorRecoveryWaitSecStr;

		// parameter substitution 이 안된 정보는 필요 없다.
		if( errorRecoveryWaitSecStr != null && !errorRecoveryWaitSecStr.startsWith("${") ) {
			try { 
				setErrorRecoveryWaitSec( Long.valueOf( errorRecoveryWaitSecStr ) );	
			} catch( Throwable nfex ) {
				// The wait keeps its previous value, and the stored string gets the error message
				// appended so its getter shows why it was rejected.
				this.errorRecoveryWaitSecStr = this.errorRecoveryWaitSecStr + ": " + nfex.getMessage();  
				log.error("Invalid value for errorRecoveryWaitSecStr '" + errorRecoveryWaitSecStr + ", "+ nfex.getMessage(), nfex  );
			}
		}
	}

	public String getErrorRecoveryWaitSecStr() {
		return errorRecoveryWaitSecStr;
	}

	public void setErrorRecoveryWaitSec(long errorRecoveryWaitSec) {
		this.errorRecoveryWaitSec = errorRecoveryWaitSec;
	}

	public long getErrorRecoveryWaitSec() {
		return errorRecoveryWaitSec;
	}

	public void setAdapterDefaultErrorRecoveryWaitSec(long adapterDefaultErrorRecoveryWaitSec) {
		this.adapterDefaultErrorRecoveryWaitSec = adapterDefaultErrorRecoveryWaitSec;
		// The default applies only while no explicit wait was set. Setting the string to "60"
		// first keeps 60, while calling this first and the string later replaces the default.
		if( getErrorRecoveryWaitSec() == -1 ) {
			setErrorRecoveryWaitSec( adapterDefaultErrorRecoveryWaitSec );
		}
	}

	public long getAdapterDefaultErrorRecoveryWaitSec() {
		return adapterDefaultErrorRecoveryWaitSec;
	}
}
