/*
 * Element names read by the adapter definition XML loader. ADAPTER is the root, its child elements
 * hold the adapter fields, and ADAPTER_PARAMETEREK wraps the ADAPTER_PARAMETER entries.
 */
package vpop.kkk.kozvetito.adapter.loader;

public interface AdapterXMLConstants {

	public static final String ADAPTER = "ADAPTER";
	public static final String ADAPTER_TECHNEV = "TECHNEV";
	public static final String ADAPTER_NEV = "NEV";
	public static final String ADAPTER_JAVA_OSZTALY = "JAVA_OSZTALY";
	public static final String ADAPTER_ENGEDELYEZVE = "ENGEDELYEZVE";
	public static final String ADAPTER_EUC_CSATORNA_TECHNEV = "EUC_CSATORNA_TECHNEV";
	public static final String ADAPTER_TRANSZFER_IRANY = "TRANSZFER_IRANY";
	public static final String ADAPTER_PARAMOK = "ADAPTER_PARAMETEREK";
	public static final String ADAPTER_PARAM = "ADAPTER_PARAMETER";
	/**
	 * TECHNEV and NEV serve at both the adapter and the parameter level; which one is read depends
	 * on the element searched under.
	 */
	public static final String ADAPTER_PARAM_TECHNEV = "TECHNEV";
	public static final String ADAPTER_PARAM_NEV = "NEV";
	public static final String ADAPTER_PARAM_ERTEK = "ERTEK";
	public static final String ADAPTER_PARAM_LEIRAS = "LEIRAS";
	
}
