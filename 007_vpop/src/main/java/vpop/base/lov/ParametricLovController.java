package vpop.base.lov;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import vpop.arureg.AruregLovController;

/**
 * Paraméterezhető LOV: a hívó ablak a requestben adja meg a visszaírandó form mezők neveit
 * (a "visszairandoOszlopokFormNeve" paraméter értékei, az oszlopok sorrendjében) és a
 * getRequestParameterKeys() nevű további paramétereket, pl. egy szülő kulcsot, amelyet a
 * leszármazott a lekérdezésében használ.
 */
public abstract class ParametricLovController extends AruregLovController {

	public static final String FORM_NEV_PARAMETER = "visszairandoOszlopokFormNeve";

	private List visszairandoOszlopokFormNeve;

	private Map requestParameters = new HashMap();

	/**
	 * A request paraméterek nevei, amelyeket a LOV átvesz.
	 */
	public abstract String[] getRequestParameterKeys();

	public void setRequestParameters(Map requestParameters) {
		this.requestParameters = requestParameters;
	}

	public Map getRequestParameters() {
		return requestParameters;
	}

	/**
	 * A hívó által megadott form mező nevek; paraméter nélkül a lista nem változik.
	 */
	public void setVisszairandoOszlopokFormNeve(HttpServletRequest request) {
		String[] nevek = request.getParameterValues(FORM_NEV_PARAMETER);
		if (nevek != null) {
			this.visszairandoOszlopokFormNeve = Arrays.asList(nevek);
		}
	}

	public List getVisszairandoOszlopokFormNeve() {
		return visszairandoOszlopokFormNeve;
	}
}
