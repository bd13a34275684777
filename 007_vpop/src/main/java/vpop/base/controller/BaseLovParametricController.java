/*
 * List-of-values endpoint whose controller lookup also hands request data to the loaded
 * controller, which must be a ParametricLovController. The controller names the parameter keys it
 * needs. Only the non-empty values among them are passed back, together with the form name for the
 * returned columns.
 */
package vpop.base.controller;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import vpop.base.Util;
import vpop.base.lov.LovController;
import vpop.base.lov.ParametricLovController;

public class BaseLovParametricController extends BaseLovController {

    private static final Log log = LogFactory.getLog(BaseLovParametricController.class);
    
    private static final String PARAMETER_KEY_PREFIX = "param";
    
    @Override
    public LovController getLovCtr(HttpServletRequest request, String ctrName, String path) {
    	if (log.isDebugEnabled()) {
    		log.debug("getLovCtr ON BaseLovPARAMETRIC!!!!");
    	}
        LovController controller = getLovCtrPeldany(ctrName, path, false);
        if (controller == null) {
        	path = "vpop.base.lov.";
        	controller = getLovCtrPeldany(ctrName, path, true);
        }
        // A ClassCastException is thrown here if the loaded class is not parametric.
        ParametricLovController plc = (ParametricLovController) controller;
		plc.setVisszairandoOszlopokFormNeve(request);
        plc.setRequestParameters( getParameterMap(request, plc.getRequestParameterKeys()) );
        
        return plc;
    }
    
    /**
     * A megadott kulcsokhoz tartozó, nem üres request paraméterek mapje.
     * 
     * @param request - servlet request
     * @param keys - nevek a requestből
     * @return paraméterek map
     */
    private Map getParameterMap(HttpServletRequest request, String[] keys) {
    	String _key;
    	String _value;
    	Map m = new HashMap();
    	for (int i=0;i<keys.length; i++) {
    		_key = keys[i];
    		_value = request.getParameter(_key);
    		// Keys that are absent or that Util.valueIsNull rejects are left out, so the
    		// controller sees only values the request actually supplied.
    		if ( !Util.valueIsNull(_value) ) {
    			m.put(_key, _value);
    		}
    	}
    	return m;
    }
}
