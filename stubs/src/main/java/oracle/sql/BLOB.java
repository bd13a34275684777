/*
 * Stand-in for the Oracle JDBC driver's LOB value (no Oracle driver here: PostgreSQL stands in for
 * the database, where binary columns are bytea and come back from the driver as bytes).
 */
package oracle.sql;

import java.sql.SQLException;

import javax.sql.rowset.serial.SerialBlob;

/**
 * A LOB read out of the database into memory: a temporary LOB in Oracle's terms.
 */
public class BLOB extends SerialBlob {

    private static final long serialVersionUID = 1L;

    public BLOB(byte[] bytes) throws SQLException {
        super(bytes);
    }

    public boolean isTemporary() {
        return true;
    }

    public void freeTemporary() throws SQLException {
        free();
    }
}
