/*
 * Holds one conversion configuration record as a plain mutable bean. It carries integer keys and a
 * position, two names, a conversion target with its parameter string, a template byte array, three
 * dates, and a document type identifier with minimum and maximum version strings. Each field is
 * set and read through a matching setter and getter, with no checks or conversion. toString
 * renders all of the fields for logging.
 */
package vpop.kkk.kozvetito.dto;

public class KonvertDTO {

    private int semaAzon;
    private int csatornaAzon;
    private int verzio;
    private int pozicio;
    private String nev;
    private String technev;
    private String konverzioTarget;
    /**
     * The array is stored by reference: setSablon keeps the caller's array and getSablon returns
     * that same array, so a change made on either side is visible on the other.
     */
    private byte[] sablon;
    private String konverzioParam;
    /**
     * The three dates are mutable java.util.Date objects, also kept by reference like sablon.
     */
    private java.util.Date tkelt;
    private java.util.Date ekezd;
    private java.util.Date evege;

    /**
     * The document type fields are free strings; nothing in this class compares the minimum and
     * maximum versions or checks their format.
     */
    private String dokTipusAzonosito;
    private String dokTipusMinVerzio;
    private String dokTipusMaxVerzio;

    /**
     * The no-argument constructor leaves the int fields at 0 and every reference null until the
     * setters fill them.
     */
    public KonvertDTO()
    {
    }

    /**
     * Builds a one-line dump of every field through the getters. Null strings and dates print as
     * "null" through StringBuilder.append. The template is summarised by its length only, so its
     * binary content never reaches the log.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("KonvertDTO[");
        sb.append("semaAzon=").append(getSemaAzon());
        sb.append(", csatornaAzon=").append(getCsatornaAzon());
        sb.append(", verzio=").append(getVerzio());
        sb.append(", pozicio=").append(getPozicio());
        sb.append(", nev=").append(getNev());
        sb.append(", technev=").append(getTechnev());
        sb.append(", konverzioTarget=").append(getKonverzioTarget());
        // A 1024-byte template prints "sablon hossza=1024"; a null template prints the fixed text
        // instead, which avoids calling .length on null.
        sb.append(", sablon hossza=").append((getSablon() == null) ? "nincs inicializalva" : "" + getSablon().length);
        sb.append(", konverzioParam=").append(getKonverzioParam());
        sb.append(", tkelt=").append(getTkelt());
        sb.append(", ekezd=").append(getEkezd());
        sb.append(", evege=").append(getEvege());
        sb.append(", dokTipusAzonosito=").append(getDokTipusAzonosito());
        sb.append(", dokTipusMinVerzio=").append(getDokTipusMinVerzio());
        sb.append(", dokTipusMaxVerzio=").append(getDokTipusMaxVerzio());
        sb.append("]");
        return sb.toString();
    }

    public void setSemaAzon(int semaAzon) {
        this.semaAzon = semaAzon;
    }
    public int getSemaAzon() {
        return semaAzon;
    }
    
    public void setCsatornaAzon(int csatornaAzon) {
        this.csatornaAzon = csatornaAzon;
    }
    public int getCsatornaAzon() {
        return csatornaAzon;
    }
    
    public void setVerzio(int verzio) {
        this.verzio = verzio;
    }
    public int getVerzio() {
        return verzio;
    }
    
    public void setNev(String nev) {
        this.nev = nev;
    }
    public String getNev() {
        return nev;
    }
    
    public void setTechnev(String technev) {
        this.technev = technev;
    }
    public String getTechnev() {
        return technev;
    }
    
    public void setKonverzioTarget(String konverzioTarget) {
        this.konverzioTarget = konverzioTarget;
    }
    public String getKonverzioTarget() {
        return konverzioTarget;
    }
    
    public void setSablon(byte[] sablon) {
        this.sablon = sablon;
    }
    public byte[] getSablon() {
        return sablon;
    }
    
    public void setTkelt(java.util.Date tkelt) {
        this.tkelt = tkelt;
    }
    public java.util.Date getTkelt() {
        return tkelt;
    }
    
    public void setEkezd(java.util.Date ekezd) {
        this.ekezd = ekezd;
    }
    public java.util.Date getEkezd() {
        return ekezd;
    }
    
    public void setEvege(java.util.Date evege) {
        this.evege = evege;
    }
    public java.util.Date getEvege() {
        return evege;
    }

    public void setPozicio(int pozicio) {
        this.pozicio = pozicio;
    }
    public int getPozicio() {
        return pozicio;
    }

    public void setKonverzioParam(String konverzioParam) {
        this.konverzioParam = konverzioParam;
    }
    public String getKonverzioParam() {
        return konverzioParam;
    }

    public void setDokTipusAzonosito(String dokTipusAzonosito) {
        this.dokTipusAzonosito = dokTipusAzonosito;
    }
    public String getDokTipusAzonosito() {
        return dokTipusAzonosito;
    }

    public void setDokTipusMinVerzio(String dokTipusMinVerzio) {
        this.dokTipusMinVerzio = dokTipusMinVerzio;
    }
    public String getDokTipusMinVerzio() {
        return dokTipusMinVerzio;
    }

    public void setDokTipusMaxVerzio(String dokTipusMaxVerzio) {
        this.dokTipusMaxVerzio = dokTipusMaxVerzio;
    }
    public String getDokTipusMaxVerzio() {
        return dokTipusMaxVerzio;
    }

}
