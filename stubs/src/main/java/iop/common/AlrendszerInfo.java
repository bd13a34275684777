/*
 * Stand-in for the maker's shared iop.common library (not available here): the members this
 * project calls.
 */
package iop.common;

/**
 * The subsystem the application runs as. Its name comes from the system property
 * "alrendszer.nev" (default "VPOP").
 */
public class AlrendszerInfo {

    private static final AlrendszerInfo INSTANCE = new AlrendszerInfo();

    public static AlrendszerInfo getAlrendszerInfo() {
        return INSTANCE;
    }

    public String getAlrendszerNev() {
        return System.getProperty("alrendszer.nev", "VPOP");
    }
}
