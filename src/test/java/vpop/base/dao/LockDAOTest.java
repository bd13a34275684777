/*
 * Runs one lock on the test database through LockDAOImpl. The first holder gets it, and a second
 * window and user are refused both lock and unlock. The holder's own unlock then frees it.
 */
package vpop.base.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import iop.common.lock.Lock;

import java.util.Date;

import javax.sql.DataSource;

import org.junit.ClassRule;
import org.junit.Test;

import testsupport.TestDatabase;

public class LockDAOTest {

    @ClassRule
    public static TestDatabase db = new TestDatabase();

    @Test
    public void locksReportsAndUnlocksAResource() {
        DataSource ds = db.getDataSource();
        LockDAOImpl dao = new LockDAOImpl();
        // A null result means the lock was granted. A refusal returns the text LOCKED.
        assertNull(dao.hivLock("KKK", "ablak1", "ADAPTER.3", "user1", new Date(), ds));

        Lock lock = dao.hivIsLocked("KKK", "ADAPTER.3", ds);
        assertEquals("user1", lock.getUskod());
        assertEquals("ablak1", lock.getWid());
        assertEquals("LOCKED", dao.hivLock("KKK", "ablak2", "ADAPTER.3", "user2", new Date(), ds));
        assertEquals("LOCKED", dao.hivUnLock("KKK", "ablak2", "ADAPTER.3", "user2", ds));

        // The holder unlocks with null as the third argument, and the lock is still released.
        assertNull(dao.hivUnLock("KKK", "ablak1", null, "user1", ds));
        assertNull(dao.hivIsLocked("KKK", "ADAPTER.3", ds));
    }
}
