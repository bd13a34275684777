/*
 * Stand-in for the Oracle JDBC driver's object type descriptor (no Oracle driver here:
 * PostgreSQL stands in for the database, where an Oracle object type is a composite type).
 */
package oracle.sql;

import java.sql.Connection;

/**
 * A named object (composite) type of the database.
 */
public class StructDescriptor {

    private final String name;

    private StructDescriptor(String name) {
        this.name = name;
    }

    public static StructDescriptor createDescriptor(String name, Connection conn) {
        return new StructDescriptor(name);
    }

    public String getName() {
        return name;
    }
}
