/*
 * Declares one lookup method that fills the given SearchResult from a DataSource, two strings and
 * a parameter list.
 */
package vpop.base.dao;

import java.util.List;

import javax.sql.DataSource;

import vpop.base.SearchResult;

public interface AregLovDAO {

	public void keres(DataSource ds, SearchResult result, String selCursor, String selCount, List params);
	
}
