/*
 * Implements the LOV search by passing the injected DataSource, together with the caller's result,
 * cursor and count strings and parameter list, unchanged to AregLovDAO; both collaborators come
 * through setters and must be set before keres runs.
 */
package vpop.base.logic;

import java.util.List;

import javax.sql.DataSource;

import vpop.base.SearchResult;
import vpop.base.dao.AregLovDAO;

/**
 * Hands the search to AregLovDAO with the injected DataSource.
 */
public class AregLovLogicImpl implements AregLovLogic {

	private AregLovDAO aregLovDAO;
	private DataSource dataSource;

	/**
	 * Nothing is returned: the DAO fills the given SearchResult.
	 */
	public void keres(SearchResult result, String selCursor, String selCount, List params) {
		getAregLovDAO().keres(getDataSource(), result, selCursor, selCount, params);
	}

	public void setAregLovDAO(AregLovDAO aregLovDAO) {
		this.aregLovDAO = aregLovDAO;
	}

	public AregLovDAO getAregLovDAO() {
		return aregLovDAO;
	}

	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	public DataSource getDataSource() {
		return dataSource;
	}
}
