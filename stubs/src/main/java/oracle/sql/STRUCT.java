/*
 * Stand-in for the Oracle JDBC driver's object value (no Oracle driver here: PostgreSQL stands in
 * for the database, where an Oracle object type is a composite type).
 */
package oracle.sql;

import java.sql.Connection;
import java.sql.Struct;
import java.util.Map;

/**
 * A value of an object type: a standard JDBC struct. The PostgreSQL driver can't create structs,
 * so this one writes itself as a composite literal, "(a,b)", which is how the driver sends it as
 * an element of an array.
 */
public class STRUCT implements Struct {

    private final StructDescriptor descriptor;
    private final Object[] attributes;

    public STRUCT(StructDescriptor descriptor, Connection conn, Object[] attributes) {
        this.descriptor = descriptor;
        this.attributes = attributes;
    }

    public String getSQLTypeName() {
        return descriptor.getName();
    }

    public Object[] getAttributes() {
        return attributes;
    }

    public Object[] getAttributes(Map<String, Class<?>> map) {
        return attributes;
    }

    /** The composite literal: each attribute quoted, a null attribute left empty. */
    public String toString() {
        StringBuilder sb = new StringBuilder("(");
        for (int i = 0; i < attributes.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            if (attributes[i] != null) {
                sb.append('"');
                String s = attributes[i].toString();
                for (int j = 0; j < s.length(); j++) {
                    char c = s.charAt(j);
                    if (c == '"' || c == '\\') {
                        sb.append('\\');
                    }
                    sb.append(c);
                }
                sb.append('"');
            }
        }
        return sb.append(')').toString();
    }
}
