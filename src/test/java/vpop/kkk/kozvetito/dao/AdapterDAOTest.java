/*
 * Tests the adapter DAO on the test database. The first test stores an adapter with one parameter
 * through AdapterLogicImpl, once as an insert and once as an update, and reads it back. The second
 * test shows that lockTransfer grants a named lock for a given id to only one transaction at a
 * time, and that the lock is released when the holding transaction commits.
 */
package vpop.kkk.kozvetito.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import javax.sql.DataSource;

import org.junit.ClassRule;
import org.junit.Test;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.support.TransactionTemplate;

import testsupport.TestDatabase;
import vpop.kkk.kozvetito.dto.AdapterDTO;
import vpop.kkk.kozvetito.dto.AdapterParamDTO;
import vpop.kkk.kozvetito.logic.AdapterLogicImpl;

public class AdapterDAOTest {

    @ClassRule
    public static TestDatabase db = new TestDatabase();

    @Test
    public void storedAdapterIsListedWithItsParameters() {
        AdapterLogicImpl logic = new AdapterLogicImpl();
        logic.setAdapterDAO(new AdapterDAOImpl());
        logic.setDataSource(db.getDataSource());
        AdapterDTO adapter = new AdapterDTO();
        adapter.setId(3);
        adapter.setTechnev("pelda");
        adapter.setJavaOsztaly("peldaAdapter");
        adapter.setEngedelyezve(true);
        adapter.setTranszferIrany("KI");
        AdapterParamDTO param = new AdapterParamDTO();
        param.setAdapterId(3);
        param.setTechnev("maxBatchSize");
        param.setNev("Egy korben atadott uzenetek");
        param.setErtek("10");
        param.setLeiras("legfeljebb");
        adapter.addParameter(param);
        // The flag true stores the adapter as new. The call below with false updates the same id.
        logic.insertUpdateAdapter(adapter, true);
        param.setErtek("20");
        logic.insertUpdateAdapter(adapter, false);

        List<AdapterDTO> adapters = logic.getAdapters();
        assertEquals(1, adapters.size());
        assertEquals("peldaAdapter", adapters.get(0).getJavaOsztaly());
        assertTrue(adapters.get(0).isEngedelyezve());
        assertEquals(1, adapters.get(0).getParameterek().size());
        // After the update there is still one parameter, and it carries the new value, so the
        // update replaced it instead of adding a second.
        assertEquals("20", adapters.get(0).getParameterek().get(0).getErtek());
        assertEquals("pelda", logic.getAdapter(3).getTechnev());
    }

    @Test
    public void lockTransferRefusesASecondHolderUntilTheFirstCommits() {
        final DataSource ds = db.getDataSource();
        final AdapterDAOImpl dao = new AdapterDAOImpl();
        DataSourceTransactionManager tm = new DataSourceTransactionManager(ds);
        final TransactionTemplate other = new TransactionTemplate(tm);
        // REQUIRES_NEW suspends the outer transaction and runs each callback in its own
        // transaction, so a competing holder can be simulated from the same thread.
        other.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
        new TransactionTemplate(tm).execute(status -> {
            // The first request for id 1 is granted inside the outer transaction.
            assertTrue(dao.lockTransfer(ds, "workflow_lock", 1));
            // Asking again from the same transaction is refused, so the lock cannot be taken twice
            // even by its holder.
            assertFalse(dao.lockTransfer(ds, "workflow_lock", 1));
            assertFalse(other.execute(s -> dao.lockTransfer(ds, "workflow_lock", 1)));
            // A different id under the same lock name is independent and is granted while id 1 is
            // held.
            assertTrue(other.execute(s -> dao.lockTransfer(ds, "workflow_lock", 2)));
            return null;
        });
        // The outer transaction has committed, so id 1 can now be locked by a new transaction.
        assertTrue(other.execute(s -> dao.lockTransfer(ds, "workflow_lock", 1)));
    }
}
