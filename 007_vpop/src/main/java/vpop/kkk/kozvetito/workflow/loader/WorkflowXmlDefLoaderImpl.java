/*
 * Parses a workflow definition XML into a WorkflowDTO graph of actions, states, action parameters
 * and action outcomes, and stores the serialized definition on it. loadXmlDef parses with external
 * entities disabled and requires exactly one WORKFLOW element. fillWorkflow then reads actions,
 * states and outcomes in that order, because outcomes and next-action references resolve against
 * ids added earlier. Each action and state id is the numeric part of a prefixed id attribute,
 * checked to lie in [100, 999] and offset by workflow id × 1000. Reading of child elements and
 * references is done by the BaseXmlLoader helpers.
 */
package vpop.kkk.kozvetito.workflow.loader;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import vpop.kkk.kozvetito.dto.WorkflowAkcioDTO;
import vpop.kkk.kozvetito.dto.WorkflowAkcioKimenetDTO;
import vpop.kkk.kozvetito.dto.WorkflowAkcioParamDTO;
import vpop.kkk.kozvetito.dto.WorkflowAllapotDTO;
import vpop.kkk.kozvetito.dto.WorkflowDTO;
import vpop.kkk.kozvetito.utils.BaseXmlLoader;
import vpop.kkk.kozvetito.utils.InvalidXmlDefinitionException;

public class WorkflowXmlDefLoaderImpl extends BaseXmlLoader implements WorklfowXMLConstants, WorkflowXmlDefLoader {

	/**
	 * Betolti az adatokat az XML definiciobol a WorkflowDTO-ba
	 * @param inp
	 * @throws SAXException
	 * @throws ParserConfigurationException
	 * @throws IOException
	 * @throws InvalidXmlDefinitionException
	 * @throws TransformerException 
	 * @throws TransformerConfigurationException 
	 */
	public WorkflowDTO loadXmlDef(InputStream inp) throws SAXException, ParserConfigurationException, IOException, InvalidXmlDefinitionException, TransformerConfigurationException, TransformerException {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// no external entities
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		DocumentBuilder db = dbf.newDocumentBuilder();
		Document document = db.parse(inp);

		WorkflowDTO workflow = new WorkflowDTO();

		NodeList nl = document.getElementsByTagName(WORKFLOW);
		// getElementsByTagName searches the whole document, so a second WORKFLOW element nested
		// anywhere also raises the "more than one" error.
		if (nl!=null && nl.getLength()==1) {
			fillWorkflow(workflow, (Element) nl.item(0));
			StringWriter xmlDefWriter = new StringWriter();
			// The serialized definition is stored only after fillWorkflow has succeeded.
			serializeDOM(document, xmlDefWriter);
			workflow.setWorkflowDefXml(xmlDefWriter.toString());
		} else if (nl==null || nl.getLength()==0) {
			throw new InvalidXmlDefinitionException("Root " + WORKFLOW + " element missing!");
		} else {
			throw new InvalidXmlDefinitionException("More than one " + WORKFLOW + " element!");
		}
		
		return workflow;
	}
	
