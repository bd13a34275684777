/*
 * Multi-action controller for the shared pages of the application: the frameset, the welcome page,
 * a user message page, logout, the header and any named view. The logout and header actions read
 * the logged-in user from the session attribute "felhasznalo". Logout also needs the injected
 * LockLogic to release that user's locks.
 */
package vpop.base.controller;

import iop.common.AlrendszerInfo;
import iop.sso.Felhasznalo;
import iop.sso.FelhasznaloKezelo;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.multiaction.MultiActionController;
import org.springframework.web.servlet.view.UrlBasedViewResolver;

import vpop.base.logic.LockLogic;

public class BaseMultiActionController extends MultiActionController {

    private static final Log log = LogFactory.getLog(BaseMultiActionController.class);

    private LockLogic lockLogic;

	public ModelAndView frameset(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException,
			Exception {
		Map ctx = new HashMap();

		// The frameset gets this subsystem's info object in its model.
		ctx.put("alrendszer_info", AlrendszerInfo.getAlrendszerInfo());

		return new ModelAndView("common/frameset", ctx);
    }
	
	public ModelAndView udvozlet(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException,
			Exception {
		Map m = new HashMap();

		// Only a message key goes to the view, which resolves the welcome text.
		m.put("uzenet", "uzenet_rendszer_udvozlo");
		
		return new ModelAndView("udvozlet", m);
	}	
	
	public ModelAndView fhuzenet(HttpServletRequest request,
    		HttpServletResponse response) throws ServletException, IOException,
    		Exception {
			Map m = new HashMap();
			
			// The raw "hiba" parameter is passed on, or null when it is absent.
			m.put("hiba", request.getParameter("hiba"));
			
			return new ModelAndView("fhuzenet", m);
		}

	public ModelAndView kilep(HttpServletRequest request, HttpServletResponse response) {
		Felhasznalo felhasznalo = (Felhasznalo) request.getSession().getAttribute(
				"felhasznalo");
		// Locks are released only when a user is in the session, and before the user is logged out
		// of this subsystem.
		if (felhasznalo != null)
			lockLogic.unlock(request);
		FelhasznaloKezelo.getFelhasznaloKezelo().kileptet(request,
				AlrendszerInfo.getAlrendszerInfo().getAlrendszerNev());

		Map m = new HashMap();

		m.put("uzenet", "uzenet_bezar");
		return new ModelAndView("common/uzenet", m);
	}
	
	public ModelAndView kepernyo(HttpServletRequest request,
			HttpServletResponse response) {
		// Requires a logged-in user: the user code and office code are read without a null check.
		Felhasznalo felhasznalo = (Felhasznalo) request.getSession().getAttribute(
				"felhasznalo");

		Map m = new HashMap();

		m.put("uskod", felhasznalo.getFelhasznaloKod());
		m.put("vhkod", felhasznalo.getVamhivatalKod());

		m.put("kepernyo", request.getParameter("kepernyo"));
		return new ModelAndView("common/fejlec", m);
	}
	
    public ModelAndView template(HttpServletRequest request,
            HttpServletResponse response) {
        String template = request.getParameter("template");
        // View names starting with the redirect: or forward: prefix, or containing "..", are
        // rejected. For example, "redirect:/x" throws IllegalArgumentException, while
        // "common/fejlec" renders normally.
        if (template != null
                && (template.startsWith(UrlBasedViewResolver.REDIRECT_URL_PREFIX)
                        || template.startsWith(UrlBasedViewResolver.FORWARD_URL_PREFIX)
                        || template.indexOf("..") >= 0)) {
            throw new IllegalArgumentException("Invalid template name: " + template);
        }
        return new ModelAndView(template);
    }

    
    public void setLockLogic(LockLogic lockLogic) {
        this.lockLogic = lockLogic;
    }

    
    public LockLogic getLockLogic() {
        return lockLogic;
    }


}
