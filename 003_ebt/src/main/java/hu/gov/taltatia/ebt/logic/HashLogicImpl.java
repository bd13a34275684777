/*
 * Computes digests by mapping an external algorithm name to a Java MessageDigest name through an
 * injected map, and parses a receipt's RelatedMessageHash element into a Hash. The two methods
 * share only the map, which getHash needs set beforehand.
 */
package hu.gov.taltatia.ebt.logic;

import hu.gov.taltatia.ebt.dto.Hash;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.XMLEvent;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class HashLogicImpl implements HashLogic {
	private static final Log log = LogFactory.getLog(HashLogicImpl.class);
	public static final QName RELATED_MESSAGE_HASH = new QName("http://schemas.taltatia.gov.hu/EBT/NAVReceipt/1.0","RelatedMessageHash");
	/**
	 * No namespace: the hashAlgorithm attribute is matched only when unprefixed.
	 */
	public static final QName HASH_ALGORITHM = new QName("hashAlgorithm");
	
	private Map<String,String>algorithmMap;
	
	@Override
	public String getHash(String algorithm, InputStream input)
			throws NoSuchAlgorithmException, IOException {
		// Names not in the map are rejected below, even if MessageDigest itself would know them.
		String alg = getAlgorithmMap().get(algorithm);
		if (log.isDebugEnabled()) {
			log.debug("getHash: algorithm name:"+algorithm+", java alg: "+alg);
		}
		if (alg == null) {
			throw new NoSuchAlgorithmException("Ismeretlen hash algoritmus: " + algorithm);
		}
		MessageDigest digest = MessageDigest.getInstance(alg);
		int c = 0;
		byte[] buffer = new byte[1024];

		// The stream is read to its end in 1024-byte chunks and is not closed here.
		while ((c = input.read(buffer)) != -1) {
			digest.update(buffer,0,c);
		}

		// Each digest byte becomes two upper-case hex digits, e.g. bytes 0x0a, 0xff give "0AFF".
		String hash = Hex.encodeHexString(digest.digest()).toUpperCase();
		if (log.isDebugEnabled()) {
			log.debug("Computed hash: " + hash);
		}
		return hash;
	}
	@Override
	public Hash extractHash(InputStream input) throws XMLStreamException {
		XMLInputFactory factory = XMLInputFactory.newInstance();
		factory.setProperty(XMLInputFactory.IS_COALESCING, Boolean.FALSE);
		// kulso entitasok feloldasa tiltva
		factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
		XMLEventReader reader = factory.createXMLEventReader(input);
		boolean inHash = false;
		String alg = null;
		while (reader.hasNext()) {
			XMLEvent event = reader.nextEvent();
			if (log.isDebugEnabled()) {
				log.debug(event.getClass().getName());
			}
			if (event.isStartElement()) {
				// Compared by namespace URI and local name, so the prefix does not matter.
				if(RELATED_MESSAGE_HASH.getNamespaceURI().equals(event.asStartElement().getName().getNamespaceURI())
						&& RELATED_MESSAGE_HASH.getLocalPart().equals(event.asStartElement().getName().getLocalPart())) {
					inHash = true;
					log.debug("Found hash");
					Attribute att = event.asStartElement().getAttributeByName(HASH_ALGORITHM);
					if (att != null ) {
						alg = att.getValue();
					}
					log.debug("Found hash, alg: "+alg);
				} else {
					log.debug("Not found hash");
				}
			}
			// The first text event after the element's start tag is taken as the value; the
			// algorithm stays null if the attribute was absent.
			if (event.isCharacters()&& inHash) {
				String hash = event.asCharacters().getData();
				
				log.debug("hash: "+hash);
				return new Hash(alg,hash);
			}
		}
		// Null when no RelatedMessageHash element with text following it is found.
		return null;
	}
	
	public void setAlgorithmMap(Map<String, String> algorithmMap) {
		this.algorithmMap = algorithmMap;
	}

	public Map<String, String> getAlgorithmMap() {
		return algorithmMap;
	}
}