	/**
	 * WORKFLOW elem kitoltese
	 * @param workflow
	 * @param wfElement
	 * @throws InvalidXmlDefinitionException 
	 */
	protected void fillWorkflow(WorkflowDTO workflow, Element wfElement) throws InvalidXmlDefinitionException {
		// The text left after the prefix must parse as an integer; otherwise Integer.parseInt
		// throws NumberFormatException, not InvalidXmlDefinitionException.
		String id = removePrefix(wfElement.getAttribute(ID_ATTR), WORKFLOW_ID_PREFIX);
		workflow.setId(Integer.parseInt(id));
		
		// This is the base for every action and state id in the workflow. With workflow id 7 the
		// base is 7000, and an action with numeric id 105 becomes 7105, so each workflow's ids
		// fall in its own block of a thousand.
		int wfIdBase = workflow.getId()*1000;
		
		workflow.setTechnev(getChildElementValue(wfElement, WORKFLOW_TECHNEV, true));
		workflow.setNev(getChildElementValue(wfElement, WORKFLOW_NEV, true));
		
		Element akciok = getChildElement(wfElement, WORKFLOW_AKCIOK, true);
		NodeList akcioNL = getElementsByTagName(akciok, WORKFLOW_AKCIO);
		for (int i = 0; i<akcioNL.getLength(); i++) {
			WorkflowAkcioDTO akcio = new WorkflowAkcioDTO(workflow);
			fillAkcio(akcio, (Element)akcioNL.item(i), wfIdBase);
			workflow.addAkcio(akcio);
		}
		
		Element allapotok = getChildElement(wfElement, WORKFLOW_ALLAPOTOK, true);
		NodeList allapotNL = getElementsByTagName(allapotok, WORKFLOW_ALLAPOT);
		for (int i = 0; i<allapotNL.getLength(); i++) {
			WorkflowAllapotDTO allapot = new WorkflowAllapotDTO(workflow);
			fillAllapot(allapot, (Element)allapotNL.item(i), wfIdBase);
			workflow.addAllapot(allapot);
		}
		
		// Outcomes come last because each is attached through workflow.getAkcio, which looks up an
		// action that must already have been added.
		Element akcioKimenetek = getChildElement(wfElement, WORKFLOW_AKCIO_KIMENETEK, true);
		NodeList akcioKimenetNL = getElementsByTagName(akcioKimenetek, WORKFLOW_AKCIO_KIMENET);
		for (int i = 0; i<akcioKimenetNL.getLength(); i++) {
			WorkflowAkcioKimenetDTO akcioKimenet = new WorkflowAkcioKimenetDTO();
			fillAkcioKimenet(workflow, akcioKimenet, (Element)akcioKimenetNL.item(i), wfIdBase);
			workflow.getAkcio(akcioKimenet.getAkcioId()).addAkcioKimenet(akcioKimenet);
		}
	}
	
	/**
	 * AKCIO elem kitoltese
	 * @param akcio
	 * @param akcioElement
	 * @throws InvalidXmlDefinitionException 
	 */
	protected void fillAkcio(WorkflowAkcioDTO akcio, Element akcioElement, int wfIdBase) throws InvalidXmlDefinitionException {
		String id = removePrefix(akcioElement.getAttribute(ID_ATTR), WORKFLOW_AKCIO_ID_PREFIX);
		// The range check is applied to the raw number before the base is added.
		akcio.setId(wfIdBase+checkIdRange(Integer.parseInt(id)));
		
		akcio.setTechnev(getChildElementValue(akcioElement, WORKFLOW_AKCIO_TECHNEV, true));
		akcio.setNev(getChildElementValue(akcioElement, WORKFLOW_AKCIO_NEV, true));
		akcio.setAkcioTipus(getChildElementValue(akcioElement, WORKFLOW_AKCIO_TIPUS, true));
		akcio.setAkcioTarget(getChildElementValue(akcioElement, WORKFLOW_AKCIO_TARGET, true));
		
		// The parameter block is optional. Each parameter receives the already offset action id.
		Element paramok = getChildElement(akcioElement, WORKFLOW_AKCIO_PARAMOK, false);
		if (paramok!=null) {
			NodeList paramNL = getElementsByTagName(paramok, WORKFLOW_AKCIO_PARAM);
			for (int i = 0; i<paramNL.getLength(); i++) {
				WorkflowAkcioParamDTO param = new WorkflowAkcioParamDTO();
				fillAkcioParam(param, (Element)paramNL.item(i));
				param.setAkcioId(akcio.getId());				
				akcio.addParameter(param);
			}
		}
	}
	
