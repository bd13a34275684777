/*
 * Declares three resource-lock operations, each run against a given DataSource for an alrendszer:
 * querying a resource's lock, locking it and unlocking it.
 */
package vpop.base.dao;

import iop.common.lock.Lock;

import java.util.Date;

import javax.sql.DataSource;

public interface LockDAO {
	
	public Lock hivIsLocked(String alrendszer, String resource, DataSource ds);
	public String hivLock(String alrendszer, String wid, String resource, String uskod, Date datum, DataSource ds);
	public String hivUnLock(String alrendszer, String wid, String resource, String uskod, DataSource ds);
}
