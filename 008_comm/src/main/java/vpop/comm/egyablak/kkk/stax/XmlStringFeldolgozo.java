/*
 * Implements the XmlFeldolgozo storage hooks in memory for logging. storeHeader starts a
 * ByteArrayOutputStream and logs three header properties, the body is copied into that buffer, and
 * closeBodyOutput logs it decoded as UTF-8. Each attachment is copied into its own
 * ByteArrayOutputStream. baos is created in storeHeader, so that call must come before the body
 * handler and closeBodyOutput.
 */
package vpop.comm.egyablak.kkk.stax;

import java.io.ByteArrayOutputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import vpop.comm.egyablak.kkk.dao.FeldolgozContext;
import vpop.comm.egyablak.kkk.dto.AbevCsatolmanyDTO;

/**
 * A törzset és a csatolmányokat memóriába gyűjti, a törzset naplózza.
 */
public class XmlStringFeldolgozo extends XmlFeldolgozo {
	
	private static final Log log = LogFactory.getLog(XmlStringFeldolgozo.class);
	
	private ByteArrayOutputStream baos;
	private FeldolgozContext bodyContext;
	
	public XmlStringFeldolgozo() {

	}
	
	protected void storeHeader(Object msg, XmlData xmlData)
			throws Exception {
		
		this.baos = new ByteArrayOutputStream();
		log.info("storeHeader");
		// The keys carry the "Property." prefix that XmlData.addHeadProperty adds; an absent
		// property logs as null.
		log.info("OrderTag" + xmlData.getHeadParams().get("Property.OrderTag"));
		log.info("Ordinal: " + xmlData.getHeadParams().get("Property.Ordinal"));
		log.info("Resend: " + xmlData.getHeadParams().get("Property.Resend"));

	}
	
	protected InputStreamHandler createBodyStreamHandler() throws Exception {
		
		return new CopyToOutFromInStreamHandler(baos);
		
	}
	
	protected void closeBodyOutput() throws Exception {
		
		log.info("closeBodyOutput, stringWriter: '" + 
				new String(baos.toByteArray(), "UTF-8") + "'");
	}
	
	protected void storeAttachment(AbevCsatolmanyDTO csatolmany)
			throws Exception {
	
		log.info("StoreAttachment, csatolmany " + csatolmany);
		FeldolgozContext attContext = new FeldolgozContext();
		csatolmany.setAttContext(attContext);
		
		csatolmany.getAttContext().outputStream = new ByteArrayOutputStream();
	}
	
	protected InputStreamHandler createAttachmentStreamHandler(AbevCsatolmanyDTO csatolmany) 
		throws Exception {
		
		return new CopyToOutFromInStreamHandler(csatolmany.getAttContext().outputStream);
	}
	
	protected void closeAttachmentOutput(AbevCsatolmanyDTO csatolmany)
			throws Exception {
		
		log.debug("closeAttachmentOutput, csatolmany: " + csatolmany);
		// Closing a ByteArrayOutputStream has no effect, so the collected bytes can still be read
		// from the context afterwards.
		if (csatolmany.getAttContext().outputStream != null) {
			csatolmany.getAttContext().outputStream.flush();
			csatolmany.getAttContext().outputStream.close();
		}
	}
	
}
