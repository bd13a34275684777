/*
 * Element, attribute and id-prefix names that WorkflowXmlDefLoaderImpl reads from a workflow
 * definition XML. TECHNEV and NEV are shared by the workflow, actions, states, outcomes and
 * parameters, and the loader reads them relative to the element being filled. Id attributes and
 * references carry the prefixes defined at the end of the interface.
 */
package vpop.kkk.kozvetito.workflow.loader;

public interface WorklfowXMLConstants {
	static final String WORKFLOW = "WORKFLOW";
	static final String WORKFLOW_TECHNEV = "TECHNEV";
	static final String WORKFLOW_NEV = "NEV";
	
	static final String WORKFLOW_AKCIOK = "WORKFLOW_AKCIOK";
	static final String WORKFLOW_AKCIO = "WORKFLOW_AKCIO";
	static final String WORKFLOW_AKCIO_TECHNEV = "TECHNEV";
	static final String WORKFLOW_AKCIO_NEV = "NEV";
	static final String WORKFLOW_AKCIO_TIPUS = "AKCIO_TIPUS";
	static final String WORKFLOW_AKCIO_TARGET = "AKCIO_TARGET";
	
	static final String WORKFLOW_ALLAPOTOK = "WORKFLOW_ALLAPOTOK";
	static final String WORKFLOW_ALLAPOT = "WORKFLOW_ALLAPOT";
	/**
	 * Lower-case attribute names on a state element. The loader reads each one as a boolean that
	 * defaults to false when absent.
	 */
	static final String WORKFLOW_ALLAPOT_KEZDO_ALL_ATTR = "kezdo_allapot";
	static final String WORKFLOW_ALLAPOT_FELFUGGESZT_ATTR = "felfuggeszt";
	static final String WORKFLOW_ALLAPOT_VARAKOZO_ATTR = "varakozo";
	
	static final String WORKFLOW_ALLAPOT_TECHNEV = "TECHNEV";
	static final String WORKFLOW_ALLAPOT_NEV = "NEV";
	static final String WORKFLOW_ALLAPOT_KOV_AKCIO_ID = "KOV_AKCIO_ID";
	static final String WORKFLOW_ALLAPOT_KOV_AKCIO_REFID = "refId";

	static final String WORKFLOW_AKCIO_KIMENETEK = "WORKFLOW_AKCIO_KIMENETEK";
	static final String WORKFLOW_AKCIO_KIMENET = "WORKFLOW_AKCIO_KIMENET";
	static final String WORKFLOW_AKCIO_KIMENET_AKCIO = "AKCIO";
	static final String WORKFLOW_AKCIO_KIMENET_TECHNEV = "TECHNEV";
	static final String WORKFLOW_AKCIO_KIMENET_KIMALL = "KIMENET_ALLAPOT";

	static final String WORKFLOW_AKCIO_PARAMOK = "AKCIO_PARAMETEREK";
	static final String WORKFLOW_AKCIO_PARAM = "AKCIO_PARAMETER";
	static final String WORKFLOW_AKCIO_PARAM_TECHNEV = "TECHNEV";
	static final String WORKFLOW_AKCIO_PARAM_NEV = "NEV";
	static final String WORKFLOW_AKCIO_PARAM_ERTEK = "ERTEK";
	static final String WORKFLOW_AKCIO_PARAM_LEIRAS = "LEIRAS";

	/**
	 * Prefixes removed from id attributes and references before parsing; the remaining text must
	 * be an integer.
	 */
	static final String WORKFLOW_ID_PREFIX = "WORKFLOW_";
	static final String WORKFLOW_AKCIO_ID_PREFIX = "AKCIO_";
	static final String WORKFLOW_ALLAPOT_ID_PREFIX = "ALLAPOT_";	
}
