/*
 * Answers certificate lookups by subject name from a trusted-list source that a single scheduler
 * thread reloads in the background. afterPropertiesSet names the scheduler thread, records the
 * start time and schedules an immediate first load. Each reload builds a fresh
 * TrustedListsCertificateSourceHU and swaps it in only if it loaded certificates. It then
 * schedules the next run: rescheduleDelay after success, rescheduleOnErrorDelay after failure.
 * Lookups wait up to warmUpTime for the first load, then delegate to the current source. destroy
 * shuts down the scheduler.
 */
package hu.gov.taltatia.ebt.common.validation.lotl;

import eu.europa.ec.markt.dss.validation.certificate.CertificateAndContext;
import eu.europa.ec.markt.dss.validation.certificate.CertificateSource;
import eu.europa.ec.markt.dss.validation.https.HTTPDataLoader;
import eu.europa.ec.markt.dss.validation.tsl.TrustedListsCertificateSourceHU;

import hu.gov.taltatia.ebt.common.validation.SystemError;
import hu.gov.taltatia.ebt.common.validation.SystemException;

import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import javax.security.auth.x500.X500Principal;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.core.io.Resource;

/**
 * A trust listát háttérszálon, ütemezetten tölti újra; a lotlCertificate a lotlUrl aláírásellenőrzéséhez használt resource.
 */
public class TrustListCertificateSource implements CertificateSource, InitializingBean, DisposableBean {

    private static final Log LOG = LogFactory.getLog(TrustListCertificateSource.class);

    public final static String SCHEDULER_THREAD_NAME = "TrustListCertificateSource.scheduler";

    /**
     * Volatile so lookup threads see a reload from the scheduler thread. A failed reload never
     * replaces it, so the last good list stays in use.
     */
    private volatile TrustedListsCertificateSourceHU currentSource;
    
    private HTTPDataLoader tslLoader;
    private boolean checkSignature;
    private Resource lotlCertificate;
    private String lotlUrl;
    private String lotlTerritoryFilter;

    /**
     * With one thread, reloads run one after another. There is no fixed-rate task; each run
     * schedules the next one itself.
     */
    private ScheduledThreadPoolExecutor scheduler = new ScheduledThreadPoolExecutor(1);
    /**
     * All delays are in milliseconds; the defaults are 60 minutes, 60 seconds and 30 seconds.
     */
    private long rescheduleDelay = 60 * 60 * 1000l; //60 min
    private long rescheduleOnErrorDelay = 60 * 1000l; //60 sec
    private long warmUpTime = 30 * 1000l; //30 sec
    private volatile long initTime;

    public void afterPropertiesSet() throws Exception {
        // Wraps the executor's existing factory so threads are created as before, only with a
        // fixed name.
        final ThreadFactory currentTF = scheduler.getThreadFactory();
        //Beállítjuk, hogy a szálnak legyen neve
        scheduler.setThreadFactory(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = currentTF.newThread(r);
                if (t!=null) {
                    t.setName(SCHEDULER_THREAD_NAME);
                }
                return t;
            }
        });
        // After destroy calls shutdown, a pending delayed reload is dropped instead of being run.
        scheduler.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);

        // Set before the first load is scheduled, so the warm-up window is measured from startup.
        initTime = System.currentTimeMillis();
        rescheduleRefresh(true, 0);
    }

    @Override
    public void destroy() {
        if(scheduler != null) {
            scheduler.shutdown();
            LOG.info("scheduler.shutdown() called");
        }

    }
    
    public void setTslLoader(HTTPDataLoader tslLoader) {
        this.tslLoader = tslLoader;
    }
    
    public void setCheckSignature(boolean checkSignature) {
        this.checkSignature = checkSignature;
    }
    
    public void setLotlCertificate(Resource lotlCertificate) {
        this.lotlCertificate = lotlCertificate;
    }
    
    public void setLotlUrl(String lotlUrl) {
        this.lotlUrl = lotlUrl;
    }

    public void setLotlTerritoryFilter(String lotlTerritoryFilter) {
        this.lotlTerritoryFilter = lotlTerritoryFilter;
    }
    
    public void setRescheduleOnErrorDelay(long rescheduleOnErrorDelay) {
        this.rescheduleOnErrorDelay = rescheduleOnErrorDelay;
    }
    
    public void setRescheduleDelay(long rescheduleDelay) {
        this.rescheduleDelay = rescheduleDelay;
    }
    
    public void setWarmUpTime(long warmUpTime) {
        this.warmUpTime = warmUpTime;
    }
    
    /**
     * Reloads on the caller's thread, logging stack traces, and, like scheduled runs, also
     * schedules a follow-up reload.
     */
    public void refresh() {
        refresh(true);
    }

    private void refresh(boolean logStackTrace) {
        try {
            LOG.info("Reload Trusted List");
            TrustedListsCertificateSourceHU newSource = new TrustedListsCertificateSourceHU();
            newSource.setTslLoader(this.tslLoader);
            newSource.setCheckSignature(this.checkSignature);
            newSource.setLotlCertificate(this.lotlCertificate);
            newSource.setLotlUrl(this.lotlUrl);
            newSource.setLotlTerritoryFilter(this.lotlTerritoryFilter);
            newSource.init();
            // An empty list counts as a failure, so the previous source stays and a retry follows
            // after the short delay.
            if (newSource.getCertificates().isEmpty()) {
                throw new IllegalStateException("Empty trustlist. Some error might occured!");
            }
            LOG.info("TrustedListCertificates successfully loaded from: " + lotlUrl);
            this.currentSource = newSource;
            //Sikeres betöltés után rescheduleDelay múlva tölti újra
            rescheduleRefresh(true, rescheduleDelay);
        } catch (Throwable e) {
            // Throwable is caught so that any failure still reaches the rescheduling below.
            // Retries pass false, so after the first failure the repeated warnings carry no stack
            // trace. With the defaults, a failure at startup retries at 60 s, and a success then
            // reloads 60 minutes later.
            LOG.warn("Unable to load "+lotlUrl+", " + e.getMessage(), logStackTrace?e:null);
            //Hiba esetén rescheduleOnErrorDelay múlva próbálja újra
            rescheduleRefresh(false, rescheduleOnErrorDelay);
        }

    }

    private void rescheduleRefresh(final boolean logStackTrace, long delay) {
        scheduler.schedule(new Runnable() {
            @Override
            public void run() {
                TrustListCertificateSource.this.refresh(logStackTrace);
            }
        }, delay, TimeUnit.MILLISECONDS);
    }

    @Override
    public List<CertificateAndContext> getCertificateBySubjectName(X500Principal subjectName) {
        // Polls once a second while no list is loaded and the warm-up window is still open. For
        // example, with a 30 s warm-up, a lookup made 10 s after init waits up to about 20 s. An
        // interrupt only ends the current sleep and the loop continues.
        while (currentSource == null && (System.currentTimeMillis() - initTime < warmUpTime)) {
            //Várunk amíg a lista be nem töltődik, vagy a startup idő le nem telik
            try {
                LOG.info("Waiting maximum "+(warmUpTime - (System.currentTimeMillis() - initTime))+" millisec for the trustList be loaded from: "+lotlUrl);
                Thread.sleep(1000l);
            } catch (InterruptedException e) {
                //OK
            }

        }
        // After the warm-up window, a lookup with no loaded list fails at once instead of waiting.
        if (currentSource == null) {
            throw new SystemException(SystemError.TRUSTED_LIST_NOT_LOADED);
        }
        return currentSource.getCertificateBySubjectName(subjectName);
    }

}
