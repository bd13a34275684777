/*
 * Wraps data in, and unwraps it from, a single BinaryData XML element whose text is the data in
 * Base64. Extraction walks StAX events until that element appears, then feeds its text through a
 * reader-to-stream adapter into a Base64 decoder and on to the output. Creation writes the tags
 * with a Formatter and the body with a Base64 encoder, both onto the same output stream.
 */
package hu.gov.taltatia.ebt.logic;

import hu.gov.taltatia.ebt.dss.ReaderToStream;
import hu.gov.taltatia.ebt.dss.XmlEventReaderToReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Formatter;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.XMLEvent;

import org.apache.commons.codec.binary.Base64InputStream;
import org.apache.commons.codec.binary.Base64OutputStream;

import vpop.kkk.kozvetito.utils.IOUtils;

public class BinaryDataLogicImpl implements BinaryDataLogic {
	
	public static final QName BINARY_DATA = new QName("http://schemas.vam.gov.hu/VPEnvelope/1.0","BinaryData");
	@Override
	public boolean extractBinaryData(InputStream input, OutputStream output)
			throws Exception {
		boolean binaryDataFound = false;
		XMLInputFactory factory = XMLInputFactory.newInstance();
		factory.setProperty(XMLInputFactory.IS_COALESCING, Boolean.FALSE);
		// kulso entitasok feloldasa tiltva
		factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
		XMLEventReader reader = factory.createXMLEventReader(input);
		while (reader.hasNext()) {
			XMLEvent event = reader.nextEvent();
			// A second BinaryData element after the first has been copied is rejected, so the
			// output never holds two payloads run together.
			if (event.isStartElement() && BINARY_DATA.equals(event.asStartElement().getName())) {
				if (binaryDataFound) {
					throw new XMLStreamException("Duplan szerepel a binaryData!");
				}
				XmlEventReaderToReader textReader = new XmlEventReaderToReader(reader);
				ReaderToStream readerInputStream = new ReaderToStream(textReader);
				Base64InputStream b64Inp = new Base64InputStream(readerInputStream);
				IOUtils.copyStream(b64Inp,output);
				binaryDataFound = true;
			}
		}
		// False means no BinaryData element was met and nothing was written to the output.
		return binaryDataFound;
	}

	@Override
	public void createBinaryData(InputStream input, OutputStream output)
			throws UnsupportedEncodingException, IOException {
		Formatter writer = new Formatter(output,"UTF-8");
		writer.format("<%s xmlns=\"%s\">",BINARY_DATA.getLocalPart(),BINARY_DATA.getNamespaceURI());
		// The Formatter buffers its text, so it must be flushed before raw Base64 bytes go to the
		// same stream, or the start tag would land after them.
		writer.flush();
		Base64OutputStream b64Out = new Base64OutputStream(output);
		IOUtils.copyStream(input,b64Out);
		// the last group, its padding and the encoded bytes still buffered go out before the end tag
		b64Out.eof();
		b64Out.flush();
		writer.format("</%s>",BINARY_DATA.getLocalPart());
		writer.flush();
	}

}
