/*
 * Stand-in for the Oracle JDBC driver's type codes (no Oracle driver here: PostgreSQL stands in
 * for the database, reached through the PostgreSQL JDBC driver).
 */
package oracle.jdbc;

import java.sql.Types;

/**
 * The SQL type codes the DAOs use, as the PostgreSQL driver understands them.
 */
public class OracleTypes {

    /** A cursor out-parameter; the PostgreSQL driver returns a refcursor as a ResultSet (inside a transaction). */
    public static final int CURSOR = Types.REF_CURSOR;
    public static final int CLOB = Types.CLOB;
    public static final int DECIMAL = Types.DECIMAL;
    public static final int INTEGER = Types.INTEGER;
    public static final int VARCHAR = Types.VARCHAR;
}
