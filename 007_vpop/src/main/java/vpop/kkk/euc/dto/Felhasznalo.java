package vpop.kkk.euc.dto;

import java.util.Date;

/**
 * Mutable bean without equals or hashCode, so collections compare instances by identity, not by
 * azon. aktivalt and letiltott are set independently, and nothing here stops both from being true
 * at once.
 */
public class Felhasznalo
{
    /**
     * Egyedi azonosító
     */
    private int     azon;
    /**
     * Verziószám
     */
    private int     verzio;
    /**
     * Ügyfél azonosító (FK)
     */
    private int     ugyfelAzon;
    /**
     * Felhasználó email címe
     */
    private String  email;
    /**
     * Viselt családi név
     */
    private String  vcsaladinev;
    /**
     * Viselt 1. utónév
     */
    private String  vutonev1;
    /**
     * Viselt 2. utónév
     */
    private String  vutonev2;
    /**
     * URL kód a felhasználóhoz
     */
    private String  urlkod;
    /**
     * Az urlkód típusa
     */
    private String  urlkodtip;
    /**
     * Igaz, ha a felhasználó aktivált
     */
    private boolean aktivalt;
    /**
     * A felhasználó letiltva igaz
     */
    private boolean letiltott;
    /**
     * No setter in this class validates its input. uskod and luskod accept any string, including
     * null and empty.
     */
    private String  uskod;
    /**
     * A felhasznalo rekord létrehozás időbélyege
     */
    private Date    tkelt;
    private String  luskod;
    private Date    lkelt;
    /**
     * Érvényesség kezdete
     */
    private Date    ekezd;
    /**
     * Érvényesség vége
     */
    private Date    evege;

    /**
     * Prints every field in declaration order, including email and the three name parts, so those
     * values reach any output this string is written to. Null strings and dates print as "null".
     */
    @Override
    public String toString ()
    {
        StringBuilder sb = new StringBuilder ();
        sb.append ("[azon=").append (getAzon ());
        sb.append (", verzio=").append (getVerzio ());
        sb.append (", ugyfelAzon=").append (getUgyfelAzon ());
        sb.append (", email='").append (getEmail ());
        sb.append (", vcsaladinev='").append (getVcsaladinev ());
        sb.append (", vutonev1='").append (getVutonev1 ());
        sb.append (", vutonev2='").append (getVutonev2 ());
        sb.append (", urlkod='").append (getUrlkod ());
        sb.append ("', urlkodtip='").append (getUrlkodtip ());
        sb.append ("', akitvalt='").append (isAktivalt ());
        sb.append ("', letiltott='").append (isLetiltott ());
        sb.append (", uskod=").append (getUskod ()); 
        sb.append (", tkelt=").append (getTkelt ());
        sb.append (", luskod=").append (getLuskod ());
        sb.append (", lkelt=").append (getLkelt ());
        sb.append (", ekezd=").append (getEkezd ());
        sb.append (", evege=").append (getEvege ());
        sb.append ("]");

        return sb.toString ();
    }

    /**
     * @param azon the azon to set
     */
    public void setAzon (int azon)
    {
        this.azon = azon;
    }

    /**
     * @return the azon
     */
    public int getAzon ()
    {
        return azon;
    }

    /**
     * @param verzio the verzio to set
     */
    public void setVerzio (int verzio)
    {
        this.verzio = verzio;
    }

    /**
     * @return the verzio
     */
    public int getVerzio ()
    {
        return verzio;
    }

    /**
     * @param ugyfelAzon the ugyfelAzon to set
     */
    public void setUgyfelAzon (int ugyfelAzon)
    {
        // ugyfelAzon is an int, so 0 stands for both an unset reference and a stored 0. No lookup
        // or check is made here.
        this.ugyfelAzon = ugyfelAzon;
    }

    /**
     * @return the ugyfelAzon
     */
    public int getUgyfelAzon ()
    {
        return ugyfelAzon;
    }

