/*
 * Stand-in for the Oracle JDBC driver's LOB value (no Oracle driver here: PostgreSQL stands in for
 * the database, where binary columns are bytea and come back from the driver as bytes, and a LOB
 * that is written into after a call is a large object).
 */
package oracle.sql;

import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.SQLException;

import javax.sql.rowset.serial.SerialBlob;

/**
 * A LOB: either read out of the database into memory (a temporary LOB in Oracle's terms), or a
 * PostgreSQL large object, read and written in place within the transaction.
 */
public class BLOB implements Blob {

    private final Blob blob;
    private final boolean temporary;

    public BLOB(byte[] bytes) throws SQLException {
        this.blob = new SerialBlob(bytes);
        this.temporary = true;
    }

    /** A LOB stored in the database, such as a large object of the PostgreSQL driver. */
    public BLOB(Blob stored) {
        this.blob = stored;
        this.temporary = false;
    }

    public boolean isTemporary() {
        return temporary;
    }

    public void freeTemporary() throws SQLException {
        free();
    }

    public long length() throws SQLException {
        return blob.length();
    }

    public byte[] getBytes(long pos, int length) throws SQLException {
        return blob.getBytes(pos, length);
    }

    public InputStream getBinaryStream() throws SQLException {
        return blob.getBinaryStream();
    }

    public InputStream getBinaryStream(long pos, long length) throws SQLException {
        return blob.getBinaryStream(pos, length);
    }

    public long position(byte[] pattern, long start) throws SQLException {
        return blob.position(pattern, start);
    }

    public long position(Blob pattern, long start) throws SQLException {
        return blob.position(pattern, start);
    }

    public int setBytes(long pos, byte[] bytes) throws SQLException {
        return blob.setBytes(pos, bytes);
    }

    public int setBytes(long pos, byte[] bytes, int offset, int len) throws SQLException {
        return blob.setBytes(pos, bytes, offset, len);
    }

    public OutputStream setBinaryStream(long pos) throws SQLException {
        return blob.setBinaryStream(pos);
    }

    public void truncate(long len) throws SQLException {
        blob.truncate(len);
    }

    public void free() throws SQLException {
        blob.free();
    }
}
