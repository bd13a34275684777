/*
 * Stand-in for the maker's sign-on service iop.sso (not available here): instead of signing the
 * user on against the service, it signs each new HTTP session on as the test user of its init
 * parameters felhasznaloKod and vamhivatalKod (web.xml).
 */
package iop.sso;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Puts the test user into the session as "felhasznalo" when it holds none.
 */
public class BejelentkezesFilter implements Filter {

    private String felhasznaloKod;
    private String vamhivatalKod;

    public void init(FilterConfig config) {
        felhasznaloKod = config.getInitParameter("felhasznaloKod");
        vamhivatalKod = config.getInitParameter("vamhivatalKod");
    }

    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {
        HttpSession session = ((HttpServletRequest) request).getSession();
        if (session.getAttribute("felhasznalo") == null) {
            session.setAttribute("felhasznalo", new Felhasznalo(felhasznaloKod, vamhivatalKod));
        }
        chain.doFilter(request, response);
    }

    public void destroy() {
    }
}
