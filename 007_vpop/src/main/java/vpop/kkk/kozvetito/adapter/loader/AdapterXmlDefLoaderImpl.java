/*
 * Parses an adapter definition XML stream into a new AdapterDTO. loadXmlDef configures a DOM
 * parser, requires exactly one ADAPTER element and hands it to fillAdapter. fillAdapter reads the
 * adapter fields, then passes each ADAPTER_PARAMETER under ADAPTER_PARAMETEREK to
 * fillAdapterParam. Child lookups go through the BaseXmlLoader helpers. Each parameter gets the
 * adapter's id before it is added, and the DAO stores parameters under that id.
 */
package vpop.kkk.kozvetito.adapter.loader;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import vpop.kkk.kozvetito.dto.AdapterDTO;
import vpop.kkk.kozvetito.dto.AdapterParamDTO;
import vpop.kkk.kozvetito.utils.BaseXmlLoader;
import vpop.kkk.kozvetito.utils.InvalidXmlDefinitionException;

/**
 * Az adapterek definícióját tartalmazó jellegzetes XML fájl betöltője.
 */
public class AdapterXmlDefLoaderImpl extends BaseXmlLoader implements
		AdapterXMLConstants, AdapterXmlDefLoader {

	/**
	 * Betölti az XML definíciót és üres (új) Adapter objektumot tölt fel vele.
	 * @param inp
	 * @return
	 * @throws SAXException
	 * @throws ParserConfigurationException
	 * @throws IOException
	 * @throws InvalidXmlDefinitionException
	 * @throws TransformerConfigurationException
	 * @throws TransformerException
	 */
	public AdapterDTO loadXmlDef(InputStream inp)
			throws SAXException, ParserConfigurationException, IOException,
			InvalidXmlDefinitionException, TransformerConfigurationException,
			TransformerException {
        // The entity, XInclude and expansion settings are set on the factory before
        // newDocumentBuilder, because a builder takes the factory's configuration when it is
        // created.
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // külső entitások feloldásának tiltása
        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        dbf.setXIncludeAware(false);
        dbf.setExpandEntityReferences(false);
				
        DocumentBuilder db = dbf.newDocumentBuilder();
        
       	InputSource inpSource = new InputSource(inp);
        
        Document document = db.parse(inpSource);
        
        AdapterDTO adapter = new AdapterDTO();
        
        // az adapter alapadatai
        NodeList nl = document.getElementsByTagName(ADAPTER);
        // getElementsByTagName searches the whole document, so an ADAPTER element nested at any
        // depth counts toward the limit of one.
        if(nl != null && nl.getLength() == 1) {
        	fillAdapter(adapter, (Element)nl.item(0));        	
		}
        else {
        	// Zero matches and several matches give different messages; nothing is filled in
        	// either case.
        	if(nl == null || nl.getLength() == 0) {        		
        		throw new InvalidXmlDefinitionException("Root ADAPTER element missing!");
        	}
       		throw new InvalidXmlDefinitionException("More than one ADAPTER element!");
        }
        
        return adapter;
	}
	
    
	/**
	 * Feltölti az üres adapter objektumot
	 * @param adapter
	 * @param adElement
	 */
	protected void fillAdapter(AdapterDTO adapter, Element adElement) throws InvalidXmlDefinitionException {
		
		String id = adElement.getAttribute(ID_ATTR);
		
		// A missing id attribute yields an empty string, and an empty or non-numeric id makes
		// parseInt throw NumberFormatException.
		adapter.setId(Integer.parseInt(id));
		adapter.setTechnev(getChildElementValue(adElement, ADAPTER_TECHNEV, true));
		adapter.setNev(getChildElementValue(adElement, ADAPTER_NEV, true));
		adapter.setJavaOsztaly(getChildElementValue(adElement, ADAPTER_JAVA_OSZTALY, true));
		// The adapter is enabled only for the exact text true; any other value, including TRUE,
		// gives false.
		adapter.setEngedelyezve("true".equals(getChildElementValue(adElement, ADAPTER_ENGEDELYEZVE, true)));
		// The channel name is the only adapter field read with false as the last argument. It is
		// the comma-separated list that ChannelDependentAbstractAdapter splits later.
		adapter.setCsatornaTechnev(getChildElementValue(adElement, ADAPTER_EUC_CSATORNA_TECHNEV, false));
		adapter.setTranszferIrany(getChildElementValue(adElement, ADAPTER_TRANSZFER_IRANY, true));
		
		// paraméterek
		Element paramok = getChildElement(adElement, ADAPTER_PARAMOK, true);
		NodeList paramNL = getElementsByTagName(paramok, ADAPTER_PARAM);
		
		for(int i = 0 ; i < paramNL.getLength() ; i++) {
			
			AdapterParamDTO param = new AdapterParamDTO();
			// The id is copied before filling because insertAdapterParam later stores each
			// parameter under its own adapterId.
			param.setAdapterId(adapter.getId());
			fillAdapterParam(param, (Element)paramNL.item(i));
			adapter.addParameter(param);
		}
		
	}
	
	/**
	 * Kitölti az adapter paraméter objektumot
	 * @param adapterParam
	 * @param adapterParamElement
	 */
	protected void fillAdapterParam(AdapterParamDTO adapterParam, Element adapterParamElement) throws InvalidXmlDefinitionException {
		
		adapterParam.setTechnev(getChildElementValue(adapterParamElement, ADAPTER_PARAM_TECHNEV, true));
		adapterParam.setNev(getChildElementValue(adapterParamElement, ADAPTER_PARAM_NEV, true));
		adapterParam.setErtek(getChildElementValue(adapterParamElement, ADAPTER_PARAM_ERTEK, true));
		adapterParam.setLeiras(getChildElementValue(adapterParamElement, ADAPTER_PARAM_LEIRAS, true));
		
	}

}
