/*
 * Stand-in for the Oracle JDBC driver's collection value (no Oracle driver here: PostgreSQL
 * stands in for the database, reached through the PostgreSQL JDBC driver).
 */
package oracle.sql;

import java.sql.Array;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

/**
 * A collection value, built as a standard JDBC array of the descriptor's element type through
 * the connection; binding it sends that array.
 */
public class ARRAY implements Array {

    private final Array array;

    /** elements: an Object array or an array of primitives. */
    public ARRAY(ArrayDescriptor descriptor, Connection conn, Object elements) throws SQLException {
        Object[] objects;
        if (elements instanceof Object[]) {
            objects = (Object[]) elements;
        } else {
            objects = new Object[java.lang.reflect.Array.getLength(elements)];
            for (int i = 0; i < objects.length; i++) {
                objects[i] = java.lang.reflect.Array.get(elements, i);
            }
        }
        this.array = conn.createArrayOf(descriptor.getBaseName(), objects);
    }

    public String getBaseTypeName() throws SQLException {
        return array.getBaseTypeName();
    }

    public int getBaseType() throws SQLException {
        return array.getBaseType();
    }

    public Object getArray() throws SQLException {
        return array.getArray();
    }

    public Object getArray(Map<String, Class<?>> map) throws SQLException {
        return array.getArray(map);
    }

    public Object getArray(long index, int count) throws SQLException {
        return array.getArray(index, count);
    }

    public Object getArray(long index, int count, Map<String, Class<?>> map) throws SQLException {
        return array.getArray(index, count, map);
    }

    public ResultSet getResultSet() throws SQLException {
        return array.getResultSet();
    }

    public ResultSet getResultSet(Map<String, Class<?>> map) throws SQLException {
        return array.getResultSet(map);
    }

    public ResultSet getResultSet(long index, int count) throws SQLException {
        return array.getResultSet(index, count);
    }

    public ResultSet getResultSet(long index, int count, Map<String, Class<?>> map) throws SQLException {
        return array.getResultSet(index, count, map);
    }

    public void free() throws SQLException {
        array.free();
    }

    /** The array literal, which the PostgreSQL driver sends when the value is bound. */
    public String toString() {
        return array.toString();
    }
}
