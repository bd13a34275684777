/*
 * Stand-in for the Oracle JDBC driver's collection type descriptor (no Oracle driver here:
 * PostgreSQL stands in for the database, reached through the PostgreSQL JDBC driver).
 */
package oracle.sql;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A named collection type of the database. In PostgreSQL an Oracle collection type is a domain
 * over an array (or an array type); the descriptor finds its element type in the catalog.
 */
public class ArrayDescriptor {

    private static final String ELEMENT_TYPE_SQL =
        "SELECT e.typname FROM pg_catalog.pg_type t"
        + " JOIN pg_catalog.pg_type a ON a.oid = CASE WHEN t.typtype = 'd' THEN t.typbasetype ELSE t.oid END"
        + " JOIN pg_catalog.pg_type e ON e.oid = a.typelem"
        + " WHERE t.typname = lower(?) AND a.typcategory = 'A' AND pg_catalog.pg_type_is_visible(t.oid)";

    private final String baseName;

    private ArrayDescriptor(String baseName) {
        this.baseName = baseName;
    }

    public static ArrayDescriptor createDescriptor(String name, Connection conn) throws SQLException {
        PreparedStatement ps = conn.prepareStatement(ELEMENT_TYPE_SQL);
        try {
            ps.setString(1, name);
            ResultSet rs = ps.executeQuery();
            if (!rs.next()) {
                throw new SQLException("Unknown collection type: " + name);
            }
            return new ArrayDescriptor(rs.getString(1));
        } finally {
            ps.close();
        }
    }

    /** The element type's name. */
    public String getBaseName() {
        return baseName;
    }
}