    /**
     * @param email the email to set
     */
    public void setEmail (String email)
    {
        // Stored as given, with no format check or trimming. Null and empty strings are both
        // accepted.
        this.email = email;
    }

    /**
     * @return the email
     */
    public String getEmail ()
    {
        return email;
    }

    /**
     * @param vcsaladinev the vcsaladinev to set
     */
    public void setVcsaladinev (String vcsaladinev)
    {
        this.vcsaladinev = vcsaladinev;
    }

    /**
     * @return the vcsaladinev
     */
    public String getVcsaladinev ()
    {
        return vcsaladinev;
    }

    /**
     * @param vutonev1 the vutonev1 to set
     */
    public void setVutonev1 (String vutonev1)
    {
        this.vutonev1 = vutonev1;
    }

    /**
     * @return the vutonev1
     */
    public String getVutonev1 ()
    {
        return vutonev1;
    }

    /**
     * @param vutonev2 the vutonev2 to set
     */
    public void setVutonev2 (String vutonev2)
    {
        this.vutonev2 = vutonev2;
    }

    /**
     * @return the vutonev2
     */
    public String getVutonev2 ()
    {
        return vutonev2;
    }

    /**
     * @param urlkod the urlkod to set
     */
    public void setUrlkod (String urlkod)
    {
        this.urlkod = urlkod;
    }

    /**
     * @return the urlkod
     */
    public String getUrlkod ()
    {
        return urlkod;
    }

    /**
     * @param urlkodtip the urlkodtip to set
     */
    public void setUrlkodtip (String urlkodtip)
    {
        this.urlkodtip = urlkodtip;
    }

    /**
     * @return the urlkodtip
     */
    public String getUrlkodtip ()
    {
        return urlkodtip;
    }

    /**
     * @param aktivalt the aktivalt to set
     */
    public void setAktivalt (boolean aktivalt)
    {
        this.aktivalt = aktivalt;
    }

    /**
     * @return the aktivalt
     */
    public boolean isAktivalt ()
    {
        return aktivalt;
    }

    /**
     * @param letiltott the letiltott to set
     */
    public void setLetiltott (boolean letiltott)
    {
        this.letiltott = letiltott;
    }

    /**
     * @return the letiltott
     */
    public boolean isLetiltott ()
    {
        return letiltott;
    }

    /**
     * @param uskod the uskod to set
     */
    public void setUskod (String uskod)
    {
        this.uskod = uskod;
    }

    /**
     * @return the uskod
     */
    public String getUskod ()
    {
        return uskod;
    }

    /**
     * @param tkelt the tkelt to set
     */
    public void setTkelt (Date tkelt)
    {
        // The Date setters keep the caller's reference rather than a copy. Later changes to that
        // Date show through this object.
        this.tkelt = tkelt;
    }

    /**
     * @return the tkelt
     */
    public Date getTkelt ()
    {
        return tkelt;
    }

    /**
     * @param luskod the luskod to set
     */
    public void setLuskod (String luskod)
    {
        this.luskod = luskod;
    }

    /**
     * @return the luskod
     */
    public String getLuskod ()
    {
        return luskod;
    }

    /**
     * @param lkelt the lkelt to set
     */
    public void setLkelt (Date lkelt)
    {
        this.lkelt = lkelt;
    }

    /**
     * @return the lkelt
     */
    public Date getLkelt ()
    {
        return lkelt;
    }

    /**
     * @param ekezd the ekezd to set
     */
    public void setEkezd (Date ekezd)
    {
        this.ekezd = ekezd;
    }

    /**
     * @return the ekezd
     */
    public Date getEkezd ()
    {
        return ekezd;
    }

    /**
     * @param evege the evege to set
     */
    public void setEvege (Date evege)
    {
        this.evege = evege;
    }

    /**
     * @return the evege
     */
    public Date getEvege ()
    {
        return evege;
    }

}
