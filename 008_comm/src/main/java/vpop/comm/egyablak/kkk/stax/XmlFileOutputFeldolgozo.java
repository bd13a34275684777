/*
 * Implements the XmlFeldolgozo storage hooks with files. storeHeader opens prefix+"main.xml", the
 * body handler copies into that stream and closeBodyOutput flushes and closes it. Each attachment
 * gets its own file, which is opened in storeAttachment, filled by its handler and closed in
 * closeAttachmentOutput. fos is shared by the body methods, so storeHeader must run before
 * createBodyStreamHandler and closeBodyOutput.
 */
package vpop.comm.egyablak.kkk.stax;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import vpop.comm.egyablak.kkk.dao.FeldolgozContext;
import vpop.comm.egyablak.kkk.dto.AbevCsatolmanyDTO;

/**
 * A törzset a <prefix>main.xml fájlba írja, a csatolmányokat
 * <prefix>_csat<id>.bin néven menti.
 */
public class XmlFileOutputFeldolgozo extends XmlFeldolgozo {
	
	private static final Log log = LogFactory.getLog(XmlFileOutputFeldolgozo.class);
	
	
	private FeldolgozContext bodyContext;
	private String prefix;
	private FileOutputStream fos;
	
	public XmlFileOutputFeldolgozo(String prefix) {
		this.prefix = prefix;
	}
	
	protected void storeHeader(Object msg, XmlData xmlData)
			throws Exception {
		
		this.fos = new FileOutputStream(prefix + "main.xml" );
		log.info("storeHeader, output: " + fos.toString());

	}
	
	protected InputStreamHandler createBodyStreamHandler() throws Exception {
		
		return new CopyToOutFromInStreamHandler(fos);
		
	}
	
	protected void closeBodyOutput() throws Exception {
		
		log.info("closeBodyOutput, output: " + fos.toString());
		fos.flush();
		fos.close();
	}
	
	protected void storeAttachment(AbevCsatolmanyDTO csatolmany)
			throws Exception {
	
		FeldolgozContext attContext = new FeldolgozContext();
		csatolmany.setAttContext(attContext);
		
		// The file is opened here, so it is created or truncated before any content arrives; if
		// attachmentFile throws first, outputStream stays null.
		csatolmany.getAttContext().outputStream = 
			new FileOutputStream(attachmentFile(csatolmany.getId()));
		log.info("StoreAttachment, csatolmany " + csatolmany);
	}
	
	/**
	 * Rejects ids that would put the file outside the directory of prefix. With prefix
	 * "/tmp/out/msg", id "7" gives /tmp/out/msg_csat7.bin and passes. Id "x/y" gives the parent
	 * /tmp/out/msg_csatx, so it throws IOException.
	 */
	private File attachmentFile(String id) throws IOException {
		File base = new File(prefix + "_csat").getAbsoluteFile().getParentFile();
		File file = new File(prefix + "_csat" + id + ".bin");
		File parent = file.getCanonicalFile().getParentFile();
		if (base == null || parent == null || !parent.equals(base.getCanonicalFile())) {
			throw new IOException("Érvénytelen csatolmány azonosító: " + id);
		}
		return file;
	}
	
	protected InputStreamHandler createAttachmentStreamHandler(AbevCsatolmanyDTO csatolmany) 
		throws Exception {
		
		return new CopyToOutFromInStreamHandler(csatolmany.getAttContext().outputStream);
	}
	
	protected void closeAttachmentOutput(AbevCsatolmanyDTO csatolmany)
			throws Exception {
		
		log.debug("closeAttachmentOutput, csatolmany: " + csatolmany);
		if (csatolmany.getAttContext().outputStream != null) {
			csatolmany.getAttContext().outputStream.flush();
			csatolmany.getAttContext().outputStream.close();
		}
	}
	
}
