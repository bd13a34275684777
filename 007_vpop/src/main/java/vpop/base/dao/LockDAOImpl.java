/*
 * Calls the three stored procedures named by the constants through BaseStoredProcedure, one per
 * LockDAO method. Each method lists its ParamHolders in the procedure's parameter order, inputs
 * first and then outputs. It reads the outputs back from the returned map by the names it
 * declared. hivIsLocked turns the outputs into a Lock or null, while hivLock and hivUnLock return
 * the pErr output unchanged for the caller to interpret.
 */
package vpop.base.dao;

import iop.common.lock.Lock;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.jdbc.core.SqlOutParameter;
import org.springframework.jdbc.core.SqlParameter;

public class LockDAOImpl extends BaseDAO implements LockDAO {

	public static final String LOCKISLOCKED = "X_LOCKMGR.Rsc_IsLocked";
	public static final String LOCK = "X_LOCKMGR.Lock_Rsc";
	public static final String UNLOCK = "X_LOCKMGR.UnLock_Rsc";
	
	public Lock hivIsLocked(String alrendszer, String resource, DataSource ds) {
		
		Lock lock = null;
		
		ArrayList params = new ArrayList();
        
        params.add(new BaseDAO.ParamHolder(
        		new SqlParameter("alrendszer", java.sql.Types.VARCHAR), 
				alrendszer));
        
        params.add(new BaseDAO.ParamHolder(
        		new SqlParameter("resource", java.sql.Types.VARCHAR), 
				resource));
        
        // The empty-string values of the output holders are never sent, because exec skips output
        // parameters.
        params.add(new BaseDAO.ParamHolder(
        		new SqlOutParameter("pUskod", java.sql.Types.VARCHAR),
				""));
        
        params.add(new BaseDAO.ParamHolder(
        		new SqlOutParameter("pWid", java.sql.Types.VARCHAR), 
				""));
        
        params.add(new BaseDAO.ParamHolder(
        		new SqlOutParameter("pFromDate", java.sql.Types.VARCHAR), 
				""));

        params.add(new BaseDAO.ParamHolder(
        		new SqlOutParameter("pErr", java.sql.Types.VARCHAR), 
				""));
        
        // Passing false makes this a procedure call rather than a function call, so no return
        // value precedes the parameters.
        BaseDAO.BaseStoredProcedure sp = new BaseDAO.BaseStoredProcedure(ds, false, LOCKISLOCKED, params);
        Map out = sp.exec();
        
        // Keys must match the names declared above; pFromDate comes back as a string and is passed
        // to Lock without parsing.
        String uskod = (String) out.get("pUskod");
        String wid = (String) out.get("pWid");
        String fromDate = (String) out.get("pFromDate");
        String err = (String) out.get("pErr");
        
        // A Lock is built only when pErr is exactly "YES" and pUskod is not null. For example,
        // pErr "YES" with pUskod "U1" gives a Lock on resource held by "U1" with its wid set,
        // while a null or any other pErr returns null.
        if ("YES".equals(err)) {
			if (uskod != null) {
	            lock = new Lock(resource, uskod, fromDate);
	            lock.setWid(wid);
	        }       	
        }
        
        return lock;
	}
	
	public String hivLock(String alrendszer, String wid, String resource, String uskod, Date datum, DataSource ds) {
		
		String err = null;
		
		ArrayList params = new ArrayList();
		
		params.add(new BaseDAO.ParamHolder(
				new SqlParameter("alrendszer", java.sql.Types.VARCHAR), 
				alrendszer));
        
        params.add(new BaseDAO.ParamHolder(
        		new SqlParameter("wid", java.sql.Types.VARCHAR), 
				wid));
        
        params.add(new BaseDAO.ParamHolder(
        		new SqlParameter("resource", java.sql.Types.VARCHAR), 
				resource));
        
        params.add(new BaseDAO.ParamHolder(
        		new SqlParameter("uskod", java.sql.Types.VARCHAR), 
				uskod));
        
        // datum is declared as TIMESTAMP; exec converts the Date to a Timestamp before the call,
        // and a null datum is sent as null.
        params.add(new BaseDAO.ParamHolder(
        		new SqlParameter("datum", java.sql.Types.TIMESTAMP), 
				datum));
    	
        params.add(new BaseDAO.ParamHolder(
        		new SqlOutParameter("pErr", java.sql.Types.VARCHAR), 
				""));
        
        BaseDAO.BaseStoredProcedure sp = new BaseDAO.BaseStoredProcedure(ds, false, LOCK, params);
        
        Map out = sp.exec();
        
        err = (String) out.get("pErr");
        
		return err;
	}
	
	public String hivUnLock(String alrendszer, String wid, String resource, String uskod, DataSource ds) {
		
		String err = null;
		
		ArrayList params = new ArrayList();
		
        params.add(new BaseDAO.ParamHolder(
        		new SqlParameter("alrendszer", java.sql.Types.VARCHAR), 
				alrendszer));
        
        params.add(new BaseDAO.ParamHolder(
        		new SqlParameter("wid", java.sql.Types.VARCHAR), 
				wid));
        
        params.add(new BaseDAO.ParamHolder(
        		new SqlParameter("resource", java.sql.Types.VARCHAR), 
				resource));
        
        params.add(new BaseDAO.ParamHolder(
        		new SqlParameter("uskod", java.sql.Types.VARCHAR), 
				uskod));
        
        params.add(new BaseDAO.ParamHolder(
        		new SqlOutParameter("pErr", java.sql.Types.VARCHAR), 
				""));

        BaseDAO.BaseStoredProcedure sp = new BaseDAO.BaseStoredProcedure(ds, false, UNLOCK, params);
    	
        Map out = sp.exec();
        
        // pErr is returned as the procedure set it, including null; no exception is raised for a
        // reported error.
        err = (String) out.get("pErr");
		
		return err;
	}	

}
