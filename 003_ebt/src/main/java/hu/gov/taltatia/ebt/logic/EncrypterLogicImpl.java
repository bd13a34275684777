/*
 * Encrypts a stream for a set of recipient certificates and writes it as an EncryptedData XML
 * document whose CipherValue holds the Base64 of the encrypter's output. The KeyInfo part is
 * written with a StAX event writer, one X509Data per certificate chain. The cipher text is then
 * written as raw bytes straight to the same output, so the code flushes the writer chain before
 * the raw part and writes the closing tags afterwards. The factory supplies both the locally held
 * certificates and the Encrypter.
 */
package hu.gov.taltatia.ebt.logic;

import hu.gov.taltatia.ebt.logic.decrypt.Encrypter;
import hu.gov.taltatia.ebt.logic.decrypt.EncrypterFactory;
import hu.gov.taltatia.ebt.logic.decrypt.EncryptionAlgorithm;

import java.io.BufferedWriter;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.xml.stream.XMLEventFactory;
import javax.xml.stream.XMLEventWriter;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.Base64OutputStream;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import vpop.kkk.kozvetito.utils.IOUtils;

public class EncrypterLogicImpl implements EncrypterLogic,CipherXmlConstants {

	private static final Log log = LogFactory.getLog(EncrypterLogicImpl.class);

	private EncrypterFactory encrypterFactory;
	/**
	 * A null encoding falls back to the platform default for the writer and leaves the encoding
	 * out of the XML declaration.
	 */
	private String xmlOutEncoding = "UTF-8";
	private EncryptionAlgorithm encryptionAlgorithm = EncryptionAlgorithm.AES128_CBC;

