/*
 * Data holder that pairs an original schema key with a secondary schema key, together with a
 * version number and creation and validity timestamps. Setters store values unchecked, getters
 * return them, and toString joins them into one line. No equals or hashCode is declared, so two
 * instances with equal keys are different objects, unlike Sema, which compares by azon and verzio.
 */
package vpop.kkk.euc.dto;

import java.util.Date;

public class MasodSema
{
    /**
     * Hivatkozás az eredeti sémára
     */
    private int  eSemaAzon;
    /**
     * Hivatkozás a másodlagos séma azon értékére
     */
    private int  mSemaAzon;
    /**
     * Not checked or changed by this class; it keeps whatever value the caller sets.
     */
    private int  verzio;
    /**
     * Rekord létrehozás időbélyege.
     */
    private Date tkelt;
    /**
     * Érvényesség kezdete
     */
    private Date ekezd;
    /**
     * Érvényesség vége
     */
    private Date evege;

    /**
     * A fresh object prints [eSemaAzon=0, mSemaAzon=0, verzio=0, tkelt=null, ekezd=null,
     * evege=null].
     */
    @Override
    public String toString ()
    {
        StringBuilder sb = new StringBuilder ();
        sb.append ("[eSemaAzon=").append (getESemaAzon ());
        sb.append (", mSemaAzon=").append (getMSemaAzon ());
        sb.append (", verzio=").append (getVerzio ());
        sb.append (", tkelt=").append (getTkelt ());
        sb.append (", ekezd=").append (getEkezd ());
        sb.append (", evege=").append (getEvege ());
        sb.append ("]");

        return sb.toString ();
    }

    public void setESemaAzon (int eSemaAzon)
    {
        this.eSemaAzon = eSemaAzon;
    }

    public int getESemaAzon ()
    {
        return eSemaAzon;
    }

    public void setMSemaAzon (int mSemaAzon)
    {
        this.mSemaAzon = mSemaAzon;
    }

    public int getMSemaAzon ()
    {
        return mSemaAzon;
    }

    public void setVerzio (int verzio)
    {
        this.verzio = verzio;
    }

    public int getVerzio ()
    {
        return verzio;
    }

    public void setTkelt (Date tkelt)
    {
        this.tkelt = tkelt;
    }

    public Date getTkelt ()
    {
        return tkelt;
    }

    /**
     * Nothing here requires ekezd to come before evege; either may be null.
     */
    public void setEkezd (Date ekezd)
    {
        this.ekezd = ekezd;
    }

    public Date getEkezd ()
    {
        return ekezd;
    }

    public void setEvege (Date evege)
    {
        this.evege = evege;
    }

    public Date getEvege ()
    {
        return evege;
    }
}
