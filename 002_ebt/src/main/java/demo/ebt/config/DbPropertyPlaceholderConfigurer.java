/*
 * Supplies Spring placeholder values from the rows of a database query, then lets the base
 * configurer load its usual sources. loadProperties picks the connection source, runs the query
 * through readParams and puts the rows into the shared Properties first. Because the database rows
 * go in first, entries that the base class loads afterwards for the same key replace them.
 */
package demo.ebt.config;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.config.PropertyPlaceholderConfigurer;

/**
 * Config property placeholder, which loads properties from DataSource
 */
public class DbPropertyPlaceholderConfigurer extends PropertyPlaceholderConfigurer {

	private static final Log log = LogFactory.getLog(DbPropertyPlaceholderConfigurer.class);

	private String dataSourceUrl;
	private DataSource dataSource;

	private String sqlSelect;

	@Override
	protected void loadProperties(Properties props) throws IOException {
		try {
			Properties dbParams = null;
			// An injected DataSource takes precedence, and dataSourceUrl is only used as a JNDI
			// name when no DataSource is set.
			if (getDataSource() != null) {
				dbParams = readParams(getDataSource(), getSqlSelect());
			} else {
				dbParams = readParams(getDataSourceUrl(), getSqlSelect());
			}
			props.putAll(dbParams);
		} catch (Exception ex) {
			log.error("Unable to load properties from database", ex);
			// Any failure, including a null query or a failed lookup, is rethrown as an
			// IOException that carries only the message, so the stack trace appears only in the
			// log.
			throw new IOException(ex.getMessage());
		}

		super.loadProperties(props);
	}

	/**
	 * The naming context is closed after the query, whether the query succeeds or throws.
	 */
	public Properties readParams(String datasourceUrl, String sqlSelect) throws NamingException, SQLException {
		Context context = new InitialContext();
		try {
			DataSource ds = (DataSource) context.lookup(datasourceUrl);

			return readParams(ds, sqlSelect);
		} finally {
			context.close();
		}
	}

	/**
	 * Column 1 of each row is the key and column 2 is the value. A null value is stored as an
	 * empty string, a duplicate key keeps the value from the last row, and a null key makes the
	 * Properties put throw.
	 */
	public Properties readParams(DataSource ds, String sqlSelect) throws NamingException, SQLException {
		Connection conn = null;
		Statement st = null;
		ResultSet rs = null;
		Properties props = new Properties();
		Properties propslog = new Properties();
		String newLine = System.getProperty("line.separator");
		try {
			conn = ds.getConnection();
			st = conn.createStatement();
			rs = st.executeQuery(sqlSelect);
			while (rs.next()) {
				String key = rs.getString(1);
				String value = rs.getString(2);
				if (value == null) {
					value = "";
				}
				props.put(key, value);
				propslog.put(key, value);
			}

			if (log.isInfoEnabled()) {
				log.info("Parameters fetched from database: " + newLine + propslog.toString());
			}
			return props;
		} finally {
			// Resources are closed in reverse order of opening, and a failed close is only logged
			// so that it cannot replace the query result or exception.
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
	}

	public void setSqlSelect(String sqlSelect) {
		this.sqlSelect = sqlSelect;
	}

	public String getSqlSelect() {
		return sqlSelect;
	}

	public void setDataSourceUrl(String dataSourceUrl) {
		this.dataSourceUrl = dataSourceUrl;
	}

	public String getDataSourceUrl() {
		return dataSourceUrl;
	}

	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	public DataSource getDataSource() {
		return dataSource;
	}

}
