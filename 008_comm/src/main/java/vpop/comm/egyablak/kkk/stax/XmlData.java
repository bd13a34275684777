/*
 * Collects a message's header parameters and properties in one map, storing properties under the
 * "Property." prefix; a repeated key keeps its last value.
 */
package vpop.comm.egyablak.kkk.stax;

import java.util.HashMap;
import java.util.Map;

/**
 * Az üzenet fejlécéből kigyűjtött paraméterek és tulajdonságok tárolója.
 */
public class XmlData {

	/** Header params map implementation */
	private Map headParams;
	
	public static final String PROPERTY_PREFIX="Property.";

	public XmlData() {
		
		headParams = new HashMap();
	}

	public void addHeadParam(String param, String value) {
		headParams.put(param, value);
	}

	/**
	 * For example, property "OrderTag" is stored as "Property.OrderTag", the key that
	 * XmlStringFeldolgozo reads.
	 */
	public void addHeadProperty(String property, String value) {
		headParams.put(PROPERTY_PREFIX + property, value);
	}

	public Map getHeadParams() {
		return headParams;
	}
	
	public String toString() {
		return "Head params: " + headParams.toString() + "\n";
	}
	
	
}
