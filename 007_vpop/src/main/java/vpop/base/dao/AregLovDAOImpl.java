/*
 * Runs the COMMON.LOV stored procedure and copies its output into a SearchResult. The public keres
 * passes that fixed name to the private keres. The private keres builds the call with one extra
 * placeholder per element of params, binds a cursor and an integer as outputs, and binds the two
 * strings plus params as inputs. Each cursor row becomes a map in the result list and the integer
 * output becomes the total. Any failure is logged and rethrown unchecked, and the result set,
 * statement and pooled connection are closed either way.
 */
package vpop.base.dao;

import iop.common.ConnectionOszto;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleTypes;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import vpop.base.SearchResult;

public class AregLovDAOImpl extends BaseDAO implements AregLovDAO {
	
private static final Log log = LogFactory.getLog(AregLovDAOImpl.class);

private static final String SPAREGLOV3 = "COMMON.LOV"; //alrendszerekre egységes


public void keres(DataSource ds, SearchResult result, String selCursor, String selCount, List params) {
	keres(ds, result, SPAREGLOV3, selCursor, selCount, params);
}


private void keres(DataSource ds, SearchResult result, String pTarolt, String selCursor, String selCount, List params) {
	
	Connection poolConn = null; 
	Connection conn = null;
	CallableStatement cs = null;
	ResultSet rs = null;
	
	List talalatok = new ArrayList();
	
	try {
		
		poolConn = ds.getConnection();
		// The statement made from conn is later cast to OracleCallableStatement, so conn must
		// yield the driver's own statements; only poolConn is closed at the end.
		conn = poolConn.getMetaData().getConnection();
		
		int paramIndex = 1;
		String callSql = ("{call " + pTarolt + "(?, ?, ?, ?");
		
		
		for (int index = 0; index < params.size(); index++) {
			callSql += (", ?");
		}
		
		// Example: with two extra params the text is {call COMMON.LOV(?, ?, ?, ?, ?, ?)}, while an
		// empty list leaves just the four fixed placeholders.
		callSql += (")}");

		cs = conn.prepareCall(callSql);
		cs.registerOutParameter(paramIndex++,OracleTypes.CURSOR);
		cs.registerOutParameter(paramIndex++,Types.INTEGER);
		
		
		cs.setString(paramIndex++, selCursor);
		cs.setString(paramIndex++, selCount);
		
            
		for (int index = 0; index < params.size(); index++) {
			// Each element must be a String; any other type throws ClassCastException, which ends
			// up rethrown as RuntimeException.
			cs.setString(paramIndex++, (String)params.get(index));
		}
		
		if (log.isDebugEnabled()) {
			log.debug("_keres, calling stored proc " + pTarolt + ", selCursor: " + selCursor + ", selCount: " + selCount + ", params: '" + params + "'");
		}
	
		cs.execute();
	
		rs = ((OracleCallableStatement) cs).getCursor(1);
		result.setAll(cs.getInt(2));
	
		ResultSetMetaData rsmd = rs.getMetaData();
		int numberOfColumns = rsmd.getColumnCount();
    
			
		// minden sor egy map: kisbetűs oszlopnév -> érték
		while (rs.next()) {
		
			Map map = new HashMap();
		
			for (int i = 1; i<= numberOfColumns; i++) {
			
				map.put(rsmd.getColumnName(i).toLowerCase(), rs.getString(i));
			}
		
			talalatok.add(map);
		}
	
		result.setColl(talalatok);
		result.setCount(talalatok.size());
		
	} catch (Exception ex) {
		// Rethrown, so the caller does not show an empty or partial list as the search's result.
		log.error("Hiba: " + ex);
		throw new RuntimeException(ex);
		
	} finally {
		
		if (rs != null) {
			ConnectionOszto.close(rs);
		}
	
		if (cs != null) {
			ConnectionOszto.close(cs);
		}
	
		if (poolConn != null) {
			ConnectionOszto.close(poolConn);
		}
	}
}


} //end
