/*
 * Stand-in for the maker's sign-on service iop.sso (not available here): the members this
 * project calls.
 */
package iop.sso;

import java.io.Serializable;

/**
 * The signed-on user, kept in the HTTP session under "felhasznalo".
 */
public class Felhasznalo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String felhasznaloKod;
    private final String vamhivatalKod;

    public Felhasznalo(String felhasznaloKod, String vamhivatalKod) {
        this.felhasznaloKod = felhasznaloKod;
        this.vamhivatalKod = vamhivatalKod;
    }

    public String getFelhasznaloKod() {
        return felhasznaloKod;
    }

    public String getVamhivatalKod() {
        return vamhivatalKod;
    }
}
