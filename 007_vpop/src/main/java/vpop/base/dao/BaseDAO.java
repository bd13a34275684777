/*
 * Helpers for calling stored procedures through Spring's StoredProcedure. Callers fill a list of
 * ParamHolder objects, each pairing a declared SqlParameter with its input value, in the order the
 * procedure expects. BaseStoredProcedure declares them in that order and compiles, and exec turns
 * the plain inputs into a name-keyed map before executing. addReturnResultSetLogger appends a
 * holder for a returned cursor whose rows can be rendered as text.
 */
package vpop.base.dao;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.ResultSetSupportingSqlParameter;
import org.springframework.jdbc.core.SqlParameter;
import org.springframework.jdbc.core.SqlReturnResultSet;
import org.springframework.jdbc.object.StoredProcedure;

public abstract class BaseDAO  {
	
	private static final Log log = LogFactory.getLog(BaseDAO.class);

	
	public BaseDAO() {
		super();
	}
	
	/**
	* Ha az adatbázisban több select cursort visszaadó tárolt eljárás fut le (több out paraméter cursor típusú)
	* akkor ezt a metódust kell hívni.
	*/
	protected void addReturnResultSetLogger(ArrayList params, String paramName, boolean logResultSet) {
		// When logResultSet is true the extractor returns a text dump: for example, columns A and
		// B with one row 1, x give "A || B", "1 || x" and "1 row(s) returned." on separate lines.
		// Otherwise it returns null without reading any rows.
		ParamHolder ph = new ParamHolder (new SqlReturnResultSet(paramName, new ResultSetExtractor() {
			public Object extractData(ResultSet rs) throws SQLException, DataAccessException {
				if (logResultSet) {
					String newLine = System.getProperty("line.separator");
					StringBuffer sb = new StringBuffer();
					
					ResultSetMetaData rsmd = rs.getMetaData();
					
					for (int i = 1; i <= rsmd.getColumnCount(); i++) {
						if (i > 1)
							sb.append(" || ");
						sb.append(rsmd.getColumnName(i));
					}
					sb.append(newLine);
					
					int rowCount = 0;
					while (rs.next()) {
						for (int i = 1; i <= rsmd.getColumnCount(); i++) {
							if (i > 1)
								sb.append(" || ");
							sb.append(rs.getString(i));
						}
						sb.append(newLine);
						rowCount++;
					}
					
					sb.append(rowCount + " row(s) returned.");
					return sb.toString();
				} else {
					return null;
				}
			}
		}), null);
		
		params.add(ph);
	}
	
	protected class BaseStoredProcedure extends StoredProcedure {
		private ArrayList paramHolders;
		
		public BaseStoredProcedure(DataSource ds, boolean isFunction, String sqlString, ArrayList params) {
			setDataSource(ds);
			setFunction(isFunction);
			setSql(sqlString);
			paramHolders = params;
			
			
			if (log.isDebugEnabled()) {
				log.debug("Num params: " + params.size());
			}
			// Declaration order sets the order of placeholders in the call, so the list must
			// follow the procedure's parameter order; compile must come after the last
			// declaration.
			for (int i = 0; i < params.size(); i++) {
				ParamHolder ph = (ParamHolder) params.get(i);
				declareParameter(ph.getSqlParameter());
			}
			
			compile();
		}
		
		public Map exec() {
			Map newMap = new HashMap();
			
			for (int i = 0; i < paramHolders.size(); i++) {
				ParamHolder ph = (ParamHolder) paramHolders.get(i);
				Object value = ph.getValue();
				
				// Output and returned-cursor parameters are ResultSetSupportingSqlParameter, so
				// their holder values are ignored and only plain inputs reach the map.
				if (!(ph.getSqlParameter() instanceof ResultSetSupportingSqlParameter)) {
					if (value != null) {
						if (value instanceof Date) {
							// A java.util.Date is sent as a Timestamp so the time of day is kept.
							newMap.put(ph.getSqlParameter().getName(), new Timestamp(((Date) value).getTime()));
						} else {
							newMap.put(ph.getSqlParameter().getName(), value);
						}
					} else {
						// Null inputs are still put under their name, because Spring rejects a
						// declared input that is missing from the map.
						newMap.put(ph.getSqlParameter().getName(), null);
					}
				}
			}


			Map out = execute(newMap);
			
			
			return out;
		}
	}
	
	/**
	 * Not static, so each instance needs an enclosing BaseDAO; subclasses create it through their
	 * own instance.
	 */
	public class ParamHolder {
		private SqlParameter sqlParam;
		private Object value;
		
		public ParamHolder(SqlParameter sqlParam, Object value) {
			this.sqlParam = sqlParam;
			this.value = value;
		}
		
		public SqlParameter getSqlParameter() {
			return sqlParam;
		}
		
		public Object getValue() {
			return value;
		}
	}
}
