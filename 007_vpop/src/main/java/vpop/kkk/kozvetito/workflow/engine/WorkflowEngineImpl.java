/*
 * Drives one message through its workflow states. Starting from the context's current state, it
 * takes that state's next action, gets a runner from the factory, runs it, maps the returned
 * outcome name to the next state, and records that transition through the context, which also
 * moves the current state forward. The loop stops once the reached state is suspended or has no
 * next action. When it stops on a suspended state that still has a next action, the state's flags
 * decide whether the message is put into waiting or the enclosing workflow is resumed. Exceptions
 * from runners other than AkcioRunnerException leave process unchanged.
 */
package vpop.kkk.kozvetito.workflow.engine;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import vpop.kkk.kozvetito.dto.UzenetAllapotDTO;
import vpop.kkk.kozvetito.dto.WorkflowAkcioDTO;
import vpop.kkk.kozvetito.dto.WorkflowAllapotDTO;


public class WorkflowEngineImpl implements WorkflowEngine {

    private static final Log log = LogFactory.getLog(WorkflowEngineImpl.class);

    private AkcioRunnerFactory akcioRunnerFactory;

    public void process(WorkflowContext workflowContext) {
        WorkflowAllapotDTO allapot = workflowContext.getAktAllapot();
        // A do-while loop, so the starting state's action runs before any check; the caller must
        // give a state that has a next action, and the loop then repeats until a suspended state
        // or a state without a next action is reached.
        do {
            if (log.isDebugEnabled()) {
                log.debug("Looking for akcioRunner for allapot: " + allapot.toString());
            }
            WorkflowAkcioDTO akcio = allapot.getKovetkezoAkcio();
            AkcioRunner runner = findAkcioRunner(akcio);

            if (log.isDebugEnabled()) {
                log.debug("Running akcio: " + akcio.getTechnev() + ", uzenetId: " + workflowContext.getUzenet().getId() + ", allapot: " + allapot.getTechnev());
            }
            AkcioRunnerResult akcioResult = null;

            try {
                akcioResult = runner.runAkcio(akcio, workflowContext);
            } catch (AkcioRunnerException arEx) {
                akcioResult = arEx.getAkcioRunnerResult();
            }


            String kimenetTechnev = akcioResult.getKimenetTechnev();
            if (log.isDebugEnabled()) {
                log.debug("akcioResult.KimenetTechnev: " + kimenetTechnev);
            }
            // An empty or null outcome has no transition to follow, so the run stops with an
            // exception instead of guessing a state.
            if (kimenetTechnev == null || kimenetTechnev.length() == 0) {
                throw new IllegalStateException("A " + allapot.getTechnev() + " allapotban inditott " + akcio.getTechnev() + " akcio ures kimenetTechnev-et adott vissza");
            }

            String hibaException = null;
            int allapotId;
            // The system-error outcome skips the action's outcome mapping and records state id -7
            // with no exception text.
            if (RENDSZERHIBA_KIMENET.equals(kimenetTechnev)) {
                allapotId = RENDSZERHIBA_ALLAPOT_ID;
            } else {
                // Every other outcome must be mapped by the action to a target state, and only
                // these results pass their exception text on to the record.
                WorkflowAllapotDTO kimenoAllapot = akcio.getAllapotByKimenetTechnev(kimenetTechnev);
                hibaException = akcioResult.getHibaException();
                if (log.isDebugEnabled()) {
                    log.debug("Akcio eredmeny: " + akcioResult.getKimenetTechnev() + ", uzenetId: " + workflowContext.getUzenet().getId() + ", uj allapot: " + kimenoAllapot.getTechnev() + ", hibaKod: "
                            + akcioResult.getHibaKod() + ", hibaSzoveg: " + akcioResult.getHibaSzoveg() + ", hibaException: " + hibaException);
                }
                allapotId = kimenoAllapot.getId();
            }
            UzenetAllapotDTO uzenetAllapot = new UzenetAllapotDTO(workflowContext.getUzenet().getId(), 0L, akcio.getId(), allapotId, akcioResult.getHibaKod(), akcioResult.getHibaSzoveg(),
                    hibaException);
            // Saving the record also moves the context's current state, which the next line reads
            // back.
            workflowContext.addUzenetAllapot(uzenetAllapot);
            allapot = workflowContext.getAktAllapot();


        } while (!allapot.isFelfuggeszt() && allapot.getKovetkezoAkcio() != null);

        if (log.isDebugEnabled()) {
            log.debug("Allapot: " + allapot.toString());
        }

        // A suspended state that has a waiting flag leads to insertVarakozas; one that has the
        // sub-process-end flag leads to resumeWorkflow. A state with no next action, or with
        // neither flag, ends processing without either call.
        if (allapot.getKovetkezoAkcio() != null && allapot.isFelfuggeszt()) {
            if (allapot.isVarakozo()) {
                if (log.isDebugEnabled()) {
                    log.debug("Varakozo allapot beallitasa, uzenet_id: " + workflowContext.getUzenet().getId());
                }
                workflowContext.getUzenetLogic().insertVarakozas(workflowContext.getUzenet().getId());
            } else if (allapot.isReszFolyamatVege()) {
                if (log.isDebugEnabled()) {
                    log.debug("Reszfolyamat lezarasa, uzenet_id: " + workflowContext.getUzenet().getId());
                }
                workflowContext.getWorkflowLogic().resumeWorkflow(workflowContext.getUzenet().getId());
            }
        }
    }

    /**
     * Overridable point for choosing a runner; by default every action goes through the configured
     * factory.
     */
    protected AkcioRunner findAkcioRunner(WorkflowAkcioDTO akcio) {
        return getAkcioRunnerFactory().createAkcioRunner(akcio);
    }

    public void setAkcioRunnerFactory(AkcioRunnerFactory akcioRunnerFactory) {
        this.akcioRunnerFactory = akcioRunnerFactory;
    }

    public AkcioRunnerFactory getAkcioRunnerFactory() {
        return akcioRunnerFactory;
    }
}
