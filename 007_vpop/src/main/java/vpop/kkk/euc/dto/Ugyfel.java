package vpop.kkk.euc.dto;

import java.util.Date;

/**
 * Mutable bean with no equals or hashCode. Instances are compared by identity, never by azon or
 * verzio.
 */
public class Ugyfel
{

    /**
     * Egyedi azonosító.
     */
    private int     azon;

    /**
     * Verziószám.
     */
    private int     verzio;

    /**
     * Az ügyfél neve.
     */
    private String  nev;

    private String  vpid;

    /**
     * Adóazonosító.
     */
    private String  adoazon;

    private String  adoig;

    /**
     * Egyéb azonosító.
     */
    private String  egyebAzon;

    /**
     * As an int, an absent admin user reads as 0, the same as a stored 0.
     */
    private int     adminFelhAzon;

    private Date    adminFelhTkelt;

    private String  uskod;

    /**
     * Az ügyfél rekordjának létrehozás időbélyege.
     */
    private Date    tkelt;

    private String  luskod;

    private Date    lkelt;

    /**
     * Érvényesség kezdete.
     */
    private Date    ekezd;

    /**
     * Érvényesség vége.
     */
    private Date    evege;

    private Date    revege;

    private String  akod;

    /**
     * Az akod rögzítésének időbélyege.
     */
    private Date    akodTkelt;

    /**
     * Prints all eighteen fields, including nev and adoazon, so those values reach any output this
     * string is written to. Null strings and dates print as "null".
     */
    @Override
    public String toString ()
    {
        StringBuilder sb = new StringBuilder ();
        sb.append ("[azon=").append (getAzon ());
        sb.append (", verzio=").append (getVerzio ());
        sb.append (", nev='").append (getNev ());
        sb.append ("', vpid='").append (getVpid ());
        sb.append ("', adoazon='").append (getAdoazon ());
        sb.append ("', adoig='").append (getAdoig ());
        sb.append ("', egyebAzon=").append (getEgyebAzon ());
        sb.append ("', akod=").append (getAkod ());
        sb.append ("', akodTkelt=").append (getAkodTkelt ());
        sb.append (", adminFelhAzon=").append (getAdminFelhAzon ());
        sb.append (", adminFelhTkelt=").append (getAdminFelhTkelt ());
        sb.append (", uskod=").append (getUskod ());
        sb.append (", tkelt=").append (getTkelt ());
        sb.append (", luskod=").append (getLuskod ());
        sb.append (", lkelt=").append (getLkelt ());
        sb.append (", ekezd=").append (getEkezd ());
        sb.append (", evege=").append (getEvege ());
        sb.append (", revege=").append (getRevege ());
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
     * @param nev the nev to set
     */
    public void setNev (String nev)
    {
        this.nev = nev;
    }

    /**
     * @return the nev
     */
    public String getNev ()
    {
        return nev;
    }

    /**
     * @param vpid the vpid to set
     */
    public void setVpid (String vpid)
    {
        this.vpid = vpid;
    }

    /**
     * @return the vpid
     */
    public String getVpid ()
    {
        return vpid;
    }

    /**
     * @param adoig the adoig to set
     */
    public void setAdoig (String adoig)
    {
        this.adoig = adoig;
    }

    /**
     * @return the adoig
     */
    public String getAdoig ()
    {
        return adoig;
    }

    /**
     * @param egyebAzon the egyebAzon to set
     */
    public void setEgyebAzon (String egyebAzon)
    {
        this.egyebAzon = egyebAzon;
    }

    /**
     * @return the egyebAzon
     */
    public String getEgyebAzon ()
    {
        return egyebAzon;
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
        // The Date setters keep the caller's reference rather than a copy. Later changes to that
        // Date show through this object.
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
        // ekezd, evege and revege are stored as given. Nothing here checks that they are non-null
        // or that the start comes before either end.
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

    /**
     * @param revege the revege to set
     */
    public void setRevege (Date revege)
    {
        this.revege = revege;
    }

    /**
     * @return the revege
     */
    public Date getRevege ()
    {
        return revege;
    }

    /**
     * @param akod the akod to set
     */
    public void setAkod (String akod)
    {
        // Setting akod does not touch akodTkelt. The caller must set that timestamp separately to
        // keep the two in step.
        this.akod = akod;
    }

    /**
     * @return the akod
     */
    public String getAkod ()
    {
        return akod;
    }

    /**
     * @param adoazon the adoazon to set
     */
    public void setAdoazon (String adoazon)
    {
        // Stored as given, with no format or length check. Null and empty strings are both
        // accepted.
        this.adoazon = adoazon;
    }

    /**
     * @return the adoazon
     */
    public String getAdoazon ()
    {
        return adoazon;
    }

    /**
     * @param adminFelhTkelt the adminFelhTkelt to set
     */
    public void setAdminFelhTkelt (Date adminFelhTkelt)
    {
        this.adminFelhTkelt = adminFelhTkelt;
    }

    /**
     * @return the adminFelhTkelt
     */
    public Date getAdminFelhTkelt ()
    {
        return adminFelhTkelt;
    }

    /**
     * @param adminFelhAzon the adminFelhAzon to set
     */
    public void setAdminFelhAzon (int adminFelhAzon)
    {
        // Setting adminFelhAzon leaves adminFelhTkelt unchanged. Each has its own setter and is
        // kept only as the caller sets it.
        this.adminFelhAzon = adminFelhAzon;
    }

    /**
     * @return the adminFelhAzon
     */
    public int getAdminFelhAzon ()
    {
        return adminFelhAzon;
    }

    /**
     * @param akodTkelt the akodTkelt to set
     */
    public void setAkodTkelt (Date akodTkelt)
    {
        this.akodTkelt = akodTkelt;
    }

    /**
     * @return the akodTkelt
     */
    public Date getAkodTkelt ()
    {
        return akodTkelt;
    }

}
