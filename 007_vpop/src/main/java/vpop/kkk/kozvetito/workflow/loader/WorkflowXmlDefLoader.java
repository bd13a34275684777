/*
 * Contract for building a WorkflowDTO from a workflow definition XML stream, with parser, I/O,
 * transformation and definition errors all declared as checked exceptions.
 */
package vpop.kkk.kozvetito.workflow.loader;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;

import org.xml.sax.SAXException;

import vpop.kkk.kozvetito.dto.WorkflowDTO;
import vpop.kkk.kozvetito.utils.InvalidXmlDefinitionException;

public interface WorkflowXmlDefLoader {

	/**
	 * The caller owns the stream.
	 */
	public WorkflowDTO loadXmlDef(InputStream inp) throws SAXException, ParserConfigurationException, IOException, InvalidXmlDefinitionException, TransformerConfigurationException, TransformerException;
	
}
