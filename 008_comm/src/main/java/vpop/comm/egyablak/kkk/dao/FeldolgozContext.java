package vpop.comm.egyablak.kkk.dao;

import java.io.OutputStream;
import java.sql.Blob;
import java.sql.Connection;

/**
 * Az adatbázis műveletek környezete.
 */
public class FeldolgozContext {

	/** az adatbázis kapcsolat */
	public Connection conn = null;
	
	/**
	 * Attachment contexts receive the message context's id before their insert.
	 */
	public long id;
	public Blob blob = null;
	public OutputStream outputStream;
	
}
