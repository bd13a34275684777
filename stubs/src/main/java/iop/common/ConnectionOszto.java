/*
 * Stand-in for the maker's shared iop.common library (not available here): the members this
 * project calls.
 */
package iop.common;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.sql.DataSource;

/**
 * Hands out connections of the application's DataSource, set once at start-up, and closes JDBC
 * objects quietly.
 */
public class ConnectionOszto {

    private static DataSource dataSource;

    public static void setDataSource(DataSource ds) {
        dataSource = ds;
    }

    public static Connection getConnection() {
        if (dataSource == null) {
            throw new IllegalStateException("ConnectionOszto: no DataSource set");
        }
        try {
            return dataSource.getConnection();
        } catch (SQLException e) {
            throw new IllegalStateException("ConnectionOszto: no connection", e);
        }
    }

    public static void close(ResultSet rs, Statement st, Connection conn) {
        close(rs);
        close(st);
        close(conn);
    }

    public static void close(ResultSet rs) {
        try {
            if (rs != null) rs.close();
        } catch (SQLException e) {
            // quiet
        }
    }

    public static void close(Statement st) {
        try {
            if (st != null) st.close();
        } catch (SQLException e) {
            // quiet
        }
    }

    public static void close(Connection conn) {
        try {
            if (conn != null) conn.close();
        } catch (SQLException e) {
            // quiet
        }
    }
}
