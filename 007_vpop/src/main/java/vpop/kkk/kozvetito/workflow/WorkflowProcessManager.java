/*
 * Runs a pool of PollingThread workers for one workflow engine and decides, after each poll
 * result, whether a worker keeps polling, sleeps, or wakes a sleeping peer. Workers live in one of
 * two name-keyed tables, active or sleeping, and changes to them are made under lock. init must
 * run first, because start, stop and handleResult read the engine DTO. start launches
 * concurrentConsumers threads, and uncaughtException replaces a dead one while running. stop moves
 * the workers into everStartedThreads, which isExecuting later hands to the ServiceStopper to
 * check whether any is still working.
 */
package vpop.kkk.kozvetito.workflow;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.Lifecycle;

import vpop.kkk.kozvetito.dto.NamedItem;
import vpop.kkk.kozvetito.dto.WorkflowEngineDTO;
import vpop.kkk.kozvetito.jms.PollingThread;
import vpop.kkk.kozvetito.jms.PollingWorkflowListener;
import vpop.kkk.kozvetito.service.Service;
import vpop.kkk.kozvetito.service.ServiceEventListener;
import vpop.kkk.kozvetito.service.ServiceStopper;

public class WorkflowProcessManager implements Service, Lifecycle, Thread.UncaughtExceptionHandler {
	
	private static final Log log=LogFactory.getLog( WorkflowProcessManager.class );
	private String technev;
	private int concurrentConsumers;
	private PollingWorkflowListener pollingWorkflowListener;
	private int recoveryInterval;
	private boolean running=false;
	/**
	 * This only increases, so every thread, replacements included, gets a distinct name and its
	 * key never collides in the tables.
	 */
	private int threadIndex=0;
	// name of PollingThread -> PollingThread
	private Hashtable<String,PollingThread> activeThreads=new Hashtable<String,PollingThread>();
	private Hashtable<String,PollingThread> sleepingThreads=new Hashtable<String,PollingThread>();
	private Object lock=new Object();
	private List<PollingThread> everStartedThreads=new ArrayList<PollingThread>();
	private ServiceStopper serviceStopper;
	private WorkflowEngineDTO wfEngineDTO;
	private ServiceEventListener serviceEventListener;
	
	/**
	 * For subclasses, called during initalization
	 */
	protected void onInit() {
	}

	public final void init(ServiceEventListener serviceEventListener, NamedItem item) {
		this.wfEngineDTO=(WorkflowEngineDTO)item;
		this.serviceEventListener=serviceEventListener;
		onInit();
		if ( log.isInfoEnabled() ) {
			log.info("WorkflowEngine '"+wfEngineDTO.getTechnev()+"' initialized, props: "+WorkflowProcessManager.this.toString());
		}
	}
	
	public void start() {
		if ( isRunning() ) {
			return;
		}
		// This is set before taking the lock; stop clears it first too, so uncaughtException
		// starts replacements only while it is true.
		running=true;
		synchronized (lock) {
			for (int i=0;i<getConcurrentConsumers();i++) {
				threadIndex++;
				startThread(threadIndex);
			}
		}
		log.info(wfEngineDTO.getTechnev()+" started with "+getConcurrentConsumers()+" threads.");
	}
	
	protected void startThread(int index) {
		PollingThread thread=new PollingThread(this,getPollingWorkflowListener());
		// Threads are named from the DTO's technev, not the technev field, plus the index, for
		// example ENGINE#1 to ENGINE#3 for three consumers.
		thread.setName(wfEngineDTO.getTechnev()+"#"+index);
		activeThreads.put(thread.getName(), thread);
		thread.start();
	}
	
	/**
	 * @return milyen idokozu serkentgetesi uzenetet kuldjon a kovetkezo consumernek
	 */
	public int handleResult( PollingThread thread, long uzenetId, long lastUzenetId ) {
		// With 3 consumers all active, three successive -1 results move two threads to sleeping,
		// each getting 0. The last one, being the only active thread, gets -1 and keeps polling.
		// Two positive ids in a row then wake one sleeper.
		synchronized (lock) {
			try {
				if ( uzenetId>0 ) {
					if ( lastUzenetId>0 && sleepingThreads.size()>0 ) {
						PollingThread t=getFirst(sleepingThreads);
						sleepingThreads.remove(t.getName());
						activeThreads.put(t.getName(), t);
						// Kept by t even when it has not begun to wait yet.
						t.wakeUp();
					}
					return -1;
				}
				else if ( uzenetId==-10 || uzenetId==-2 ) {
					// A -10 or -2 result that follows a previous -10 or -2 lets the thread sleep
					// if another is active; otherwise the caller gets the recovery interval.
					if ( lastUzenetId==-10 || lastUzenetId==-2 ) {
    					if ( activeThreads.size()>1 ) {
    						// le tudunk aludni
    						activeThreads.remove(thread.getName());
    						sleepingThreads.put(thread.getName(),thread);
    						return 0;	
    					}
    					return getRecoveryInterval();
					}
					else {
						return getRecoveryInterval();
					}
				}
				else if ( uzenetId==-1 ) {
					if ( activeThreads.size()>1 ) {
						// le tudunk aludni
						activeThreads.remove(thread.getName());
						sleepingThreads.put(thread.getName(),thread);
						return 0;
					}
					return -1;
				}
				else {
					throw new IllegalArgumentException("Illegal uzenetId value: "+uzenetId);
				}
			}
			finally {
				if ( log.isDebugEnabled() ) {
					log.debug(wfEngineDTO.getTechnev()+" active: "+activeThreads.size()+", sleeping: "+sleepingThreads.size()+" threads");
				}
				// While running, the check expects at least one active thread, no more active
				// threads than configured, and active plus sleeping equal to concurrentConsumers;
				// a breach is only logged.
				if ( isRunning() && ( activeThreads.size()==0 || activeThreads.size()>getConcurrentConsumers() || activeThreads.size()+sleepingThreads.size()!=getConcurrentConsumers() ) ) {
					log.error(wfEngineDTO.getTechnev()+" is in illegal state: active: "+activeThreads.size()+", sleeping: "+sleepingThreads.size()+" threads");
				}
			}
		}
	}

