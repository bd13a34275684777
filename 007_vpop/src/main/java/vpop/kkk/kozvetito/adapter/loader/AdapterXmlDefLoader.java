/*
 * Contract for building one AdapterDTO from an XML adapter definition stream; a malformed
 * structure is reported as InvalidXmlDefinitionException, next to the parser, I/O and transformer
 * exceptions.
 */
package vpop.kkk.kozvetito.adapter.loader;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;

import org.xml.sax.SAXException;

import vpop.kkk.kozvetito.dto.AdapterDTO;
import vpop.kkk.kozvetito.utils.InvalidXmlDefinitionException;

public interface AdapterXmlDefLoader {

	public AdapterDTO loadXmlDef(InputStream inp)
			throws SAXException, ParserConfigurationException, IOException,
			InvalidXmlDefinitionException, TransformerConfigurationException,
			TransformerException;
	
}
