/*
 * Loads, starts, exposes over JMX and shuts down services described by the items of a
 * ServiceHelper. When startup is enabled, init builds each enabled item's service from its own
 * bean XML in a child of the parent application context, calls its init, lists it by technev and
 * registers it as an MBean. It then starts every listed service and registers the manager itself.
 * runningServices holds the currently loaded services and is what start, stop, remove and lookup
 * act on; everStartedServices keeps every context ever loaded so shutdown can wait, through
 * ServiceStopper, for all of them to stop executing.
 */
package vpop.kkk.kozvetito.service;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.ResourceLoaderAware;
import org.springframework.core.io.ResourceLoader;
import org.springframework.jmx.export.MBeanExportOperations;

import vpop.kkk.kozvetito.dto.NamedItem;
import vpop.kkk.kozvetito.utils.SpringBeanLoader;

public class ServiceManagerImpl
	implements ServiceManager, ServiceEventListener, ApplicationContextAware,
	ResourceLoaderAware {
	private static final Log log = LogFactory.getLog(ServiceManagerImpl.class);

	private String name;

	private String adapterBeanDir;
	private boolean enableStartup;
	private ServiceHelper serviceHelper;
	/**
	 * Parent of every service's child context, set by Spring through ApplicationContextAware.
	 */
	private ApplicationContext parentContext;

	/**
	 * Keyed by technev; a later load of the same technev replaces the earlier entry.
	 */
	private Hashtable<String, ServiceContext> runningServices = new Hashtable<String, ServiceContext>();
	/**
	 * Keyed by technev plus '_' and the load time in milliseconds, e.g. "x_1000", so reloading a
	 * technev adds a new entry instead of replacing the old one.
	 */
	private Hashtable<String, ServiceContext> everStartedServices = new Hashtable<String, ServiceContext>();
	private SpringBeanLoader beanLoader;

	private MBeanExportOperations mbeanExporter;

	private MBeanServer mbeanServer;
	private String mbeanPrefix;
	private String managerMBeanName;

	private ServiceStopper serviceStopper;

	private ResourceLoader resourceLoader;

	public ServiceManagerImpl() {
	}

	public void setApplicationContext(ApplicationContext appContext) {
		this.parentContext = appContext;
	}

	public void init() {
		// With startup disabled nothing is loaded and beanLoader stays null, so a later
		// loadServices call builds no service and initService logs each item as a load failure.
		if (!isEnableStartup()) {
			return;
		}

		// Bean XML files are resolved through the current thread's context class loader.
		beanLoader = new SpringBeanLoader(Thread.currentThread().getContextClassLoader());

		loadServices();
		// Starting begins only after every enabled item is loaded, so each service's init runs
		// before any service's start.
		startServices();

		try {
			ObjectName objName = new ObjectName(getManagerMBeanName());
			registerMBean(this, objName);
		} catch (Throwable t) {
			log.error(getName() + ": unable to register ServiceManager into MBeanServer under name: " +
					getManagerMBeanName());
		}

		log.info(getName() + ": has been initialized.");
	}

	public void setResourceLoader(ResourceLoader resourceLoader) {
		this.resourceLoader = resourceLoader;
	}

	public void shutdown() {
		shutdownServices();

		log.info(getName() + " has been shut down.");
	}

	public Service getServiceInfo(String technev) {
		// Only listed services are found; a removed or never-loaded technev gives null.
		ServiceContext context = runningServices.get(technev);
		if (context == null) {
			return null;
		}
		return context.service;
	}

	public void loadServices() {
		// Load and initialize every enabled service
		List<NamedItem> items = getServiceHelper().getItems();
		for (NamedItem item : items) {
			// Disabled items are skipped and never appear in either table.
			if (item.isEngedelyezve()) {
				initService(item);
			}
		}
	}

	protected void initService(NamedItem item) {
		ServiceContext serviceContext = new ServiceContext();
		try {
			serviceContext.item = item;

			// Properties to be substituted into the service's bean file
			Properties props = new Properties();
			getServiceHelper().initializeProperties(item, props);
			// Set after the helper fills props, so "id" carries the item id and replaces any id
			// the helper put in; id 42 becomes the string "42".
			props.setProperty("id", "" + item.getId());
			log.info(getName() + ": props: " + props);

			String serviceDefXmlName = getServiceHelper().getServiceConfigXmlName(item);
			// The bean file path is WEB-INF/adapters/<name>.xml with props passed in; a config
			// name "x" loads WEB-INF/adapters/x.xml.
			serviceContext.appContext = beanLoader.getBean(parentContext,
				this.resourceLoader,
				"WEB-INF/adapters/" + serviceDefXmlName + ".xml",
				props);

			// Get the service itself
			String serviceBeanName = getServiceHelper().getServiceBeanName(item);
			// The named bean must implement Service; a ClassCastException lands in the catch
			// below, and the service is not listed.
			serviceContext.service = (Service)serviceContext.appContext.
					getBean(serviceBeanName);
			serviceContext.technev = item.getTechnev();
			serviceContext.service.setTechnev(serviceContext.technev);
			// The manager passes itself as the event listener, and its onEvent does nothing with
			// the events.
			serviceContext.service.init(this, item);

			// Put the new Service into a Hashtable for future management
			runningServices.put(item.getTechnev(), serviceContext);
			everStartedServices.put(item.getTechnev() + "_" + System.currentTimeMillis(), serviceContext);

			// Register the bean in mbean server:
			ObjectName objName = new ObjectName(
				getMbeanPrefix() + serviceContext.technev);
			// If MBean registration throws, the service is already listed and initialised, so it
			// is still started and later shut down normally.
			registerMBean(serviceContext.service, objName);

			log.info(getName() + ": service successfully loaded, technev='" + item.getTechnev() + "'");
		} catch (Throwable t) {
			log.error(getName() + ": unable to load service, id=" + item.getId() +
					", technev='" + item.getTechnev() + "'", t);
			// A context that no table holds is destroyed here, as removeService destroys a listed one.
			if (serviceContext.appContext != null && !runningServices.containsValue(serviceContext)) {
				serviceContext.appContext.destroy();
			}
		}
	}

	protected void registerMBean(Object bean, ObjectName objName) throws Exception {
		// Register the bean in mbean server:
		if (getMbeanExporter() != null) {
			// An MBean already under this name is unregistered first, so reloading a service with
			// the same technev does not fail on a duplicate name.
			if (getMbeanServer().isRegistered(objName)) {
				// unreg, reload issue
				getMbeanServer().unregisterMBean(objName);
			}
			getMbeanExporter().registerManagedResource(bean, objName);
		}
	}

	public void startService(String technev) {
		try {
			ServiceContext serviceContext = runningServices.get(technev);
			// An unknown technev is ignored; failures from the service are logged, never thrown to
			// the caller.
			if (serviceContext == null) {
				return;
			}
			serviceContext.service.start();
			log.info(getName() + ": service successfully started, technev='" + technev + "'");
		} catch (Throwable t) {
			log.error(getName() + ": unable to start service, technev='" + technev + "'", t);
		}
	}

	public void startServices() {
		Iterator<String> technevIter = runningServices.keySet().iterator();
		while (technevIter.hasNext()) {
			String technev = technevIter.next();
			startService(technev);
		}
	}

	public void stopService(String technev) {
		try {
			ServiceContext serviceContext = runningServices.get(technev);
			if (serviceContext == null) {
				return;
			}
			serviceContext.service.stop();
			log.info(getName() + ": service successfully stopped, technev='" + technev + "'");
		} catch (Throwable t) {
			log.error(getName() + ": unable to stop service, technev='" + technev + "'", t);
		}
	}

	public void shutdownServices() {
		Iterator<String> technevIter = runningServices.keySet().iterator();
		while (technevIter.hasNext()) {
			String technev = technevIter.next();
			// Removal goes through the iterator because removing from the Hashtable directly while
			// iterating its key set makes the iterator fail with ConcurrentModificationException.
			removeService(technev, technevIter);
		}

		// Runs after all listed services are shut down; the stopper removes finished entries
		// through the values view's iterator, which deletes them from everStartedServices itself.
		getServiceStopper().stopServices(everStartedServices.values(), new ServiceStopper.ServiceStopInfoManager() {
			public String getName(Object service) {
				return ((ServiceContext)service).technev;
			}
			public boolean isExecuting(Object service, long stoppingStartDate) {
				return ((ServiceContext)service).service.isExecuting(stoppingStartDate);
			}
		}, System.currentTimeMillis());
	}

	public void removeService(String technev) {
		removeService(technev, null);
	}

	/**
	 * The order is shutdown, destroy the child context, unlist, then unregister the MBean; if
	 * shutdown or destroy throws, the entry stays listed and the error is only logged.
	 */
	protected void removeService(String technev, Iterator<String> technevIter) {
		try {
			ServiceContext serviceContext = runningServices.get(technev);
			if (serviceContext == null) {
				return;
			}

			serviceContext.service.shutdown();
			serviceContext.appContext.destroy();
			// When iterating over the running services, remove through the iterator
			if (technevIter != null) {
				technevIter.remove();
			} else {
				runningServices.remove(technev);
			}
			// Unregistration depends only on a configured MBean server, whereas registration
			// depends on the exporter being set.
			if (getMbeanServer() != null) {
				ObjectName objName = new ObjectName(
						getMbeanPrefix() + serviceContext.technev);
				if (getMbeanServer().isRegistered(objName)) {
					getMbeanServer().unregisterMBean(objName);
				}
			}
			log.info(getName() + ": service successfully unloaded, technev='" + technev + "'");
		} catch (Throwable t) {
			log.error(getName() + ": unable to shutdown service, technev='" + technev + "'", t);
		}
	}

	public void onEvent(Service service, int serviceEvent) {

	}

	public String[] getRunningServices() {
		// Returns a snapshot array of the listed technevs.
		return runningServices.keySet().toArray(new String[0]);
	}

	public Hashtable getRunningServices2() {
		// Returns the live table itself, so changes made through it alter the manager's state.
		return runningServices;
	}

	/**
	 * Adapter dir
	 *
	 * @param adapterBeanDir String
	 */
	public void setAdapterBeanDir(String adapterBeanDir) {
		this.adapterBeanDir = adapterBeanDir;
	}

	/**
	 * Adapter dir
	 */
	public String getAdapterBeanDir() {
		return adapterBeanDir;
	}

	/**
	 * Enables/disables startup
	 *
	 * @param enableStartup boolean
	 */
	public void setEnableStartup(boolean enableStartup) {
		this.enableStartup = enableStartup;
	}

	/**
	 * Enables/disables startup
	 *
	 * @return boolean
	 */
	public boolean isEnableStartup() {
		return enableStartup;
	}

	/**
	 * @param serviceHelper ServiceHelper
	 */
	public void setServiceHelper(ServiceHelper serviceHelper) {
		this.serviceHelper = serviceHelper;
	}

	/**
	 * @return ServiceHelper
	 */
	public ServiceHelper getServiceHelper() {
		return serviceHelper;
	}

	public void setMbeanExporter(MBeanExportOperations mbeanExporter) {
		this.mbeanExporter = mbeanExporter;
	}

	public MBeanExportOperations getMbeanExporter() {
		return mbeanExporter;
	}

	public void setMbeanServer(MBeanServer mbeanServer) {
		this.mbeanServer = mbeanServer;
	}

	public MBeanServer getMbeanServer() {
		return mbeanServer;
	}

	public void setMbeanPrefix(String mbeanPrefix) {
		this.mbeanPrefix = mbeanPrefix;
	}

	public String getMbeanPrefix() {
		return mbeanPrefix;
	}

	public void setManagerMBeanName(String managerMBeanName) {
		this.managerMBeanName = managerMBeanName;
	}

	public String getManagerMBeanName() {
		return managerMBeanName;
	}

	public void setServiceStopper(ServiceStopper serviceStopper) {
		this.serviceStopper = serviceStopper;
	}

	public ServiceStopper getServiceStopper() {
		return serviceStopper;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
