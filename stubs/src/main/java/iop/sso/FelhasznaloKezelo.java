/*
 * Stand-in for the maker's sign-on service iop.sso (not available here): the members this
 * project calls.
 */
package iop.sso;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Signs users off: here the sign-on lives in the HTTP session alone, so signing off ends it.
 */
public class FelhasznaloKezelo {

    private static final FelhasznaloKezelo INSTANCE = new FelhasznaloKezelo();

    public static FelhasznaloKezelo getFelhasznaloKezelo() {
        return INSTANCE;
    }

    public void kileptet(HttpServletRequest request, String alrendszerNev) {
        HttpSession session = request.getSession(false);
        if (session != null) {
            session.invalidate();
        }
    }
}
