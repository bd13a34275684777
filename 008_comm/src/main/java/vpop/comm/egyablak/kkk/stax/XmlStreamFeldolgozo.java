/*
 * Implements the XmlFeldolgozo storage hooks against a database through MsgDAO: the header becomes
 * a message row whose Blob receives the body, and each attachment gets its own row and Blob.
 * storeHeader fills bodyContext, which the body handler, closeBodyOutput and storeAttachment all
 * read, so it must run first. Every stream is opened with setBinaryStream(1L), writing from the
 * Blob's first byte. Once a stream is closed, its context is handed to msgDAO.closeContext.
 */
package vpop.comm.egyablak.kkk.stax;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import vpop.comm.egyablak.kkk.dao.FeldolgozContext;
import vpop.comm.egyablak.kkk.dao.MsgDAO;
import vpop.comm.egyablak.kkk.dto.AbevCsatolmanyDTO;
import vpop.comm.egyablak.kkk.dto.BusTransferDTO;

/**
 * Az üzenetek feldolgozására szolgál. Az üzenet fejlécét, törzsét és
 * csatolmányait az adatbázisba menti.
 */
public class XmlStreamFeldolgozo extends XmlFeldolgozo {
		
	private static final Log log = LogFactory.getLog(XmlStreamFeldolgozo.class);
	
	private DataSource ds;
	
	private MsgDAO msgDAO;
	
	private FeldolgozContext bodyContext;
	
	public XmlStreamFeldolgozo(DataSource ds, MsgDAO msgDAO) {
		this.ds = ds;
		this.msgDAO = msgDAO;
	}
	
	protected void storeHeader(Object msg, XmlData xmlData)
			throws Exception {
		
		bodyContext = new FeldolgozContext();
		// insertMsg must leave a Blob in bodyContext.blob, because the next line opens the write
		// stream on it.
		msgDAO.insertMsg(ds, (BusTransferDTO)msg, xmlData, bodyContext);
		bodyContext.outputStream = bodyContext.blob.setBinaryStream(1L);
		log.debug("storeHeader, outputStream: " + bodyContext.outputStream);
	}
	
	protected InputStreamHandler createBodyStreamHandler() throws Exception {
		
		return new CopyToOutFromInStreamHandler(bodyContext.outputStream);
		
	}
	
	protected void closeBodyOutput() throws Exception {
		
		log.debug("closeBodyOutput, outputStream: " + bodyContext.outputStream);
		// The stream is flushed and closed before the context goes to msgDAO.closeContext, so all
		// body bytes are written first; the context is closed even when that fails.
		try {
			if (bodyContext.outputStream != null) {
				bodyContext.outputStream.flush();
				bodyContext.outputStream.close();
			}
		} finally {
			if (bodyContext != null) {
				msgDAO.closeContext(bodyContext);
			}
		}
	}
	
	protected void storeAttachment(AbevCsatolmanyDTO csatolmany)
			throws Exception {
	
		FeldolgozContext attContext = new FeldolgozContext();
		// Copying the id means insertCsatolmany receives the id of the message stored by
		// storeHeader.
		attContext.id = bodyContext.id;
		csatolmany.setAttContext(attContext);
		
		msgDAO.insertCsatolmany(ds, csatolmany, csatolmany.getAttContext());
		csatolmany.getAttContext().outputStream = csatolmany.getAttContext().blob.setBinaryStream(1L);
	}
	
	protected InputStreamHandler createAttachmentStreamHandler(AbevCsatolmanyDTO csatolmany) 
		throws Exception {
		
		return new CopyToOutFromInStreamHandler(csatolmany.getAttContext().outputStream);
	}
	
	protected void closeAttachmentOutput(AbevCsatolmanyDTO csatolmany)
			throws Exception {
		
		log.debug("closeAttachmentOutput, csatolmany: " + csatolmany);
		// As with the body, the stream is closed before closeContext, and closeContext still runs
		// if flush or close throws.
		try {
			if (csatolmany.getAttContext().outputStream != null) {
				csatolmany.getAttContext().outputStream.flush();
				csatolmany.getAttContext().outputStream.close();
			}
		} finally {
			if (csatolmany.getAttContext() != null) {
				msgDAO.closeContext(csatolmany.getAttContext());
			}
		}
	}
	
}
