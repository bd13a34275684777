/*
 * A shared lifecycle base for adapters run as services. init stores the AdapterDTO and listener,
 * builds a Process identified by the DTO's technev with category "adapter", and then calls the
 * subclass's onInit. start and stop flip the running flag and register or unregister that Process
 * with the ProcessMonitor when one is set; shutdown stops only a running adapter. init must run
 * before the other lifecycle calls, since with info logging on they read the stored DTO's technev.
 */
package vpop.kkk.kozvetito.adapter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import vpop.commons.processmonitor.Process;
import vpop.commons.processmonitor.ProcessMonitor;
import vpop.kkk.kozvetito.dto.AdapterDTO;
import vpop.kkk.kozvetito.dto.NamedItem;
import vpop.kkk.kozvetito.service.Service;
import vpop.kkk.kozvetito.service.ServiceEventListener;

public abstract class BaseAdapter implements Service {
    private static final Log log = LogFactory
    .getLog( BaseAdapter.class );

    /**
     * Set separately from the DTO. Log lines here use the DTO's technev, while
     * AbstractTransferAdapter reports this field.
     */
    private String technev;
	private AdapterDTO adapterDTO;
	private ServiceEventListener serviceEventListener;
	
    private ProcessMonitor processMonitor;
	private Process process = null;

	private boolean running = false;

	
	protected abstract void onInit();

	public final void init( ServiceEventListener serviceEventListener, NamedItem item ) {
		this.adapterDTO = (AdapterDTO) item;
		this.serviceEventListener = serviceEventListener;
		
		// The id is read from the DTO on each call, and this replaces any Process given earlier
		// through setProcess.
		process = new Process() {
			public String getUniqueId() {
				return getAdapterDTO().getTechnev();
			}

			public String getCategory() {
				return "adapter";
			}
		};

		// Runs after the DTO and Process are in place, so subclasses can read them.
		onInit();
		
		if( log.isInfoEnabled() ) {
	        log.info("Adapter '"+ adapterDTO.getTechnev() + "' initialized, props: " + toString() );
	    }
	}

	public void start() {
		if( log.isInfoEnabled() ) {
	        log.info("Adapter '"+ adapterDTO.getTechnev() + "' started.");
	    }
		running = true;
		if( getProcessMonitor() != null ) {
			getProcessMonitor().registerProcess( getProcess() );
		}
	}

	public void stop() {
		running = false;
		if( getProcessMonitor() != null ) {
			getProcessMonitor().unregisterProcess( getProcess() );
		}
		if( log.isInfoEnabled() ) {
	        log.info("Adapter '"+ adapterDTO.getTechnev() + "' stopped");
	    }
	}

	public void shutdown() {
        if(isRunning()) {
            stop();
        }

		if( log.isInfoEnabled() ) {
	        log.info("Adapter '"+ adapterDTO.getTechnev() + "'  shutdown");
	    }
	}

	public abstract boolean isExecuting(long stoppingStartDate);
	
	public boolean isRunning() {
		return running;
	}

	public void setTechnev( String technev ) {
		this.technev = technev;
	}
	public String getTechnev() {
		return technev;
	}

	public AdapterDTO getAdapterDTO() {
		return adapterDTO;
	}
	
	public void setProcessMonitor(ProcessMonitor processMonitor) {
		this.processMonitor = processMonitor;
	}

	public ProcessMonitor getProcessMonitor() {
		return processMonitor;
	}
	public void setProcess( Process process ) {
		this.process = process;
	}
	public Process getProcess() {
		return process;
	}

}
