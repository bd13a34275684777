/*
 * Runs a caller-supplied query against a data source looked up by JNDI name and returns the rows
 * as Properties, taking column 1 as key and column 2 as value. A second Properties copy, with the
 * values of keys in the protected set replaced by asterisks, is built only for the info log.
 * Result set, statement and connection are closed in finally, each in its own try, so one failed
 * close does not skip the others.
 */
package vpop.util.dao;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import java.util.Set;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DBParamsLoader {

	private static final Log log = LogFactory.getLog(DBParamsLoader.class);
	private Set protectedProperties;
	
	public DBParamsLoader(Set protectedProperties) {
		this.protectedProperties = protectedProperties;
	}
	
	public Properties readParams(String datasource, String sqlSelect) throws NamingException, SQLException {
		
		Connection conn = null;
		Statement st = null;
		ResultSet rs = null;
		
		Properties props = new Properties();
		Properties propslog = new Properties();
		String newLine = System.getProperty("line.separator");
		
		try {
			Context context = new InitialContext();
			DataSource ds = (DataSource)context.lookup(datasource);
			
			conn = ds.getConnection();
			st = conn.createStatement();
			rs = st.executeQuery(sqlSelect);
			
			while (rs.next()) {
				String key = rs.getString(1);
				String value = rs.getString(2);
				// Properties is a Hashtable, so a null key or value in a row throws
				// NullPointerException. A repeated key keeps the value from the later row.
				props.put(key, value);
				// When the protected set is null, nothing is copied into the log copy, so the
				// logged listing is empty.
				if ((key != null) && (protectedProperties != null)) {
					if (protectedProperties.contains(key)) {
						propslog.put(key, "********");
					} else {
						propslog.put(key, value);
					}
				}
			}
			if (log.isInfoEnabled()) {
	       		log.info("Parameters fetched from database: "+newLine+propslog.toString());
	       	}
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception ex) {
					log.error("Error while closing resultSet", ex);
				}
			}
			if (st != null) {
				try {
					st.close();
				} catch (Exception ex) {
					log.error("Error while closing statement", ex);
				}
			}
			if (conn != null) {
				try {
					conn.close();
				} catch (Exception ex) {
					log.error("Error while closing connection", ex);
				}
			}
		}
		return props;
	}
	
	
}
