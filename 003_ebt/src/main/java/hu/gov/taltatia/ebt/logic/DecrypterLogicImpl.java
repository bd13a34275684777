/*
 * Finds the one CipherValue element in an EncryptedData XML document, Base64-decodes its text as a
 * stream, decrypts it with a Decrypter made by the injected factory and copies the plaintext to
 * the output. The StAX reader is shared: the text adapter consumes events from it, and the outer
 * loop then carries on with the same reader to catch a second CipherValue.
 */
package hu.gov.taltatia.ebt.logic;

import hu.gov.taltatia.ebt.dss.ReaderToStream;
import hu.gov.taltatia.ebt.dss.XmlEventReaderToReader;
import hu.gov.taltatia.ebt.logic.decrypt.Decrypter;
import hu.gov.taltatia.ebt.logic.decrypt.DecrypterFactory;

import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.XMLEvent;

import org.apache.commons.codec.binary.Base64InputStream;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import vpop.kkk.kozvetito.utils.IOUtils;
import vpop.xml.crypto.NoEncryptedDataException;

public class DecrypterLogicImpl implements DecrypterLogic,CipherXmlConstants {
	private static final Log log = LogFactory.getLog(DecrypterLogicImpl.class);

	/**
	 * Must be set before decryptDocument is called; a new Decrypter is made for each CipherValue
	 * found.
	 */
	private DecrypterFactory decrypterFactory;



	@Override
	public void decryptDocument(InputStream input, OutputStream output) throws Exception {
		boolean cipherValueFound = false;
		XMLInputFactory factory = XMLInputFactory.newInstance();
		factory.setProperty(XMLInputFactory.IS_COALESCING, Boolean.FALSE);
		// kulso entitasok feloldasa tiltva
		factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
		XMLEventReader reader = factory.createXMLEventReader(input);
		QName cipherValueElement = new QName(ENC_NAMESPACE,CIPHERVALUE);
		while (reader.hasNext()) {
			XMLEvent event = reader.nextEvent();
			// Matching is by namespace URI and local name, so any prefix may be used.
			if (event.isStartElement() && cipherValueElement.equals(event.asStartElement().getName())) {
				if (cipherValueFound) {
					throw new XMLStreamException("Duplan szerepel a titkositott tartalom!");
				}
				XmlEventReaderToReader textReader = new XmlEventReaderToReader(reader);
				ReaderToStream readerInputStream = new ReaderToStream(textReader);
				Base64InputStream b64Inp = new Base64InputStream(readerInputStream);
				Decrypter decrypter = getDecrypterFactory().createDecrypter();
				InputStream decrypterStream = decrypter.decryptStream(b64Inp);
				IOUtils.copyStream(decrypterStream,output);
				decrypterStream.close();
				cipherValueFound = true;
			}
		}
		// A document without any CipherValue fails, and nothing has been written to the output.
		if (!cipherValueFound) {
			throw new NoEncryptedDataException("Hianyzik a titkositott tartalom!");
		}
	}

	public void setDecrypterFactory(DecrypterFactory decrypterFactory) {
		this.decrypterFactory = decrypterFactory;
	}

	public DecrypterFactory getDecrypterFactory() {
		return decrypterFactory;
	}
}
