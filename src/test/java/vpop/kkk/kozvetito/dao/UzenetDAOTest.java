/*
 * Checks that a message whose dequeue is rolled back five times is not handed out a sixth time.
 * The test stores a message with its XML and starts workflow 3 for it. It then takes the message
 * from queue KOZV_BE through WorkflowLogicImpl, inside transactions marked rollback-only, and
 * finally inspects the message's recorded states. The static logic objects and data source are
 * wired once in workflowAndEngine and shared by the tests and storeMessage.
 */
package vpop.kkk.kozvetito.dao;

import static org.junit.Assert.assertEquals;

import java.util.List;

import javax.sql.DataSource;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.jdbc.support.lob.DefaultLobHandler;
import org.springframework.transaction.support.TransactionTemplate;

import testsupport.TestDatabase;
import vpop.kkk.kozvetito.dto.UzenetAllapotDTO;
import vpop.kkk.kozvetito.dto.UzenetDTO;
import vpop.kkk.kozvetito.dto.UzenetXmlDTO;
import vpop.kkk.kozvetito.logic.UzenetLogicImpl;
import vpop.kkk.kozvetito.logic.WorkflowLogicImpl;

public class UzenetDAOTest {

    @ClassRule
    public static TestDatabase db = new TestDatabase();

    private static DataSource ds;
    private static UzenetLogicImpl uzenetLogic = new UzenetLogicImpl();
    private static WorkflowLogicImpl workflowLogic = new WorkflowLogicImpl();

    @BeforeClass
    public static void workflowAndEngine() {
        ds = db.getDataSource();
        UzenetDAOImpl uzenetDAO = new UzenetDAOImpl();
        // The message XML is stored as bytes through this LOB handler.
        uzenetDAO.setLobHandler(new DefaultLobHandler());
        uzenetLogic.setUzenetDAO(uzenetDAO);
        uzenetLogic.setDataSource(ds);
        workflowLogic.setWorkflowDAO(new WorkflowDAOImpl());
        workflowLogic.setDataSource(ds);
        JdbcTemplate jdbc = new JdbcTemplate(ds);
        jdbc.update("INSERT INTO kozv_workflow_engine (id, technev, db_queue, transzfer_irany) VALUES (?, ?, ?, ?)",
                1, "bejovo", "KOZV_BE", "BE");
        jdbc.update("INSERT INTO kozv_workflow (id, technev) VALUES (?, ?)", 3, "bejovo");
        jdbc.update("INSERT INTO kozv_workflow_allapot (id, kozv_workflow_id, technev, kezdo_allapot) VALUES (?, ?, ?, ?)",
                3100, 3, "kezdo", "T");
    }

    @Test
    public void aDequeueRolledBackFiveTimesIsNotHandedOutAgain() throws Exception {
        UzenetDTO uzenet = storeMessage("guid-2");
        TransactionTemplate tx = new TransactionTemplate(new DataSourceTransactionManager(ds));
        // Each pass marks the transaction rollback-only before dequeuing, so the take is undone,
        // and the same message id is expected back all five times.
        for (int i = 0; i < 5; i++) {
            long taken = tx.execute(status -> {
                status.setRollbackOnly();
                return workflowLogic.dequeueNextRunningWorkflow("KOZV_BE", 0).getUzenetId();
            });
            assertEquals(uzenet.getId(), taken);
        }
        // The sixth take must report no message as id -1. The cast unboxes the Long returned by
        // execute, so assertEquals(long, long) is chosen rather than the Object overload.
        assertEquals(-1L, (long) tx.execute(status -> workflowLogic.dequeueNextRunningWorkflow("KOZV_BE", 0).getUzenetId()));
        List<UzenetAllapotDTO> allapotok = uzenetLogic.getUzenetAllapotok(uzenet.getId());
        // Only the last recorded state is checked, and it must be -7.
        assertEquals(-7, allapotok.get(allapotok.size() - 1).getAllapotId());
    }

    /**
     * Writes the message, then its XML, then starts workflow 3 for it. Each later step uses
     * uzenet.getId(), so this relies on updateUzenet writing the new id back into the DTO that was
     * passed in with id -1.
     */
    private static UzenetDTO storeMessage(String guid) throws Exception {
        UzenetDTO uzenet = new UzenetDTO();
        uzenet.setId(-1);
        uzenet.setCsatornaAzon(5);
        uzenet.setSemaAzon(9);
        uzenet.setGuid(guid);
        uzenet.setTranszferIrany("BE");
        uzenet.setBekuldesTS(System.currentTimeMillis());
        uzenetLogic.updateUzenet(uzenet);
        UzenetXmlDTO xml = new UzenetXmlDTO();
        xml.setUzenetId(uzenet.getId());
        xml.setContentType("text/xml");
        xml.setXml("<a/>".getBytes("UTF-8"));
        uzenetLogic.updateUzenetXml(xml);
        // The 5, 9 and 3 match the channel, schema and workflow ids set above.
        uzenetLogic.initializeWorkflow(5, null, 9, null, 3, uzenet.getId(), uzenet.getBekuldesTS());
        return uzenet;
    }
}
