/*
 * Wraps Spring's StoredProcedure so that a DAO describes each call as an ordered list of
 * ParamHolder pairs, each holding an SQL parameter and the value sent for it. BaseStoredProcedure
 * declares the parameters in list order and compiles the call. Its exec() turns the same list into
 * the named input map. addReturnResultSetLogger appends a holder whose returned result set is
 * rendered as text.
 */
package vpop.kkk.kozvetito.dao;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.SqlParameter;
import org.springframework.jdbc.core.SqlReturnResultSet;
import org.springframework.jdbc.object.StoredProcedure;

public abstract class BaseDAO {
	private static final Log log = LogFactory.getLog(BaseDAO.class);

	/**
	 * Out-only and result-set parameters are stored here with a null value.
	 */
	public class ParamHolder {
		private SqlParameter sqlParam;
		private Object value;

		public ParamHolder(SqlParameter sqlParam, Object value) {
			this.sqlParam = sqlParam;
			this.value = value;
		}

		public SqlParameter getSqlParameter() {
			return this.sqlParam;
		}

		public Object getValue() {
			return this.value;
		}
	}

	public class BaseStoredProcedure extends StoredProcedure {
		private ArrayList paramHolders;

		public BaseStoredProcedure(DataSource ds, boolean isFunction, String sqlString, ArrayList paramHolders) {
			this.setDataSource(ds);
			this.setFunction(isFunction);
			this.setSql(sqlString);
			this.paramHolders = paramHolders;

			if (log.isDebugEnabled()) {
				log.debug("Num params: " + paramHolders.size());
			}

			// Declaration order must match the procedure's parameter positions, and when
			// isFunction is true the first holder is the return value. All declarations must come
			// before compile().
			for (int i = 0; i < paramHolders.size(); ++i) {
				ParamHolder ph = (ParamHolder) paramHolders.get(i);
				declareParameter(ph.getSqlParameter());
			}

			compile();
		}

		public Map exec() {
			Map newMap = new HashMap();

			ParamHolder ph = null;
			for (int i = 0; i < paramHolders.size(); ++i) {
				ph = (ParamHolder) paramHolders.get(i);


				Object value = ph.getValue();
				// Result-set parameters get no input entry. Every other holder, out parameters
				// included, is put under its name, and a null value is kept as an explicit entry.
				if (!(ph.getSqlParameter() instanceof SqlReturnResultSet)) {
					if (value != null) {
						// Any java.util.Date, Timestamp subclasses included, is sent as a
						// java.sql.Timestamp with the same milliseconds.
						if (value instanceof Date) {
							newMap.put(ph.getSqlParameter().getName(), new java.sql.Timestamp(((Date) value).getTime()));
						}
						else {
							newMap.put(ph.getSqlParameter().getName(), value);
						}
					}
					else {
						newMap.put(ph.getSqlParameter().getName(), null);
					}
				}
			}

			return this.execute(newMap);
		}
	}

	protected void addReturnResultSetLogger(ArrayList params, String paramName, final boolean logResultSet) {
		ParamHolder ph = new ParamHolder(
			new SqlReturnResultSet(paramName, new ResultSetExtractor() {
				public Object extractData(ResultSet rs) throws SQLException, DataAccessException {
					// When logResultSet is false, no rows are read and the output map gets null
					// under paramName. Otherwise, columns A and B with one row 1, x give "A || B",
					// then "1 || x", then "1 row(s) returned.", each line ended by the platform
					// separator.
					if (logResultSet) {
						String newLine = System.getProperty("line.separator");

						StringBuffer sb = new StringBuffer();
						ResultSetMetaData rsmd = rs.getMetaData();

						// column headers
						for (int i = 1; i <= rsmd.getColumnCount(); ++i) {
							if (i > 1) sb.append(" || ");
							sb.append(rsmd.getColumnName(i));
						}
						sb.append(newLine);

						int rowCount = 0;
						while (rs.next()) {
							// values
							for (int i = 1; i <= rsmd.getColumnCount(); ++i) {
								if (i > 1) sb.append(" || ");
								sb.append(rs.getString(i));
							}
							sb.append(newLine);
							rowCount++;
						}
						sb.append(rowCount + " row(s) returned.");
						return sb.toString();
					}
					else {
						return null;
					}
				}
			}), null);

		params.add(ph);
	}
}
