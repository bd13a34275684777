/*
 * Renders the "errors" view for the exception a previous step stored as request attribute
 * "exception", logging it at error level first.
 */
package vpop.base.controller;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.AbstractController;

public class ErrorController extends AbstractController {
	private static Logger ourLogger = Logger.getLogger(ErrorController.class.getName());

	public ModelAndView handleRequestInternal(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {

		Map m = new HashMap();

		// The cast requires the attribute to be an Exception; when it is absent, null is logged
		// and put in the model.
		Exception ex = (Exception) request.getAttribute("exception");

		ourLogger.error("error" ,ex);

		m.put("exception", ex);

		return new ModelAndView("errors", m);
	}
}
