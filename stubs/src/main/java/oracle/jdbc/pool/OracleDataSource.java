/*
 * Stand-in for the Oracle JDBC driver's data source (no Oracle driver here: PostgreSQL stands in
 * for the database, reached through the PostgreSQL JDBC driver). Its URL is a PostgreSQL one.
 */
package oracle.jdbc.pool;

import java.io.PrintWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Types;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;

import javax.sql.DataSource;
import javax.sql.rowset.serial.SerialClob;

import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleTypes;
import oracle.sql.BLOB;

import org.postgresql.core.BaseConnection;
import org.postgresql.jdbc.PgBlob;

/**
 * Hands out PostgreSQL connections that take the Oracle client calls of the DAOs: their callable
 * statements are OracleCallableStatements; a cursor out-parameter (OracleTypes.CURSOR) comes back
 * as a ResultSet, fetched before an auto-commit ends the cursor; a BLOB out-parameter, a large
 * object in the database, comes back as a BLOB that can be written into within the transaction;
 * a CLOB out-parameter as a Clob; a null BLOB or CLOB is sent as bytea or text. In the cursors,
 * bytea columns read as BLOBs and text columns as Clobs. The connection's metadata names the
 * wrapped connection.
 */
public class OracleDataSource implements DataSource {

    private String url;
    private String user;
    private String password;
    private PrintWriter logWriter;
    private int loginTimeout;

    public void setURL(String url) {
        this.url = url;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Connection getConnection() throws SQLException {
        return getConnection(user, password);
    }

    public Connection getConnection(String user, String password) throws SQLException {
        Properties props = new Properties();
        if (user != null) {
            props.setProperty("user", user);
        }
        if (password != null) {
            props.setProperty("password", password);
        }
        Connection pg = DriverManager.getConnection(url, props);
        return (Connection) wrap(new Wrapper(pg, pg.unwrap(BaseConnection.class), null), Connection.class);
    }

    public PrintWriter getLogWriter() {
        return logWriter;
    }

    public void setLogWriter(PrintWriter out) {
        this.logWriter = out;
    }

    public void setLoginTimeout(int seconds) {
        this.loginTimeout = seconds;
    }

    public int getLoginTimeout() {
        return loginTimeout;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface.isInstance(this)) {
            return iface.cast(this);
        }
        throw new SQLException("Not a wrapper of " + iface.getName());
    }

    public boolean isWrapperFor(Class<?> iface) {
        return iface.isInstance(this);
    }

    private static Object wrap(Wrapper wrapper, Class<?> iface) {
        Object proxy = Proxy.newProxyInstance(OracleDataSource.class.getClassLoader(), new Class<?>[] { iface }, wrapper);
        if (wrapper.connection == null) {
            wrapper.connection = (Connection) proxy;
        }
        return proxy;
    }

    /** One wrapped JDBC object: the connection, its metadata, a callable statement or a cursor. */
    private static final class Wrapper implements InvocationHandler {

        private final Object target;
        private final BaseConnection pg;
        private Connection connection;
        /** Callable statements: the Oracle type each out-parameter was registered with. */
        private final Map<Integer, Integer> outTypes = new HashMap<Integer, Integer>();

        Wrapper(Object target, BaseConnection pg, Connection connection) {
            this.target = target;
            this.pg = pg;
            this.connection = connection;
        }

        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            String name = method.getName();
            if (name.equals("equals") && args != null && args.length == 1) {
                return proxy == args[0];
            }
            if (name.equals("hashCode") && args == null) {
                return System.identityHashCode(proxy);
            }
            if (target instanceof Connection && name.equals("prepareCall")) {
                return wrap(new Wrapper(call(method, args), pg, connection), OracleCallableStatement.class);
            }
            if (target instanceof Connection && name.equals("getMetaData")) {
                return wrap(new Wrapper(call(method, args), pg, connection), DatabaseMetaData.class);
            }
            if ((target instanceof DatabaseMetaData || target instanceof CallableStatement) && name.equals("getConnection")) {
                return connection;
            }
            if (target instanceof CallableStatement) {
                return invokeCall(method, args, name);
            }
            if (target instanceof ResultSet && (name.equals("getBlob") || name.equals("getClob"))) {
                ResultSet rs = (ResultSet) target;
                int column = args[0] instanceof String ? rs.findColumn((String) args[0]) : (Integer) args[0];
                int type = rs.getMetaData().getColumnType(column);
                if (name.equals("getBlob") && type == Types.BINARY) {
                    byte[] bytes = rs.getBytes(column);
                    return bytes == null ? null : new BLOB(bytes);
                }
                if (name.equals("getClob") && type == Types.VARCHAR) {
                    String text = rs.getString(column);
                    return text == null ? null : new SerialClob(text.toCharArray());
                }
            }
            return call(method, args);
        }

        private Object invokeCall(Method method, Object[] args, String name) throws Throwable {
            CallableStatement cs = (CallableStatement) target;
            if (name.equals("registerOutParameter") && args[0] instanceof Integer && args[1] instanceof Integer) {
                int type = (Integer) args[1];
                outTypes.put((Integer) args[0], type);
                args = args.clone();
                args[1] = type == Types.BLOB ? Types.BIGINT : type == Types.CLOB ? Types.VARCHAR : type;
            }
            if (name.equals("setNull") && args[1] instanceof Integer) {
                int type = (Integer) args[1];
                args = args.clone();
                args[1] = type == Types.BLOB ? Types.BINARY : type == Types.CLOB ? Types.VARCHAR : type;
            }
            if ((name.equals("getObject") || name.equals("getCursor")) && args.length == 1 && args[0] instanceof Integer
                    && outTypes.containsKey(args[0])) {
                int type = outTypes.get(args[0]);
                Object value = cs.getObject((Integer) args[0]);
                if (value == null) {
                    return null;
                }
                if (type == OracleTypes.CURSOR) {
                    return wrap(new Wrapper(value, pg, connection), ResultSet.class);
                }
                if (type == Types.BLOB) {
                    return new BLOB(new PgBlob(pg, ((Number) value).longValue()));
                }
                if (type == Types.CLOB) {
                    return new SerialClob(value.toString().toCharArray());
                }
                return value;
            }
            if (name.startsWith("execute") && outTypes.containsValue(OracleTypes.CURSOR) && pg.getAutoCommit()) {
                // A cursor lives until the end of its transaction: the call and the fetch of its
                // rows run in one transaction, as Oracle's cursors outlive an auto-commit.
                pg.setAutoCommit(false);
                try {
                    Object result = call(method, args);
                    pg.commit();
                    return result;
                } catch (Throwable t) {
                    pg.rollback();
                    throw t;
                } finally {
                    pg.setAutoCommit(true);
                }
            }
            return call(method, args);
        }

        private Object call(Method method, Object[] args) throws Throwable {
            try {
                return method.invoke(target, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        }
    }
}
