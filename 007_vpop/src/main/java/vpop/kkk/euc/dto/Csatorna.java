package vpop.kkk.euc.dto;

import java.util.Date;

/**
 * Mutable bean filled field by field through setters. It defines no equals or hashCode, so two
 * instances with the same azon and verzio are still distinct in collections.
 */
public class Csatorna
{

    /**
     * Primitive fields start at 0 or false. An unset azon cannot be told apart from a stored 0,
     * and an unset flag cannot be told apart from false.
     */
    private int azon;

    private int    verzio;

    private String technev;

    private String nev;

    private boolean uzemel;

    private boolean kjogadhato;

    private boolean jogell;

    private boolean semaell;

    private boolean fkuldhet;

    /**
     * The Date setters keep the reference they are given. A caller that later changes that Date
     * also changes this object.
     */
    private Date tkelt;

    private Date ekezd;

    private Date evege;

    /**
     * Megjelenítési szint.
     */
    private String megjszint;

    private boolean kozvetlen;

    /**
     * A szerviz csatorna azonosítója.
     */
    private int szervizCsatornaAzon;

    /**
     * Prints fields only up to evege. fkuldhet, megjszint, kozvetlen and szervizCsatornaAzon never
     * appear, so a log line built from this cannot show them. Unset strings and dates print as
     * "null".
     */
    @Override
    public String toString ()
    {
        StringBuilder sb = new StringBuilder ();
        sb.append ("[azon=").append (getAzon ());
        sb.append (", verzio=").append (getVerzio ());
        sb.append (", technev='").append (getTechnev ());
        sb.append (", nev='").append (getNev ());
        sb.append ("', uzemel=").append (isUzemel ());
        sb.append (", kjogadhato=").append (isKjogadhato ());
        sb.append (", jogell=").append (isJogell ());
        sb.append (", semaell=").append (isSemaell ());
        sb.append (", tkelt=").append (getTkelt ());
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
     * @param technev the technev to set
     */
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
     * @param uzemel the uzemel to set
     */
    public void setUzemel (boolean uzemel)
    {
        this.uzemel = uzemel;
    }

    /**
     * @return the uzemel
     */
    public boolean isUzemel ()
    {
        return uzemel;
    }

    /**
     * @param kjogadhato the kjogadhato to set
     */
    public void setKjogadhato (boolean kjogadhato)
    {
        this.kjogadhato = kjogadhato;
    }

    /**
     * @return the kjogadhato
     */
    public boolean isKjogadhato ()
    {
        return kjogadhato;
    }

    /**
     * @param jogell the jogell to set
     */
    public void setJogell (boolean jogell)
    {
        this.jogell = jogell;
    }

    /**
     * @return the jogell
     */
    public boolean isJogell ()
    {
        return jogell;
    }

    /**
     * @param semaell the semaell to set
     */
    public void setSemaell (boolean semaell)
    {
        this.semaell = semaell;
    }

    /**
     * @return the semaell
     */
    public boolean isSemaell ()
    {
        return semaell;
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

    /**
     * @param fkuldhet the fkuldhet to set
     */
    public void setFkuldhet (boolean fkuldhet)
    {
        this.fkuldhet = fkuldhet;
    }

    /**
     * @return the fkuldhet
     */
    public boolean isFkuldhet ()
    {
        return fkuldhet;
    }

    /**
     * @param megjszint the megjszint to set
     */
    public void setMegjszint (String megjszint)
    {
        this.megjszint = megjszint;
    }

    /**
     * @return the megjszint
     */
    public String getMegjszint ()
    {
        return megjszint;
    }

    /**
     * @param kozvetlen the kozvetlen to set
     */
    public void setKozvetlen (boolean kozvetlen)
    {
        this.kozvetlen = kozvetlen;
    }

    /**
     * @return the kozvetlen
     */
    public boolean isKozvetlen ()
    {
        return kozvetlen;
    }

    /**
     * @param szervizCsatornaAzon the szervizCsatornaAzon to set
     */
    public void setSzervizCsatornaAzon (int szervizCsatornaAzon)
    {
        // Being an int, a missing service channel reference reads as 0. Nothing here checks that
        // it points to an existing channel.
        this.szervizCsatornaAzon = szervizCsatornaAzon;
    }

    /**
     * @return the szervizCsatornaAzon
     */
    public int getSzervizCsatornaAzon ()
    {
        return szervizCsatornaAzon;
    }

}
