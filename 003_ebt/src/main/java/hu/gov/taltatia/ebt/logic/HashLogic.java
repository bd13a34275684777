/*
 * Computes a hex digest of a stream, and reads a stated message hash and its algorithm back out of
 * XML.
 */
package hu.gov.taltatia.ebt.logic;

import hu.gov.taltatia.ebt.dto.Hash;

import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;

import javax.xml.stream.XMLStreamException;

public interface HashLogic {
	String getHash(String algorithm, InputStream input) throws NoSuchAlgorithmException,IOException;

	Hash extractHash(InputStream input) throws XMLStreamException;
}