	public void uncaughtException(Thread thread, Throwable ex) {
		log.error( "An uncaught exception has been thrown in thread "+thread.getName(), ex );
		// Replacements start only while running, checked under the lock that stop takes, so threads
		// dying during or after stop are not rebuilt.
		synchronized (lock) {
			// build up missing thread
			if ( isRunning() ) {
				// The dead thread's name is dropped from both tables, and a replacement with a
				// fresh index restores the count.
				activeThreads.remove(thread.getName());
				sleepingThreads.remove(thread.getName());
				
				threadIndex++;
				startThread(threadIndex);
			}
		}
	}
	
	public void stop() {
		
		if ( log.isInfoEnabled() ) {
			log.info("WorkflowEngine '"+wfEngineDTO.getTechnev()+"' being stopped");
		}
		if ( !isRunning() ) {
			return;
		}

		running=false;

		// leirjuk, hogy mindenki stoppoljon
		synchronized (lock) {
			PollingThread t;
			// Each loop removes the entry getFirst returned, so it ends when the table is empty;
			// stopped threads are kept in everStartedThreads for isExecuting.
			while ( (t=getFirst(activeThreads))!=null ) {
				everStartedThreads.add(t);
				t.stopThread();
				activeThreads.remove(t.getName());
			}
			while ( (t=getFirst(sleepingThreads))!=null ) {
				everStartedThreads.add(t);
				t.stopThread();
				sleepingThreads.remove(t.getName());
			}
		}
		
		log.info("WorkflowEngine '"+wfEngineDTO.getTechnev()+" stopped.");
	}
	
	public void shutdown() {
		// stop is called only when running, and stop itself also returns early otherwise.
		if ( isRunning() ) {
			stop();
		}
		
		if ( log.isInfoEnabled() ) {
			log.info("WorkflowEngine '"+wfEngineDTO.getTechnev()+"'  shutdown");
		}
	}
	
	/**
	 * @return first
	 */
	private PollingThread getFirst( Hashtable<String,PollingThread> table ) {
		
		// Hashtable iteration order is unspecified, so the returned thread is arbitrary; null
		// means the table is empty.
		Iterator<PollingThread> iterator=table.values().iterator();
		if ( iterator.hasNext() ) {
			return iterator.next();
		}
		return null;
	}
	
	public void setTechnev(String technev) {
		this.technev = technev;
	}
	public String getTechnev() {
		return technev;
	}
	public boolean isRunning() {
		return running;
	}
	public void setConcurrentConsumers(int concurrentConsumers) {
		this.concurrentConsumers = concurrentConsumers;
	}
	public int getConcurrentConsumers() {
		return concurrentConsumers;
	}
	public void setPollingWorkflowListener(
			PollingWorkflowListener pollingWorkflowListener) {
		this.pollingWorkflowListener = pollingWorkflowListener;
	}
	public PollingWorkflowListener getPollingWorkflowListener() {
		return pollingWorkflowListener;
	}
	public void setRecoveryInterval(int recoveryInterval) {
		this.recoveryInterval = recoveryInterval;
	}
	public int getRecoveryInterval() {
		return recoveryInterval;
	}

	public boolean isExecuting(long stoppingStartDate) {

		    // Returns true while the stopper reports the threads not finished; the per-thread
		    // check ignores stoppingStartDate and asks each thread's isExecuting.
		    boolean finished=getServiceStopper().stopServices(everStartedThreads, new ServiceStopper.ServiceStopInfoManager() {
	
	    		public String getName(Object thread) {
	    			return ((PollingThread)thread).getName();
	    		}
	
	    		public boolean isExecuting(Object thread, long stoppingStartDate) {
	    			return ((PollingThread)thread).isExecuting(); 
	    		}
    		}, stoppingStartDate);
		    	
	    	return !finished;
	}

	public void setServiceStopper(ServiceStopper serviceStopper) {
		this.serviceStopper = serviceStopper;
	}

	public ServiceStopper getServiceStopper() {
		return serviceStopper;
	}
}
