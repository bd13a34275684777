/*
 * Stand-in for the Oracle JDBC driver's older type-code class (no Oracle driver here: PostgreSQL
 * stands in for the database). Same codes as oracle.jdbc.OracleTypes.
 */
package oracle.jdbc.driver;

public class OracleTypes extends oracle.jdbc.OracleTypes {
}
