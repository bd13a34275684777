/*
 * Serves list-of-values popups through listaz. It loads a LOV controller class named by the "ctr"
 * parameter, first from vpop.kkk.kozv.lov. and then from vpop.base.lov. It collects that
 * controller's filter values from the request and has the controller build the query text. It runs
 * the paged search through the injected AregLovLogic unless noSearch=true, then renders "lov3"
 * with the controller and the result.
 */
package vpop.base.controller;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.web.bind.ServletRequestUtils;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.multiaction.MultiActionController;

import vpop.arureg.AruregLovController;
import vpop.arureg.AruregSearchResult;
import vpop.base.logic.AregLovLogic;
import vpop.base.lov.LovController;

public class BaseLovController extends MultiActionController {

	private static final Log log = LogFactory.getLog(BaseLovController.class);
	private AregLovLogic aregLovLogic;

	/**
	 * Fixed number of filter slots: keresesiFeltetelek always gets exactly this many entries, and
	 * filter columns past the fourth are ignored.
	 */
	public static final int SZURHETO_MAX_OSZLOPSZAM = 4;

	/**
	 * Request parameter that, when equal to "true", makes listaz skip the query and render an
	 * empty result.
	 */
	private static String NO_SEARCH_FIRST = "noSearch";

	/**
     * A responsek központi elérési pontja.
     * 
     * @throws IOException
     * @throws ServletException
     */
    public ModelAndView listaz (
    		HttpServletRequest request, HttpServletResponse response) 
    			throws ServletException, IOException {
    	Map m = new HashMap();
    	
    	String ctrName = request.getParameter("ctr");
    	String _defaultPath = "vpop.kkk.kozv.lov.";
    	// The cast requires the loaded class to be an AruregLovController.
    	AruregLovController ctr = (AruregLovController) getLovCtr(request, ctrName, _defaultPath);
    	m.put("ctr", ctr);
    	
    	AruregSearchResult result = null;

    	Map parameterek = new HashMap();
    	String[] szurendoOszlopok = ctr.getSzurendoOszlopok();
    	List keresesiFeltetelek = new ArrayList();
    	// Example: with filter columns {"kod","nev"} and only kod=12 sent, parameterek is {kod=12,
    	// nev=""} and keresesiFeltetelek is [12, "", "", ""], so the search always gets four
    	// positional values.
    	for (int i=0;i<SZURHETO_MAX_OSZLOPSZAM;++i) {
    		if (i<szurendoOszlopok.length) {
    			parameterek.put(szurendoOszlopok[i], ServletRequestUtils.getStringParameter(request, szurendoOszlopok[i], ""));
    			keresesiFeltetelek.add(ServletRequestUtils.getStringParameter(request, szurendoOszlopok[i], ""));
    		} else {
    			keresesiFeltetelek.add("");
    		}
    	}
    	log.info("KERESESI parameterek: " +  keresesiFeltetelek);
    	
    	// The sort order goes into parameterek only when it is given, but it is always passed to
    	// osszeallitSql as well.
    	String order = ServletRequestUtils.getStringParameter(request, "order", "");
    	if (!"".equals(order)) {
    		parameterek.put("order", order);
    	}
    	// Paging window: with start=0, maxIndex and nextStart equal one page size and prevStart is
    	// its negative, so on the first page prevStart falls below zero.
    	int minIndex = ServletRequestUtils.getIntParameter(request, "start", 0);
    	int maxIndex = minIndex+AruregSearchResult.LOV_TALALATOK_EGY_LAPON;
    	// The controller returns the page query under "selCursor" and the matching row count query
    	// under "selCount".
    	Map mapSelectek = ctr.osszeallitSql(parameterek, order, minIndex, maxIndex);
    	String selCursor = (String) mapSelectek.get("selCursor");
    	String selCount = (String) mapSelectek.get("selCount");
    	log.info("sel CURSOR: " + selCursor);
    	log.info("sel COUNT: " + selCount);

    	// The result starts empty; keres fills it only when a search is requested, otherwise the
    	// view gets these zero counts.
    	result = new AruregSearchResult(minIndex, 0, 0);
    	result.setNextStart(maxIndex);
    	result.setPrevStart(minIndex-AruregSearchResult.LOV_TALALATOK_EGY_LAPON);

    	if(needSearch(request)){
        	aregLovLogic.keres(result, selCursor, selCount , keresesiFeltetelek);

    	}

    	// The filter values go back to the view so the popup can redisplay them.
    	result.setCond(parameterek);

    	m.put("result", result);

    	// "false" only when this request skipped the search and did not carry voltkereses=true;
    	// any executed search, or a flag from an earlier page, gives "true".
    	String voltkereses = (!needSearch(request)) && 
    			(!"true".equals(ServletRequestUtils.getStringParameter(request, "voltkereses", "false"))) ? 
				"false" : "true";
		m.put("voltkereses", voltkereses);

    	return new ModelAndView("lov3", m);
    }
    

	/**
	 * Tries the given package quietly first and then vpop.base.lov. as the last try, so only a
	 * failure there is logged as an error. It returns null if both fail.
	 */
	public LovController getLovCtr(HttpServletRequest request, String ctrName, String path) {
		if (log.isDebugEnabled()) {
			log.debug("getLovCtr ON BaseLov");
		}
        LovController controller = getLovCtrPeldany(ctrName, path, false);
        if (controller == null) {
        	path = "vpop.base.lov.";
        	controller = getLovCtrPeldany(ctrName, path, true);
        }
        return controller;
	}
	
	/**
	 * Loads the class without running its static initialisers and creates it through its no-arg
	 * constructor. Not-found errors are logged at debug level except on the last try, and any
	 * caught failure leaves the result null.
	 */
	public LovController getLovCtrPeldany(String ctrNev, String path, boolean utolsoProba) {
		LovController ctr = null;
		try {
			ctr = (LovController) Class.forName(path + ctrNev,
					false, getClass().getClassLoader()).newInstance();
			log.debug("CTR betoltve: " + ctr.getClass().getName());
		} catch (NoClassDefFoundError ncdfe) {
			if (utolsoProba) {
				log.error("Gui osztaly nem talalhato: '" + ctrNev
						+ "' a kovetkezo helyen: " + path);
				log.error("", ncdfe);
			} else {
				log.debug("Nem utso proba, NoClassDefFoundError: "
						+ path + ctrNev);
			}
		} catch (ClassNotFoundException cnfe) {
			if (utolsoProba) {
				log.error("Gui osztaly nem talalhato: " + ctrNev
						+ " a kovetkezo helyen: " + path);
				log.error("", cnfe);
			} else {
				log.debug("Nem utso proba, ClassNotFoundException: "
						+ path + ctrNev);
			}
		} catch (IllegalAccessException iae) {
			log.error("Gui osztaly nem peldanyosithato: " + ctrNev, iae);
		} catch (InstantiationException ie) {
			log.error("Gui osztaly nem peldanyosithato: " + ctrNev, ie);
		}
		return ctr;
	}

	/**
	 * @param aregLovLogic The aregLovLogic to set.
	 */
	public void setAregLovLogic(AregLovLogic aregLovLogic) {
		this.aregLovLogic = aregLovLogic;
	}

	/**
	 * @return Returns the aregLovLogic.
	 */
	public AregLovLogic getAregLovLogic() {
		return aregLovLogic;
	}
	
	/**
	 * A missing noSearch parameter counts as a request to search.
	 */
	private boolean needSearch(HttpServletRequest request){
		return !"true".equals(request.getParameter(NO_SEARCH_FIRST)) ;
	}
}
