package vpop.base.logic;

import iop.common.AlrendszerInfo;
import iop.sso.Felhasznalo;

import javax.servlet.http.HttpServletRequest;
import javax.sql.DataSource;

import vpop.base.dao.LockDAO;

/**
 * Locks through LockDAO with the injected DataSource. The work id of a lock is the HTTP session
 * id; a null resource names every resource the user locked under that work id.
 */
public class LockLogicImpl implements LockLogic {

	private LockDAO lockDAO;
	private DataSource dataSource;

	public void unlock(HttpServletRequest request) {
		Felhasznalo felhasznalo = (Felhasznalo) request.getSession().getAttribute("felhasznalo");
		getLockDAO().hivUnLock(AlrendszerInfo.getAlrendszerInfo().getAlrendszerNev(),
				request.getSession().getId(), null, felhasznalo.getFelhasznaloKod(), getDataSource());
	}

	public void setLockDAO(LockDAO lockDAO) {
		this.lockDAO = lockDAO;
	}

	public LockDAO getLockDAO() {
		return lockDAO;
	}

	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	public DataSource getDataSource() {
		return dataSource;
	}
}
