/*
 * Maps a workflow action to the runner that executes it. "SP" actions share the single
 * stored-procedure runner. "Java" actions get a runner built by JavaAkcioRunnerAdapter and cached
 * per action id. Any other type is rejected with IllegalStateException.
 */
package vpop.kkk.kozvetito.workflow.engine;

import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import vpop.kkk.kozvetito.dto.WorkflowAkcioDTO;

public class AkcioRunnerFactory {
    private static final Log log = LogFactory.getLog(AkcioRunnerFactory.class);

    private StoredProcedureAkcioRunner storedProcedureAkcioRunner;
    private JavaAkcioRunnerAdapter javaAkcioRunnerAdapter;

    /**
     * Keyed by action id. No entry is removed in this class, so a runner built once serves every
     * later run of the same action.
     */
    private ConcurrentHashMap<Integer, AkcioRunner> javaAkcioRunners;

    {
        javaAkcioRunners = new ConcurrentHashMap<>();
    }

    public AkcioRunner createAkcioRunner(WorkflowAkcioDTO akcio) {
        if (log.isDebugEnabled())
            log.debug("Creating AkcioRunner for akcio: "+akcio.toString());
        // With the literal on the left, a null akcioTipus skips both branches and reaches the
        // exception instead of failing on the comparison.
        if ("SP".equals(akcio.getAkcioTipus()))
            return getStoredProcedureAkcioRunner();
        else if ("Java".equals(akcio.getAkcioTipus())) {
            // Fast path: reuse the runner already cached for this action id.
            AkcioRunner runner = javaAkcioRunners.get(akcio.getId());
            if (runner != null)
                return runner;
            // Two threads can both get here and each build a runner. putIfAbsent stores only the
            // first, and the other caller returns the stored one, so all callers end up sharing
            // one instance while the extra one is dropped.
            runner = getJavaAkcioRunnerAdapter().createAkcioRunner(akcio);
            AkcioRunner prevRunner = javaAkcioRunners.putIfAbsent(akcio.getId(),runner);
            return prevRunner != null ? prevRunner : runner;
        } else
            throw new IllegalStateException("Unknown akcioTipus: "+akcio.getAkcioTipus()+", akcio: "+akcio.toString()+", workflow: "+akcio.getWorkflow().toString());
    }

    public void setStoredProcedureAkcioRunner(StoredProcedureAkcioRunner storedProcedureAkcioRunner) {
        this.storedProcedureAkcioRunner = storedProcedureAkcioRunner;
    }

    public StoredProcedureAkcioRunner getStoredProcedureAkcioRunner() {
        return storedProcedureAkcioRunner;
    }

    public void setJavaAkcioRunnerAdapter(JavaAkcioRunnerAdapter javaAkcioRunnerAdapter) {
        this.javaAkcioRunnerAdapter = javaAkcioRunnerAdapter;
    }

    public JavaAkcioRunnerAdapter getJavaAkcioRunnerAdapter() {
        return javaAkcioRunnerAdapter;
    }
}
