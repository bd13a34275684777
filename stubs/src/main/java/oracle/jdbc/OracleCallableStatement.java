/*
 * Stand-in for the Oracle JDBC driver's callable statement (no Oracle driver here: PostgreSQL
 * stands in for the database, reached through the PostgreSQL JDBC driver).
 */
package oracle.jdbc;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A callable statement that hands back a cursor out-parameter as a ResultSet.
 */
public interface OracleCallableStatement extends CallableStatement {

    /** The cursor out-parameter registered as OracleTypes.CURSOR (OracleDataSource's statements answer it). */
    ResultSet getCursor(int parameterIndex) throws SQLException;
}
