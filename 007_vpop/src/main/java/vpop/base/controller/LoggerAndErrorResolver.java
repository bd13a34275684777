/*
 * Exception resolver that logs, at error level, every exception passed to it. It then leaves view
 * selection to SimpleMappingExceptionResolver's configured mappings.
 */
package vpop.base.controller;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.handler.SimpleMappingExceptionResolver;

public class LoggerAndErrorResolver extends SimpleMappingExceptionResolver  {
	private static Logger ourLogger = Logger.getLogger(LoggerAndErrorResolver.class
			.getName());

	@Override
	public ModelAndView resolveException( final HttpServletRequest request,
			final HttpServletResponse response, final Object handler,
			final Exception ex) {
		ourLogger.error("LoggerAndErrorResolver:" ,ex);
		// When no mapping matches, the superclass returns null, so other resolvers or the
		// container handle the error.
		return super.resolveException(request, response, handler, ex);
	}


}
