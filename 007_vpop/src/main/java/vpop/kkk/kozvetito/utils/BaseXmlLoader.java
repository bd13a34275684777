/*
 * Reads XML definitions through DOM. A named element is looked up among a parent's direct
 * children, and at most one match is allowed. Its text, or its prefixed numeric refId attribute,
 * is then read. A required element that is missing, or any element that appears twice, raises
 * InvalidXmlDefinitionException. serializeDOM writes a whole document to a StringWriter.
 */
package vpop.kkk.kozvetito.utils;

import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.ArrayList;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BaseXmlLoader implements XMLConstants
{

	protected String getChildElementValue(Element parent, String tagname, 
			boolean required) throws InvalidXmlDefinitionException
	{ 
		Element element = getChildElement(parent, tagname, required);
		
		if (element == null)
			return null;
		
		String value = element.getTextContent();
		// Only a null text triggers the required check; an element without text gives an empty
		// string from getTextContent, and that is returned as is.
		if (value == null && required) {
			throw new InvalidXmlDefinitionException("Element "+tagname + " has empty content!");
		}			
				
		return value;
	}

	protected Element getChildElement(Element parent, String tagname, boolean required) throws InvalidXmlDefinitionException
	{
		NodeList nl = getElementsByTagName(parent, tagname);		
		// Exactly one match is returned. Zero matches throw only when the element is required, and
		// give null otherwise. Two or more matches always throw.
		if (nl != null && nl.getLength() == 1) {
			return (Element) nl.item(0);
		}
		if ((nl == null || nl.getLength() == 0) && required == true) 
		{
			throw new InvalidXmlDefinitionException("Root "+ tagname +" element missing!");
		} 
		else  if (nl != null && nl.getLength() != 0){
			throw new InvalidXmlDefinitionException("More than one "+ tagname +" element!");
		}	
		
		return null;
	}

	protected int getChildRefId(Element parent, String tagname, boolean required, String idPrefix) 
		throws InvalidXmlDefinitionException 
	{
		Element childElement = getChildElement(parent, tagname, required);
		// The result stays 0 when an optional element is absent. Example: refId "x42" with prefix
		// "x" becomes "42" and then 42. A non-numeric rest makes Integer.parseInt throw
		// NumberFormatException, which is not wrapped.
		int childId = 0;
		if (childElement != null) {
			String refId = childElement.getAttribute(REFID_ATTR);
			// DOM getAttribute returns an empty string for a missing attribute, so this catches a
			// missing refId as well as an empty one.
			if (refId.length() == 0) {
				throw new InvalidXmlDefinitionException("Element "+tagname + " has no refId!");
			}
			childId = Integer.parseInt(removePrefix(refId, idPrefix));
		}
		
		return childId;
	}
	
	protected String removePrefix(String s, String prefix) throws InvalidXmlDefinitionException {
		
		if (s == null || s.length() == 0)
			return s;

		if (!s.startsWith(prefix)) {
			throw new InvalidXmlDefinitionException(MessageFormat.format("id or refId '{0}' must start with '{1}'", s, prefix));
		}
		
		return s.substring(prefix.length());
	}
	
	protected void serializeDOM(Document doc, StringWriter writer) throws TransformerConfigurationException, TransformerException {
		TransformerFactory xformFactory = TransformerFactory.newInstance();  
		// A transformer built without a stylesheet copies the tree unchanged, so the writer
		// receives the document as XML text without the XML declaration.
		Transformer idTransform = xformFactory.newTransformer();
		Source input = new DOMSource(doc);
		Result output = new StreamResult(writer);
		idTransform.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		idTransform.transform(input, output);
	}
	
	protected NodeList getElementsByTagName(Element parent, String tagname) {
		MyNodeList list = new MyNodeList();
					
		// Only direct children are scanned, unlike DOM's own getElementsByTagName, which searches
		// all descendants. The tag name must match exactly, prefix included. The returned list may
		// be empty but is never null.
		for (int i=0; i<parent.getChildNodes().getLength(); i++) {
			Node child = parent.getChildNodes().item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE && 
					tagname.equals(((Element)child).getTagName())) {
				list.add(child);
			}
		}
		
		return list;
	}
	
	protected class MyNodeList implements NodeList {
		
		private ArrayList<Node> list = new ArrayList<Node>();
		
		public void add(Node node) {
			list.add(node);
		}
		
		public int getLength() {
			return list.size();
		}

		public Node item(int index) {
			return list.get(index);
		}	
	}
	
}
