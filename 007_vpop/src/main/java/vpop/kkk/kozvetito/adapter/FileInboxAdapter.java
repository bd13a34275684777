/*
 * Turns the XML files of a folder into stored messages with started workflows, one batch per call.
 * doTransferBatch lists the regular .xml files and sorts them. For each file it runs storeMessage
 * inside the injected TransactionTemplate. storeMessage reads the bytes, stores an UzenetDTO for
 * the first channel and the XML under that message's id, and starts the workflow typed by
 * getMessageType. A file is deleted only after its transaction returns, and only then is its name
 * added to the returned list.
 */
package vpop.kkk.kozvetito.adapter;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;
import org.springframework.transaction.support.TransactionTemplate;

import vpop.kkk.kozvetito.dto.UzenetDTO;
import vpop.kkk.kozvetito.dto.UzenetXmlDTO;
import vpop.kkk.kozvetito.logic.UzenetLogic;
import vpop.kkk.kozvetito.utils.UUIDUtils;
import vpop.kkk.kozvetito.xml.QNameFormatter;

/**
 * Example inbound adapter: takes the XML files of a folder (INPUT_DIR) as messages of its first
 * channel and starts their workflows. The message type is the root element of the file
 * (namespace#name); each file is stored and queued in one transaction, then deleted; at most
 * maxBatchSize files a batch, in name order.
 */
public class FileInboxAdapter extends ChannelDependentAbstractAdapter {

	private String inputDir;
	private UzenetLogic uzenetLogic;
	private TransactionTemplate transactionTemplate;
	private QNameFormatter qNameFormatter = new QNameFormatter();

	protected List doTransferBatch() {
		File[] files = new File(inputDir).listFiles(new FileFilter() {
			public boolean accept(File file) {
				return file.isFile() && file.getName().endsWith(".xml");
			}
		});
		List<String> transferred = new ArrayList<String>();
		// listFiles gives null when the folder is missing or cannot be read; the batch is then
		// empty instead of failing.
		if (files == null) {
			return transferred;
		}
		// Files sort by path name, so within one folder a.xml is handled before b.xml.
		Arrays.sort(files);
		for (final File file : files) {
			// The limit is checked before each file: with maxBatchSize 2 and five files, only the
			// first two are taken and the rest wait for later batches; with 0 nothing is taken.
			if (transferred.size() == getMaxBatchSize()) {
				break;
			}
			transactionTemplate.execute(new TransactionCallbackWithoutResult() {
				protected void doInTransactionWithoutResult(TransactionStatus status) {
					storeMessage(file);
				}
			});
			// Deletion follows the commit; if it fails, the batch stops with an exception while
			// files handled earlier in it stay deleted.
			if (!file.delete()) {
				throw new IllegalStateException("Unable to delete " + file);
			}
			transferred.add(file.getName());
		}
		return transferred;
	}

	protected void storeMessage(File file) {
		try {
			byte[] xml = Files.readAllBytes(file.toPath());
			// One timestamp serves as both the send time and the workflow's start time.
			long now = System.currentTimeMillis();
			int csatornaAzon = getCsatornaAzonok()[0];

			UzenetDTO uzenet = new UzenetDTO();
			// The XML row and the workflow below use whatever id the DTO holds after updateUzenet.
			uzenet.setId(-1);
			uzenet.setCsatornaAzon(csatornaAzon);
			uzenet.setGuid(UUIDUtils.newUUID());
			uzenet.setBekuldesTS(now);
			uzenet.setTranszferIrany(getAdapterDTO().getTranszferIrany());
			uzenet.setKuldo(getTechnev());
			getUzenetLogic().updateUzenet(uzenet);

			UzenetXmlDTO uzenetXml = new UzenetXmlDTO();
			uzenetXml.setUzenetId(uzenet.getId());
			uzenetXml.setXml(xml);
			uzenetXml.setContentType("text/xml");
			getUzenetLogic().updateUzenetXml(uzenetXml);

			getUzenetLogic().initializeWorkflow(csatornaAzon, getTechnev(), 0, getMessageType(xml), 0,
					uzenet.getId(), now);
		} catch (IOException ex) {
			// Both failures become runtime exceptions, so the surrounding transaction rolls back
			// and the file is not deleted.
			throw new IllegalStateException("Unable to transfer " + file, ex);
		} catch (XMLStreamException ex) {
			throw new IllegalStateException("Not an XML message: " + file, ex);
		}
	}

	protected String getMessageType(byte[] xml) throws XMLStreamException {
		XMLInputFactory factory = XMLInputFactory.newInstance();
		// With external entities off, a DOCTYPE in the file cannot pull other files or URLs into
		// the parse.
		factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
		XMLStreamReader reader = factory.createXMLStreamReader(new ByteArrayInputStream(xml));
		try {
			// Only the root element is read, not the whole file; its qualified name becomes the
			// message type.
			reader.nextTag();
			QName root = reader.getName();
			return qNameFormatter.formatQName(root);
		} finally {
			reader.close();
		}
	}

	public void setInputDir(String inputDir) {
		this.inputDir = inputDir;
	}

	public String getInputDir() {
		return inputDir;
	}

	public void setUzenetLogic(UzenetLogic uzenetLogic) {
		this.uzenetLogic = uzenetLogic;
	}

	public UzenetLogic getUzenetLogic() {
		return uzenetLogic;
	}

	public void setTransactionTemplate(TransactionTemplate transactionTemplate) {
		this.transactionTemplate = transactionTemplate;
	}
}
