package vpop.kkk.euc.dto;

import java.util.Date;

/**
 * Mutable bean. letiltott and status are Boolean objects, so each can be true, false or null. The
 * int ids instead read 0 when unset.
 */
public class Naplo
{
    private int     id;
    private String  guid;
    private String  kerelemtip;
    /**
     * Modosított felhasználó Azon
     */
    private int     mfelhAzon;
    /**
     * Felhasználó Azon
     */
    private int     felhAzon;
    /**
     * Ügyfél Azon
     */
    private int     ugyfelAzon;
    private String  vcsaladinev;
    private String  vutonev1;
    private String  vutonev2;
    private String  email;
    /**
     * Null means no value was set. Unboxing it into a boolean throws NullPointerException, so
     * check for null first.
     */
    private Boolean letiltott;
    /**
     * Ügyfél-felhasználó jog Azon
     */
    private int     ugyfeljogAzon;
    /**
     * Ügyfél-felhasználó jog név
     */
    private String  ugyfeljogNev;
    private Date    ekezd;
    private Date    evege;
    /**
     * Same three-state rule as letiltott. Test for null before using it in a condition.
     */
    private Boolean status;
    private String  statustext;
    private Date    tkelt;

    /**
     * ugyfeljogNev is never printed. Null Boolean values print as "null". Email and the name parts
     * appear in full.
     */
    @Override
    public String toString ()
    {
        StringBuilder sb = new StringBuilder ();
        sb.append ("[id=").append (getId ());
        sb.append (", guid=").append (getGuid ());
        sb.append (", kerelemtip=").append (getKerelemtip ());
        sb.append (", mfelhAzon=").append (getMfelhAzon ());
        sb.append (", felhAzon=").append (getFelhAzon ());
        sb.append (", ugyfelAzon=").append (getUgyfelAzon ());
        sb.append (", vcsaladinev='").append (getVcsaladinev ());
        sb.append (", vutonev1='").append (getVutonev1 ());
        sb.append (", vutonev2='").append (getVutonev2 ());
        sb.append (", email='").append (getEmail());
        sb.append ("', letiltott='").append (getLetiltott ());
        sb.append ("', ugyfeljogAzon='").append (getUgyfeljogAzon ());
        sb.append (", ekezd=").append (getEkezd ());
        sb.append (", evege=").append (getEvege ());
        sb.append ("', status='").append (getStatus ());
        sb.append (", statustext=").append (getStatustext ());
        sb.append (", tkelt=").append (getTkelt ());
        sb.append ("]");

        return sb.toString ();
    }

    /**
     * @param id the id to set
     */
    public void setId (int id)
    {
        this.id = id;
    }

    /**
     * @return the id
     */
    public int getId ()
    {
        return id;
    }

    /**
     * @param guid the guid to set
     */
    public void setGuid (String guid)
    {
        this.guid = guid;
    }

    /**
     * @return the guid
     */
    public String getGuid ()
    {
        return guid;
    }

    /**
     * @param kerelemtip the kerelemtip to set
     */
    public void setKerelemtip (String kerelemtip)
    {
        this.kerelemtip = kerelemtip;
    }

    /**
     * @return the kerelemtip
     */
    public String getKerelemtip ()
    {
        return kerelemtip;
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
     * @param email the email to set
     */
    public void setEmail (String email)
    {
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
     * @param letiltott the letiltott to set
     */
    public void setLetiltott (Boolean letiltott)
    {
        this.letiltott = letiltott;
    }

    /**
     * @return the letiltott
     */
    public Boolean getLetiltott ()
    {
        // For a Boolean wrapper, bean introspection finds the property only through this get form.
        // An isLetiltott accessor would be ignored, because the is prefix applies only to
        // primitive boolean.
        return letiltott;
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
     * @param status the status to set
     */
    public void setStatus (Boolean status)
    {
        this.status = status;
    }

    /**
     * @return the status
     */
    public Boolean getStatus ()
    {
        return status;
    }

    /**
     * @param statustext the statustext to set
     */
    public void setStatustext (String statustext)
    {
        this.statustext = statustext;
    }

    /**
     * @return the statustext
     */
    public String getStatustext ()
    {
        return statustext;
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
     * @return Modosított felhasználó Azon
     */
    public int getMfelhAzon ()
    {
        return mfelhAzon;
    }

    /**
     * @param mfelhAzon Modosított felhasználó Azon
     */
    public void setMfelhAzon (int mfelhAzon)
    {
        // mfelhAzon and felhAzon are separate ids. The setter does not compare them, so both may
        // hold the same value.
        this.mfelhAzon = mfelhAzon;
    }

    /**
     * @return Felhasználó Azon
     */
    public int getFelhAzon ()
    {
        return felhAzon;
    }

    /**
     * @param felhAzon Felhasználó Azon
     */
    public void setFelhAzon (int felhAzon)
    {
        this.felhAzon = felhAzon;
    }

    /**
     * @return Ügyfél Azon
     */
    public int getUgyfelAzon ()
    {
        return ugyfelAzon;
    }

    /**
     * @param ugyfelAzon Ügyfél Azon
     */
    public void setUgyfelAzon (int ugyfelAzon)
    {
        this.ugyfelAzon = ugyfelAzon;
    }

    /**
     * @return Ügyfél-felhasználó jog Azon
     */
    public int getUgyfeljogAzon ()
    {
        return ugyfeljogAzon;
    }

    /**
     * @param ugyfeljogAzon Ügyfél-felhasználó jog Azon
     */
    public void setUgyfeljogAzon (int ugyfeljogAzon)
    {
        // Setting ugyfeljogAzon does not update ugyfeljogNev. The caller sets both to keep them in
        // step.
        this.ugyfeljogAzon = ugyfeljogAzon;
    }

    /**
     * @return Ügyfél-felhasználó jog név
     */
    public String getUgyfeljogNev ()
    {
        return ugyfeljogNev;
    }

    /**
     * @param ugyfeljogNev Ügyfél-felhasználó jog név
     */
    public void setUgyfeljogNev (String ugyfeljogNev)
    {
        this.ugyfeljogNev = ugyfeljogNev;
    }

}