	@Override
	public void encryptDocument(final InputStream input, OutputStream output, List<Collection<X509Certificate>>certList) throws Exception {	

		Collection<X509Certificate> mycertList = getEncrypterFactory().getEncrypterCertificates();
		for (X509Certificate cert:mycertList) {
			// Only certificates with keyEncipherment (bit 2) or dataEncipherment (bit 3) key usage
			// are kept; one without a key usage extension is not restricted.
			if (cert.getKeyUsage() != null && !(cert.getKeyUsage()[2] || cert.getKeyUsage()[3])) {
				continue;
			}
			// The factory's own certificates are appended to the caller's list as one-element
			// chains, so the list must be modifiable and these entries get no issuer-serial part.
			certList.add(Arrays.asList(cert));
		}
		XMLOutputFactory outFactory = XMLOutputFactory.newInstance();
		XMLEventFactory eventFactory = XMLEventFactory.newInstance();
		// Collects the first certificate of each chain; these are the recipients handed to the
		// encrypter.
		ArrayList<X509Certificate>certs = new ArrayList<X509Certificate>();

		Writer writer = null;
		if (getXmlOutEncoding() != null) {
			writer = new BufferedWriter(new OutputStreamWriter(output, getXmlOutEncoding()));
		} else {
			writer = new BufferedWriter(new OutputStreamWriter(output));
		}
		XMLEventWriter ew = outFactory.createXMLEventWriter(writer);
		if (getXmlOutEncoding() != null) {
			ew.add(eventFactory.createStartDocument(getXmlOutEncoding()));
		} else {
			ew.add(eventFactory.createStartDocument());
		}
		ew.add(eventFactory.createStartElement(ENC_PREFIX, ENC_NAMESPACE, ENC_DATA));

		ew.add(eventFactory.createNamespace(ENC_PREFIX, ENC_NAMESPACE));
		ew.add(eventFactory.createStartElement(ENC_PREFIX, ENC_NAMESPACE, KEYINFO));
		for (Collection<X509Certificate>certCh:certList) {
			// Each chain must be non-empty. Element 0 is the recipient, whose serial number is named,
			// and element 1, when present, supplies the issuer name.
			X509Certificate[] certChain = certCh.toArray(new X509Certificate[0]);
			certs.add(certChain[0]);
			ew.add(eventFactory.createStartElement(ENC_PREFIX, ENC_NAMESPACE, X509DATA));
			// With only one certificate in the chain there is no issuer certificate to name, so
			// X509IssuerSerial is left out.
			if (certChain.length > 1) {
				ew.add(eventFactory.createStartElement(ENC_PREFIX, ENC_NAMESPACE, X509ISSUERSERIAL));
				addElement(ew, eventFactory, ENC_PREFIX, ENC_NAMESPACE, X509ISSUERNAME, certChain[1].getSubjectX500Principal().getName());
				addElement(ew, eventFactory, ENC_PREFIX, ENC_NAMESPACE, X509SERIALNUMBER, certChain[0].getSerialNumber().toString());
				ew.add(eventFactory.createEndElement(ENC_PREFIX, ENC_NAMESPACE, X509ISSUERSERIAL));
			}
			addElement(ew, eventFactory, ENC_PREFIX, ENC_NAMESPACE, X509SKI, "SKI");
			// getName() gives the RFC 2253 form of the subject, e.g. CN=A,O=B.
			addElement(ew, eventFactory, ENC_PREFIX, ENC_NAMESPACE, X509SUBJECTNAME, certChain[0].getSubjectX500Principal().getName());
			// The full DER-encoded certificate, in Base64.
			addElement(ew, eventFactory, ENC_PREFIX, ENC_NAMESPACE, X509CERTIFICATE, Base64.encodeBase64String(certChain[0].getEncoded()));
			ew.add(eventFactory.createEndElement(ENC_PREFIX, ENC_NAMESPACE, X509DATA));
		}
		ew.add(eventFactory.createEndElement(ENC_PREFIX, ENC_NAMESPACE, KEYINFO));
		ew.add(eventFactory.createStartElement(ENC_PREFIX, ENC_NAMESPACE, CIPHERDATA));
		ew.add(eventFactory.createStartElement(ENC_PREFIX, ENC_NAMESPACE, CIPHERVALUE));
		// An empty text event makes the writer close the CipherValue start tag with '>', so the
		// raw Base64 bytes written next land inside the element.
		ew.add(eventFactory.createCharacters(""));
		// Flushed in order, from event writer through the buffered writer to the stream, so all
		// XML so far is on the output before raw bytes follow.
		ew.flush();
		writer.flush();
		output.flush();
		// a close csak flush-ol, igy az output nyitva marad a zaro elemekhez
		OutputStream guard = new FilterOutputStream(output) {
			
			@Override
			public void close() throws IOException {
				flush();
			};
		};
		Base64OutputStream base64EncOut = new Base64OutputStream(guard);
		Encrypter encrypter = getEncrypterFactory().createEncrypter();
		if (encrypter == null) {
			throw new IllegalStateException("Got null encrypter from encrypterFactory.createEncrypter!");
		}
		EncryptionAlgorithm encAlg = getEncryptionAlgorithm();
		if (encAlg == null) {
			throw new IllegalStateException("Got null encryptionAlgorithm from getEncryptionAlgorithm()!");
		}
		OutputStream cmsOut = getEncrypterFactory().createEncrypter().encryptStream(base64EncOut, certs, getEncryptionAlgorithm());
		IOUtils.copyStream(input,cmsOut);
		// Closing the encrypting stream must come before the end tags, so that all cipher text
		// precedes the closing CipherValue tag.
		cmsOut.close();

		ew.add(eventFactory.createEndElement(ENC_PREFIX, ENC_NAMESPACE, CIPHERVALUE));
		ew.add(eventFactory.createEndElement(ENC_PREFIX, ENC_NAMESPACE, CIPHERDATA));
		ew.add(eventFactory.createEndElement(ENC_PREFIX, ENC_NAMESPACE, ENC_DATA));
		// Same flush order as before, so the closing tags reach the output.
		ew.flush();
		writer.flush();
		output.flush();
	}

	protected void addElement(XMLEventWriter ew, XMLEventFactory eventFactory, String prefix, String namespace, String element, String value) throws XMLStreamException {
		ew.add(eventFactory.createStartElement(prefix, namespace, element));
		// A null value gives an empty element rather than an error.
		if (value != null) {
			ew.add(eventFactory.createCharacters(value));
		}
		ew.add(eventFactory.createEndElement(prefix, namespace, element));
	}

	public void setXmlOutEncoding(String xmlOutEncoding) {
		this.xmlOutEncoding = xmlOutEncoding;
	}

	public String getXmlOutEncoding() {
		return xmlOutEncoding;
	}

	public void setEncrypterFactory(EncrypterFactory encrypterFactory) {
		this.encrypterFactory = encrypterFactory;
	}

	public EncrypterFactory getEncrypterFactory() {
		return encrypterFactory;
	}
	public void setEncryptionAlgorithm(String encryptionAlgorithm) {
		// The name must match an EncryptionAlgorithm constant exactly, for example "AES128_CBC";
		// otherwise valueOf throws IllegalArgumentException.
		this.encryptionAlgorithm = EncryptionAlgorithm.valueOf(encryptionAlgorithm);
	}

	public EncryptionAlgorithm getEncryptionAlgorithm() {
		return encryptionAlgorithm;
	}

}
