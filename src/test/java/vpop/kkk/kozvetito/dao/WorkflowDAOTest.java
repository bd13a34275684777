/*
 * Checks that a whole workflow graph survives a round trip through WorkflowLogicImpl and
 * WorkflowDAOImpl. The test builds workflow 7 in memory: a Java action 7100 with one parameter, a
 * start state 7200 leading to that action, and a state 7201 reached by the action's "Siker"
 * outcome. It stores the workflow with insertWorkflow and reads it back with getWorkflow. The read
 * copy must rebuild the links between states, action and outcome, and must also hold error states
 * that were never added here.
 */
package vpop.kkk.kozvetito.dao;

import static org.junit.Assert.assertEquals;

import org.junit.ClassRule;
import org.junit.Test;
import org.springframework.jdbc.support.lob.DefaultLobHandler;

import testsupport.TestDatabase;
import vpop.kkk.kozvetito.dto.WorkflowAkcioDTO;
import vpop.kkk.kozvetito.dto.WorkflowAkcioKimenetDTO;
import vpop.kkk.kozvetito.dto.WorkflowAkcioParamDTO;
import vpop.kkk.kozvetito.dto.WorkflowAllapotDTO;
import vpop.kkk.kozvetito.dto.WorkflowDTO;
import vpop.kkk.kozvetito.logic.WorkflowLogicImpl;
import vpop.kkk.kozvetito.workflow.engine.WorkflowEngine;

public class WorkflowDAOTest {

    @ClassRule
    public static TestDatabase db = new TestDatabase();

    @Test
    public void storedWorkflowReadsBackWholeWithTheErrorStates() {
        WorkflowDAOImpl dao = new WorkflowDAOImpl();
        dao.setLobHandler(new DefaultLobHandler());
        WorkflowLogicImpl logic = new WorkflowLogicImpl();
        logic.setWorkflowDAO(dao);
        logic.setDataSource(db.getDataSource());

        WorkflowDTO workflow = new WorkflowDTO();
        workflow.setId(7);
        workflow.setTechnev("bejovo");
        workflow.setWorkflowDefXml("<WORKFLOW id=\"WORKFLOW_7\"/>");
        // Actions and states are built with their owning workflow, and their ids are set by hand
        // before insert.
        WorkflowAkcioDTO akcio = new WorkflowAkcioDTO(workflow);
        akcio.setId(7100);
        akcio.setTechnev("xsd");
        akcio.setAkcioTipus("Java");
        akcio.setAkcioTarget("xsdValidationAkcioRunner");
        WorkflowAkcioParamDTO param = new WorkflowAkcioParamDTO();
        param.setAkcioId(7100);
        param.setTechnev("bodyCheckNeeded");
        param.setErtek("false");
        // The parameter and the outcome carry the action id 7100 themselves, besides being
        // attached to the action object.
        akcio.addParameter(param);
        workflow.addAkcio(akcio);
        workflow.addAllapot(allapot(workflow, 7200, "kezdo", 7100, true));
        workflow.addAllapot(allapot(workflow, 7201, "kesz", 0, false));
        WorkflowAkcioKimenetDTO kimenet = new WorkflowAkcioKimenetDTO();
        kimenet.setAkcioId(7100);
        kimenet.setTechnev("Siker");
        kimenet.setAllapotId(7201);
        akcio.addAkcioKimenet(kimenet);
        logic.insertWorkflow(workflow);

        // The read copy is a new graph: the start state, its action, and the outcome's state are
        // all reached by links rebuilt from the stored rows.
        WorkflowDTO read = logic.getWorkflow(7);
        assertEquals("<WORKFLOW id=\"WORKFLOW_7\"/>", read.getWorkflowDefXml());
        assertEquals(7200, read.getKezdoAllapot().getId());
        WorkflowAkcioDTO readAkcio = read.getKezdoAllapot().getKovetkezoAkcio();
        assertEquals("xsdValidationAkcioRunner", readAkcio.getAkcioTarget());
        assertEquals("false", readAkcio.getParameterek().get(0).getErtek());
        assertEquals(7201, readAkcio.getAllapotByKimenetTechnev("Siker").getId());
        assertEquals(null, readAkcio.getAllapotByKimenetTechnev("Siker").getKovetkezoAkcio());
        // The state with this engine constant id was never added above, so getWorkflow must supply
        // it, named "RendszerHiba".
        assertEquals("RendszerHiba", read.getAllapot(WorkflowEngine.RENDSZERHIBA_ALLAPOT_ID).getTechnev());
        // The two stored states plus nine others must be present. The count is exact, so any
        // change in how many extra states are supplied breaks this assert.
        assertEquals(2 + 9, read.getAllapotok().size());
    }

    /**
     * kezdo sets the start-state flag that getKezdoAllapot is expected to use on the read copy.
     */
    private static WorkflowAllapotDTO allapot(WorkflowDTO workflow, int id, String technev, int kovAkcioId, boolean kezdo) {
        WorkflowAllapotDTO allapot = new WorkflowAllapotDTO(workflow);
        allapot.setId(id);
        allapot.setTechnev(technev);
        allapot.setKovAkcioId(kovAkcioId);
        allapot.setKezdoAllapot(kezdo);
        return allapot;
    }
}
