package vpop.kkk.euc.dto;

import java.util.Date;

public class Sema
{

    /**
     * Elsődleges kulcs.
     */
    private int     azon;

    /**
     * Verzió sorszám.
     */
    private int     verzio;

    /**
     * A séma neve.
     */
    private String  nev;

    /**
     * Technológiai azonosító
     */
    private String technev;
    
    /**
     * A séma XSD tartalma.
     */
    private String  xsd;
    
    /**
     * Az xsd file neve
     */
    private String filenev;
    
    /**
     * A rekord létrehozás időbélyege.
     */
    private Date    tkelt;
    
    /**
     * Érvényesség kezdete
     */
    private Date    ekezd;
    
    /**
     * Érvényesség vége
     */
    private Date evege;

    /**
     * Prints the whole XSD text on its own lines after the other fields, so the output grows with
     * the size of the schema.
     */
    @Override
    public String toString ()
    {
        StringBuilder sb = new StringBuilder ();
        sb.append ("[azon=").append (getAzon ());
        sb.append (", verzio=").append (getVerzio ());
        sb.append (", nev='").append (getNev ());
        sb.append ("', technev='").append (getTechnev ());
        sb.append ("', tkelt=").append (getTkelt ());
        sb.append (", ekezd=").append (getEkezd ());
        sb.append (", evege=").append (getEvege ());
        sb.append (", filenev=").append (getFilenev ());
        sb.append (", xsd=\n").append (getXsd ());
        sb.append ("\n]");

        return sb.toString ();
    }

    /**
     * @param azon the azon to set
     */
    public void setAzon (int azon)
    {
        // azon and verzio feed equals and hashCode. Changing either while the object is in a
        // HashSet or is a HashMap key leaves it under the old hash, and lookups then miss it.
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
     * @param xsd the xsd to set
     */
    public void setXsd (String xsd)
    {
        this.xsd = xsd;
    }

    /**
     * @return the xsd
     */
    public String getXsd ()
    {
        return xsd;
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

    public void setTechnev (String technev)
    {
        this.technev = technev;
    }

    /**
     * @return the technev
     */
    public String getTechnev ()
    {
        return technev;
    }

    public void setFilenev (String filenev)
    {
        this.filenev = filenev;
    }

    /**
     * @return the filenev
     */
    public String getFilenev ()
    {
        return filenev;
    }
    
    /**
     * Two Sema objects are equal when azon and verzio match. nev, technev, xsd, filenev and the
     * dates are ignored. instanceof also accepts subclasses, and null returns false.
     */
    @Override
    public boolean equals (Object obj)
    {
        if ((obj != null) && (obj instanceof Sema))
        {
            Sema s = (Sema) obj;
            return (getAzon () == s.getAzon ()) && (getVerzio () == s.getVerzio ());
        }
        else
        {
            return false;
        }
    }

    /**
     * Uses the same two fields as equals, so equal objects share a hash. Example: azon 2 and
     * verzio 3 give 2*12345+3 = 24693. For azon above 173956 the product overflows and wraps,
     * which still gives a usable hash.
     */
    @Override
    public int hashCode ()
    {
        return getAzon () * 12345 + getVerzio ();
    }
}
