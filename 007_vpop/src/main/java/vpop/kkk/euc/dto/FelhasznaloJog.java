/*
 * Plain data holder that links a customer-user right record to a user by their integer keys,
 * together with a version number and three timestamps. Values go in through the setters and come
 * out through the getters, with no checks between them, and toString joins all six fields into one
 * bracketed line.
 */
package vpop.kkk.euc.dto;

import java.util.Date;

public class FelhasznaloJog
{
    /**
     * Ügyfél-felhasználó jogosultság rekord azonosító (FK)
     */
    private int  ugyfelJogAzon;
    /**
     * Felhasználó (FK)
     */
    private int  felhasznaloAzon;
    /**
     * Never incremented or compared here; it stays 0 until a caller sets it.
     */
    private int  verzio;
    /**
     * Rekord felvételének időbélyege.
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
     * Fields are appended in declaration order. A fresh object prints [ugyfelJogAzon=0,
     * felhasznaloAzon=0, verzio=0, tkelt=null, ekezd=null, evege=null].
     */
    @Override
    public String toString ()
    {
        StringBuilder sb = new StringBuilder ();
        sb.append ("[ugyfelJogAzon=").append (getUgyfelJogAzon ());
        sb.append (", felhasznaloAzon=").append (getFelhasznaloAzon ());
        sb.append (", verzio=").append (getVerzio ());
        sb.append (", tkelt=").append (getTkelt ());
        sb.append (", ekezd=").append (getEkezd ());
        sb.append (", evege=").append (getEvege ());
        sb.append ("]");

        return sb.toString ();
    }

    public void setUgyfelJogAzon (int ugyfelJogAzon)
    {
        this.ugyfelJogAzon = ugyfelJogAzon;
    }

    public int getUgyfelJogAzon ()
    {
        return ugyfelJogAzon;
    }

    public void setFelhasznaloAzon (int felhasznaloAzon)
    {
        this.felhasznaloAzon = felhasznaloAzon;
    }

    public int getFelhasznaloAzon ()
    {
        return felhasznaloAzon;
    }

    public void setVerzio (int verzio)
    {
        this.verzio = verzio;
    }

    public int getVerzio ()
    {
        return verzio;
    }

    /**
     * The Date reference is stored as given, so later changes to the caller's object show through
     * getTkelt.
     */
    public void setTkelt (Date tkelt)
    {
        this.tkelt = tkelt;
    }

    public Date getTkelt ()
    {
        return tkelt;
    }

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