	/**
	 * ALLAPOT elem kitoltese
	 * @param allapot
	 * @param allapotElement
	 * @throws InvalidXmlDefinitionException 
	 */
	protected void fillAllapot(WorkflowAllapotDTO allapot, Element allapotElement, int wfIdBase) throws InvalidXmlDefinitionException {
		String id = removePrefix(allapotElement.getAttribute(ID_ATTR), WORKFLOW_ALLAPOT_ID_PREFIX);
		allapot.setId(wfIdBase+checkIdRange(Integer.parseInt(id)));
		
		allapot.setTechnev(getChildElementValue(allapotElement, WORKFLOW_ALLAPOT_TECHNEV, true));
		allapot.setNev(getChildElementValue(allapotElement, WORKFLOW_ALLAPOT_NEV, true));
		
		allapot.setKovAkcioId(getChildRefId(allapotElement, WORKFLOW_ALLAPOT_KOV_AKCIO_ID, false, WORKFLOW_AKCIO_ID_PREFIX));
		// A value of 0 means no next action is given. Otherwise the reference is offset by the
		// base and rejected when getKovetkezoAkcio returns null. This reference is not
		// range-checked.
		if (allapot.getKovAkcioId()!=0) {
			allapot.setKovAkcioId(wfIdBase+allapot.getKovAkcioId());
			if (allapot.getKovetkezoAkcio()==null) {
				throw new InvalidXmlDefinitionException("Invalid " + WORKFLOW_ALLAPOT_KOV_AKCIO_ID + "'" + allapot.getKovAkcioId());
			}
		}
		
		//Optional attributes
		String kezdoAllapot = allapotElement.getAttribute(WORKFLOW_ALLAPOT_KEZDO_ALL_ATTR);
		// getAttribute returns an empty value for a missing attribute, which Boolean.parseBoolean
		// reads as false. Only "true", in any letter case, sets the flag.
		if (kezdoAllapot!=null) {
			allapot.setKezdoAllapot(Boolean.parseBoolean(kezdoAllapot));
		}
		String felfuggeszt = allapotElement.getAttribute(WORKFLOW_ALLAPOT_FELFUGGESZT_ATTR);
		if (felfuggeszt!=null) {
			allapot.setFelfuggeszt(Boolean.parseBoolean(felfuggeszt));
		}
		String varakozo = allapotElement.getAttribute(WORKFLOW_ALLAPOT_VARAKOZO_ATTR);
		if (varakozo!=null) {
			allapot.setVarakozo(Boolean.parseBoolean(varakozo));
		}
	}

	/**
	 * AKCIO_KIMENET elem kitoltese
	 * @param akcioKimenet
	 * @param akcioKimElement
	 * @throws InvalidXmlDefinitionException 
	 */
	protected void fillAkcioKimenet(WorkflowDTO workflow, WorkflowAkcioKimenetDTO akcioKimenet, Element akcioKimElement, int wfIdBase) throws InvalidXmlDefinitionException {
		// Both references are required and are offset by the same base as the ids. For example,
		// with base 7000 an action reference of 105 and a state reference of 200 become 7105 and
		// 7200. Neither reference is range-checked.
		akcioKimenet.setAkcioId(wfIdBase+getChildRefId(akcioKimElement, WORKFLOW_AKCIO_KIMENET_AKCIO, true, WORKFLOW_AKCIO_ID_PREFIX));
		workflow.getAkcio(akcioKimenet.getAkcioId());
		
		akcioKimenet.setTechnev(getChildElementValue(akcioKimElement, WORKFLOW_AKCIO_KIMENET_TECHNEV, true));
		akcioKimenet.setAllapotId(wfIdBase+getChildRefId(akcioKimElement, WORKFLOW_AKCIO_KIMENET_KIMALL, true, WORKFLOW_ALLAPOT_ID_PREFIX));		
		workflow.getAllapot(akcioKimenet.getAllapotId());
	}

	/**
	 * AKCIO_PARAMETER elem kitoltese
	 * @param akcioParam
	 * @param akcioParamElement
	 * @throws InvalidXmlDefinitionException 
	 */
	protected void fillAkcioParam(WorkflowAkcioParamDTO akcioParam, Element akcioParamElement) throws InvalidXmlDefinitionException {
		// All four children are required, so a parameter without an ERTEK or LEIRAS element fails
		// the load.
		akcioParam.setTechnev(getChildElementValue(akcioParamElement, WORKFLOW_AKCIO_PARAM_TECHNEV, true));
		akcioParam.setNev(getChildElementValue(akcioParamElement, WORKFLOW_AKCIO_PARAM_NEV, true));
		akcioParam.setErtek(getChildElementValue(akcioParamElement, WORKFLOW_AKCIO_PARAM_ERTEK, true));		
		akcioParam.setLeiras(getChildElementValue(akcioParamElement, WORKFLOW_AKCIO_PARAM_LEIRAS, true));
	}

	/**
	 * Ellenorzi, hogy a ID a [100, 999] intervallumban legyen-e
	 * @param id
	 * @return the id
	 * @throws InvalidXmlDefinitionException
	 */
	protected int checkIdRange(int id) throws InvalidXmlDefinitionException {
		// Bounds are inclusive: 100 and 999 pass, 99 and 1000 fail. This keeps base + id inside
		// the workflow's block, e.g. 7100 to 7999 for workflow 7.
		if (id<100 || id>999) {
			throw new InvalidXmlDefinitionException("Id " + id + " must be in range [100, 999]");
		} else {
			return id;
		}
	}

}
