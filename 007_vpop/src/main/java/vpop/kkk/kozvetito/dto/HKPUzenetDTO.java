package vpop.kkk.kozvetito.dto;

import java.sql.Blob;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

/**
 * HKP üzenetek DTO osztálya.
 */
public class HKPUzenetDTO extends UzenetDTO {
    /**
     * Uzenet osztaly tipus HKP uzenetekhez.
     */
    public final static String UZENET_OSZTALY_TIPUS = "hkp";
    
    // HKP üzenetek objektumtípusfüggő mezőinek jellemző értékei
    /**
     * A HKP üzenet jóváhagyási státuszát jelentő érték, ha a jóváhagyó nem létezik.
     */
    public static final String JOVAHAGYASI_STATUSZ_NO_APPROVER = "NoApprover";
    /** 
     * A HKP üzenet jóváhagyási státuszát jelentő érték, ha az üzenet jóváhagyásra vár.
     */
    public static final String JOVAHAGYASI_STATUSZ_PENDING = "Pending";
    /**
     * A HKP üzenet jóváhagyási státuszát jelentő érték, ha az üzenetet a jóváhagyó jóváhagyta.
     */
    public static final String JOVAHAGYASI_STATUSZ_APPROVED = "Approved";
    /**
     * A HKP üzenet jóváhagyási státuszát jelentő érték, ha az üzenetet a jóváhagyó elutasította.
     */
    public static final String JOVAHAGYASI_STATUSZ_DECLINED = "Declined";
    /**
     * A HKP üzenet jóváhagyási státuszát jelentő érték, ha a jóváhagyási határidő lejárt.
     */
    public static final String JOVAHAGYASI_STATUSZ_DEADLINE_EXPIRED = "DeadlineExpired";
    
    /**
     * A HKP üzenet hkp erteketet jelolo konstans, ha az üzenetet VPOP adta fel.
     */
    public static final String HKP_VPOP = "VPOP";
    /**
     * A HKP üzenet hkp erteketet jelolo konstans, ha az üzenetet NAV adta fel.
     */
    public static final String HKP_NAV = "NAV";

    private String erkeztetesiSzam;
    private String hivatkozasiSzam;
    private String kapcsolatiKod;
    /**
     * Milliseconds since the epoch; 0 means no value.
     */
    private long erkeztetesTS;
    /**
     * 0 when EUC_BEJELENTO_AZON was NULL.
     */
    private int bejelentoAzon;
    private String bejelentoNeve;
    private String bejelentoEmail;
    private String adoazon; 
    private String vpid;
    private String dokTipusAzonosito;
    private String dokTipusLeiras;
    private String dokTipusVerzio;
    private String fajlNev;
    /**
     * True only when the database flag was "T"; the same holds for rendszerUzenet.
     */
    private boolean valaszTitkositando;
    private boolean rendszerUzenet;
    private String webElofeldolgStatusz;
    private String webElofeldolgHiba;
    private String viszontAzonositasStatusz;
    private String digSignStatusz;
    private String digSignMezok;
    private String digSignInfo;
    private String digSignEllUskod;
    private Date digSignEllTKelt;
    private String webStatusz;
    /**
     * Raw bytes of the IDOPECSET blob; null when the column is NULL.
     */
    private byte[] idopecset; //BLOB
    private String sessionid;
    /**
     * Meant to hold one of the JOVAHAGYASI_STATUSZ_ constants, but the setter and the constructors
     * accept any string, including null.
     */
    private String jovahagyasiStatusz;
    private Date jovahagyasiHatarido;
    private Date jovahagyasTkelt;
    private String ebevBejelento;
    private String barkod;
    private String iktatoszam;
    /**
     * Meant to be HKP_VPOP or HKP_NAV, but nothing enforces it, and the database read may leave it
     * null.
     */
    private String hkp;
    private String feladoHivatalRovidNev;
    private String feladoHivatalAzonosito;
    
    /**
     * Paraméter nélküli konstruktor.
     */
    public HKPUzenetDTO() {
        // New instances default to "VPOP" as the sender. Only the ResultSet constructors read the
        // value from the database.
        this.setHkp(HKP_VPOP);
    }

    /**
     * Konstruktor az összes mező megadásával.
     *
     * @param id
     *            üzenet azonosító
     * @param csatornaAzon
     *            csatorna azonosító
     * @param felhasznaloAzon
     *            felhasználó azonosító
     * @param semaAzon
     *            adatbázis séma azonosító
     * @param ugyfelKuldte
     *            ügyfél küldte-e az üzenetet
     * @param guid
     *            üzenet globális azonosítója
     * @param refGuid
     *            referencia üzenet globális azonosítója
     * @param bekuldesTS
     *            beküldés időpontja
     * @param atvetelTS
     *            átvétel időpontja
     * @param atadhatoTS
     *            átadhatóvá válás időpontja
     * @param atadasTS
     *            átadás időpontja
     * @param workflowID
     *            workflow ID
     * @param transzferIrany
     *            Transzfer irány
     * @param uzenetOsztalyTipus
     *            Üzenet osztály típusa
     * @param kepviseltUgyfel
     *            A képviselt ügyfél
     * @param ugyfelAzon
     *            Ügyfélazonosító
     * @param kuldo
     *            Küldő
     * @param clipId
     *            Üzenet fájlazonosítója
     * @param priority
     *            Üzenet prioritása
     * @param erkeztetesiSzam
     *            Érkeztetési szám
     * @param hivatkozasiSzam
     *            Hivatkozási szám
     * @param kapcsolatiKod
     *            Kapcsolati kód
     * @param erkeztetesTS
     *            Az érkeztetés időpontja
     * @param bejelentoAzon
     *            A bejelentő azonosítója
     * @param bejelentoNeve
     *            A bejelentő neve
     * @param bejelentoEmail
     *            A bejelentő e-mail címe
     * @param adoazon
     *            Adóazonosító
     * @param vpid
     *            VPID
     * @param dokTipusAzonosito
     *            Dokumentum típus azonosítója
     * @param dokTipusLeiras
     *            Dokumentum típus leírása
     * @param dokTipusVerzio
     *            Dokumentum típus verziója
     * @param fajlNev
     *            Fájl neve
     * @param valaszTitkositando
     *            Válasz titkosítandó
     * @param rendszerUzenet
     *            Rendszerüzenet
     * @param webElofeldolgStatusz
     *            Webalkalmazás előfeldolgozás státusza
     * @param webElofeldolgHiba
     *            Webalkalmazás előfeldolgozás hibaüzenet
     * @param viszontAzonositasStatusz
     *            Viszontazonosítás státusza
     * @param digSignStatusz
     *            Digitális aláírás státusza
     * @param digSignMezok
     *            Digitális aláírás mezői
     * @param digSignInfo
     *            Digitális aláírás információi
     * @param digSignEllUskod
     *            Digitális aláírás ellenőrzés üskód
     * @param digSignEllTKelt
     *            Digitális aláírás ellenőrzési időpont
     * @param webStatusz
     *            Webes üzenet státusza
     * @param idopecset
     *            Időpecsét
     * @param sessionid
     *            Session ID
     * @param jovahagyasiStatusz
     *            Jóváhagyás státusza
     * @param jovahagyasiHatarido
     *            Jóváhagyás határideje
     * @param jovahagyasTkelt
     *            Jóváhagyás ideje
     */
    public HKPUzenetDTO(long id, int csatornaAzon, int felhasznaloAzon, int semaAzon, boolean ugyfelKuldte, String guid, String refGuid,
            long bekuldesTS, long atvetelTS, long atadhatoTS, long atadasTS, int workflowID, String transzferIrany, String uzenetOsztalyTipus,
            String kepviseltUgyfel, int ugyfelAzon, String kuldo, String clipId, Integer priority, String erkeztetesiSzam, String hivatkozasiSzam, String kapcsolatiKod,
            long erkeztetesTS, int bejelentoAzon, String bejelentoNeve, String bejelentoEmail, String adoazon, String vpid,
            String dokTipusAzonosito, String dokTipusLeiras, String dokTipusVerzio, String fajlNev, boolean valaszTitkositando,
            boolean rendszerUzenet, String webElofeldolgStatusz, String webElofeldolgHiba, String viszontAzonositasStatusz, String digSignStatusz,
            String digSignMezok, String digSignInfo, String digSignEllUskod, Date digSignEllTKelt, String webStatusz,
            byte[] idopecset, String sessionid, String jovahagyasiStatusz, Date jovahagyasiHatarido, Date jovahagyasTkelt) {
        // uzenetOsztalyTipus is passed on as given; this constructor does not force it to
        // UZENET_OSZTALY_TIPUS.
        super(id, csatornaAzon, felhasznaloAzon, semaAzon, ugyfelKuldte, guid, refGuid, bekuldesTS, atvetelTS, atadhatoTS, atadasTS,
                workflowID, transzferIrany, uzenetOsztalyTipus, kepviseltUgyfel, ugyfelAzon, kuldo, clipId, priority);
        
        this.erkeztetesiSzam = erkeztetesiSzam;
        this.hivatkozasiSzam = hivatkozasiSzam;
        this.kapcsolatiKod = kapcsolatiKod;
        this.erkeztetesTS = erkeztetesTS;
        this.bejelentoAzon = bejelentoAzon;
        this.bejelentoNeve = bejelentoNeve;
        this.bejelentoEmail = bejelentoEmail;
        this.adoazon = adoazon;
        this.vpid = vpid;
        this.dokTipusAzonosito = dokTipusAzonosito;
        this.dokTipusLeiras = dokTipusLeiras;
        this.dokTipusVerzio = dokTipusVerzio;
        this.fajlNev = fajlNev;
        this.valaszTitkositando = valaszTitkositando;
        this.rendszerUzenet = rendszerUzenet;
        this.webElofeldolgStatusz = webElofeldolgStatusz;
        this.webElofeldolgHiba = webElofeldolgHiba;
        this.viszontAzonositasStatusz = viszontAzonositasStatusz;
        this.digSignStatusz = digSignStatusz;
        this.digSignMezok = digSignMezok;
        this.digSignInfo = digSignInfo;
        this.digSignEllUskod = digSignEllUskod;
        this.digSignEllTKelt = digSignEllTKelt;
        this.webStatusz = webStatusz;
        // The array reference is stored as is, so later changes to the caller's array show up in
        // this object.
        this.idopecset = idopecset;
        this.sessionid = sessionid;
        this.jovahagyasiStatusz = jovahagyasiStatusz;
        this.jovahagyasiHatarido = jovahagyasiHatarido;
        this.jovahagyasTkelt = jovahagyasTkelt;
        // Callers of this constructor always get hkp "VPOP". ebevBejelento, barkod, iktatoszam and
        // the two sender office fields are not parameters here, so they stay null until set.
        this.setHkp(HKP_VPOP);
    }

    /**
     * Konstruktor adatbázis lekérdezéshez.
     *
     * @param rs
     *            adatbázis lekérdezés eredmény halmaza, objektum értékei ebből nyerhetők ki.
     * @throws SQLException
     *             adatlekérdezési hiba.
     */
    public HKPUzenetDTO(ResultSet rs) throws SQLException {
        // Reads XML fields as strings.
        this(rs, false);
    }

    /**
     * Konstruktor adatbázis lekérdezéshez.
     *
     * @param rs
     *            adatbázis lekérdezés eredmény halmaza, objektum értékei ebből nyerhetők ki.
     * @param getXmlAsStream
     *            XML mezők kinyerésének módja: true, ha streamként, false ha stringként nyerjük ki.
     * @throws SQLException
     *             adatlekérdezési hiba.
     */
    public HKPUzenetDTO(ResultSet rs, boolean getXmlAsStream) throws SQLException {
        // The base fields are read first, from the current row. Every column named below must
        // exist in the result set, or the getter throws SQLException.
        super(rs, getXmlAsStream);
        
        String erkeztetesiSzam = rs.getString("ERKEZTETESI_SZAM");
        String hivatkozasiSzam = rs.getString("HIVATKOZASI_SZAM");
        String kapcsolatiKod = rs.getString("KAPCSOLATI_KOD");
        Timestamp erkeztetes = rs.getTimestamp("ERKEZTETES");
        // getInt returns 0 for SQL NULL, so a missing reporter id cannot be told apart from the id
        // 0.
        int bejelentoAzon = rs.getInt("EUC_BEJELENTO_AZON");
        String bejelentoNeve = rs.getString("EUC_BEJELENTO_NEVE");
        String bejelentoEmail = rs.getString("EUC_BEJELENTO_EMAIL");
        String adoazon = rs.getString("ADOAZON");
        String vpid = rs.getString("VPID");
        String dokTipusAzonosito = rs.getString("DOK_TIPUS_AZONOSITO");
        String dokTipusLeiras = rs.getString("DOK_TIPUS_LEIRAS");
        String dokTipusVerzio = rs.getString("DOK_TIPUS_VERZIO");
        String fajlNev = rs.getString("FAJL_NEV");
        String valaszTitkositando = rs.getString("VALASZ_TITKOSITANDO");
        String rendszerUzenet = rs.getString("RENDSZER_UZENET");
        String webElofeldolgStatusz = rs.getString("WEB_ELOFELDOLG_STATUSZ");
        String webElofeldolgHiba = rs.getString("WEB_ELOFELDOLG_HIBA");
        String viszontAzonositasStatusz = rs.getString("VISZONT_AZONOSITAS_STATUSZ");
        String digSignStatusz = rs.getString("DIG_SIGN_STATUSZ");
        String digSignMezok = rs.getString("DIG_SIGN_MEZOK");
        String digSignInfo = rs.getString("DIG_SIGN_INFO");
        String digSignEllUskod = rs.getString("DIG_SIGN_ELL_USKOD");
        // getDate returns a java.sql.Date, which under JDBC carries a date without time of day.
        // ERKEZTETES is read with getTimestamp instead, so it keeps the time.
        java.sql.Date digSignEllTKelt = rs.getDate("DIG_SIGN_ELL_TKELT");
        String webStatusz = rs.getString("WEB_STATUSZ");
        Blob blob = rs.getBlob("IDOPECSET");
        byte[] idopecset = null;
        // A NULL IDOPECSET column leaves idopecset null, not an empty array.
        if (blob != null) {
            // Blob positions start at 1, so this reads the whole value. The length is cast to int,
            // so the stored value must stay below Integer.MAX_VALUE bytes (about 2 GiB) to be
            // copied whole.
            idopecset = blob.getBytes(1L, (int) blob.length());
        }
        String sessionid = rs.getString("SESSIONID");
        String jovahagyasiStatusz = rs.getString("JOVAHAGYASI_STATUSZ");
        // These two keep the java.sql.Date instance from the driver, which is a subclass of
        // java.util.Date. Unlike DIG_SIGN_ELL_TKELT, they are not copied into a plain Date.
        Date jovahagyasiHatarido = rs.getDate("JOVAHAGYASI_HATARIDO");
        Date jovahagyasTkelt = rs.getDate("JOVAHAGYAS_TKELT");
        String ebevBejelento = rs.getString("EBEV_BEJELENTO");
        String barkod = rs.getString("BARKOD");
        String iktatoszam = rs.getString("IKTATOSZAM");
        String hkp = rs.getString("HKP");
        String feladoHivatalRovidNev = rs.getString("FELADO_HIVATAL_RNEV");
        String feladoHivatalAzonosito = rs.getString("FELADO_HIVATAL_AZON");
        this.setErkeztetesiSzam(erkeztetesiSzam);
        this.setHivatkozasiSzam(hivatkozasiSzam);
        this.setKapcsolatiKod(kapcsolatiKod);
        // A NULL ERKEZTETES becomes 0L, so 0 stands for a missing value. For example, a timestamp
        // one second after the epoch gives 1000.
        this.setErkeztetesTS(erkeztetes != null ? erkeztetes.getTime() : 0L);
        this.setBejelentoAzon(bejelentoAzon);
        this.setBejelentoNeve(bejelentoNeve);
        this.setBejelentoEmail(bejelentoEmail);
        this.setAdoazon(adoazon);
        this.setVpid(vpid);
        this.setDokTipusAzonosito(dokTipusAzonosito);
        this.setDokTipusLeiras(dokTipusLeiras);
        this.setDokTipusVerzio(dokTipusVerzio);
        this.setFajlNev(fajlNev);
        // Only the exact flag "T" counts as true. NULL, "F", a lowercase "t" or any other value
        // all read as false, and the next line follows the same rule.
        this.setValaszTitkositando("T".equals(valaszTitkositando));
        this.setRendszerUzenet("T".equals(rendszerUzenet));
        this.setWebElofeldolgStatusz(webElofeldolgStatusz);
        this.setWebElofeldolgHiba(webElofeldolgHiba);
        this.setViszontAzonositasStatusz(viszontAzonositasStatusz);
        this.setDigSignStatusz(digSignStatusz);
        this.setDigSignMezok(digSignMezok);
        this.setDigSignInfo(digSignInfo);
        this.setDigSignEllUskod(digSignEllUskod);
        // The java.sql.Date is turned into a plain java.util.Date with the same millisecond value.
        // NULL stays null.
        this.setDigSignEllTKelt(digSignEllTKelt == null ? null : new Date(digSignEllTKelt.getTime()));
        this.setWebStatusz(webStatusz);
        this.setIdopecset(idopecset);
        this.setSessionid(sessionid);
        this.setJovahagyasiStatusz(jovahagyasiStatusz);
        this.setJovahagyasiHatarido(jovahagyasiHatarido);
        this.setJovahagyasTkelt(jovahagyasTkelt);
        this.setEbevBejelento(ebevBejelento);
        this.setBarkod(barkod);
        this.setIktatoszam(iktatoszam);
        // The HKP column replaces the "VPOP" default that the other constructors set. This
        // constructor never applies that default, so a NULL column leaves hkp null.
        this.setHkp(hkp);
        this.setFeladoHivatalRovidNev(feladoHivatalRovidNev);
        this.setFeladoHivatalAzonosito(feladoHivatalAzonosito);
    }

    /**
     * Konstruktor adatbázis lekérdezéshez.
     *
     * @param rs
     *            adatbázis lekérdezés eredmény halmaza, objektum értékei ebből nyerhetők ki.
     * @param extraType
     *            kiegészítő adatok típusa.
     * @throws SQLException
     *             adatlekérdezési hiba.
     */
    public HKPUzenetDTO(ResultSet rs, int extraType) throws SQLException {
        // Reads XML fields as strings before the extra data is loaded.
        this(rs, extraType, false);
    }

    /**
     * Konstruktor adatbázis lekérdezéshez.
     *
     * @param rs
     *            adatbázis lekérdezés eredmény halmaza, objektum értékei ebből nyerhetők ki.
     * @param extraType
     *            kiegészítő adatok típusa.
     * @param getXmlAsStream
     *            XML mezők kinyerésének módja: true, ha streamként, false ha stringként nyerjük ki.
     * @throws SQLException
     *             adatlekérdezési hiba.
     */
    public HKPUzenetDTO(ResultSet rs, int extraType, boolean getXmlAsStream) throws SQLException {
        // alap mezők betöltése
        this(rs, getXmlAsStream);
 
        // kiegészítő adatok betöltése az extraType alapján
        this.initExtraType(rs, extraType);
    }

    public void setErkeztetesiSzam(String erkeztetesiSzam) {
        this.erkeztetesiSzam = erkeztetesiSzam;
    }

    public String getErkeztetesiSzam() {
        return erkeztetesiSzam;
    }

    public void setHivatkozasiSzam(String hivatkozasiSzam) {
        this.hivatkozasiSzam = hivatkozasiSzam;
    }

    public String getHivatkozasiSzam() {
        return hivatkozasiSzam;
    }

    public void setKapcsolatiKod(String kapcsolatiKod) {
        this.kapcsolatiKod = kapcsolatiKod;
    }

    public String getKapcsolatiKod() {
        return kapcsolatiKod;
    }

    public void setErkeztetesTS(long erkeztetesTS) {
        this.erkeztetesTS = erkeztetesTS;
    }

    public long getErkeztetesTS() {
        return erkeztetesTS;
    }

    public void setBejelentoAzon(int bejelentoAzon) {
        this.bejelentoAzon = bejelentoAzon;
    }

    public int getBejelentoAzon() {
        return bejelentoAzon;
    }

    public void setBejelentoNeve(String bejelentoNeve) {
        this.bejelentoNeve = bejelentoNeve;
    }

    public String getBejelentoNeve() {
        return bejelentoNeve;
    }

    public void setBejelentoEmail(String bejelentoEmail) {
        this.bejelentoEmail = bejelentoEmail;
    }

    public String getBejelentoEmail() {
        return bejelentoEmail;
    }

    public void setAdoazon(String adoazon) {
        this.adoazon = adoazon;
    }

    public String getAdoazon() {
        return adoazon;
    }

    public void setVpid(String vpid) {
        this.vpid = vpid;
    }

    public String getVpid() {
        return vpid;
    }

    public void setDokTipusAzonosito(String dokTipusAzonosito) {
        this.dokTipusAzonosito = dokTipusAzonosito;
    }

    public String getDokTipusAzonosito() {
        return dokTipusAzonosito;
    }

    public void setDokTipusLeiras(String dokTipusLeiras) {
        this.dokTipusLeiras = dokTipusLeiras;
    }

    public String getDokTipusLeiras() {
        return dokTipusLeiras;
    }

    public void setDokTipusVerzio(String dokTipusVerzio) {
        this.dokTipusVerzio = dokTipusVerzio;
    }

    public String getDokTipusVerzio() {
        return dokTipusVerzio;
    }

    public void setFajlNev(String fajlNev) {
        this.fajlNev = fajlNev;
    }

    public String getFajlNev() {
        return fajlNev;
    }

    public void setValaszTitkositando(boolean valaszTitkositando) {
        this.valaszTitkositando = valaszTitkositando;
    }

    public boolean isValaszTitkositando() {
        return valaszTitkositando;
    }

    public void setRendszerUzenet(boolean rendszerUzenet) {
        this.rendszerUzenet = rendszerUzenet;
    }

    public boolean isRendszerUzenet() {
        return rendszerUzenet;
    }

    public void setWebElofeldolgStatusz(String webElofeldolgStatusz) {
        this.webElofeldolgStatusz = webElofeldolgStatusz;
    }

    public String getWebElofeldolgStatusz() {
        return webElofeldolgStatusz;
    }

    public void setWebElofeldolgHiba(String webElofeldolgHiba) {
        this.webElofeldolgHiba = webElofeldolgHiba;
    }

    public String getWebElofeldolgHiba() {
        return webElofeldolgHiba;
    }

    public void setViszontAzonositasStatusz(String viszontAzonositasStatusz) {
        this.viszontAzonositasStatusz = viszontAzonositasStatusz;
    }

    public String getViszontAzonositasStatusz() {
        return viszontAzonositasStatusz;
    }

    public void setDigSignStatusz(String digSignStatusz) {
        this.digSignStatusz = digSignStatusz;
    }

    public String getDigSignStatusz() {
        return digSignStatusz;
    }

    public void setDigSignMezok(String digSignMezok) {
        this.digSignMezok = digSignMezok;
    }

    public String getDigSignMezok() {
        return digSignMezok;
    }

    public void setDigSignInfo(String digSignInfo) {
        this.digSignInfo = digSignInfo;
    }

    public String getDigSignInfo() {
        return digSignInfo;
    }

    public void setDigSignEllUskod(String digSignEllUskod) {
        this.digSignEllUskod = digSignEllUskod;
    }

    public String getDigSignEllUskod() {
        return digSignEllUskod;
    }

    public void setDigSignEllTKelt(Date digSignEllTKelt) {
        this.digSignEllTKelt = digSignEllTKelt;
    }

    public Date getDigSignEllTKelt() {
        return digSignEllTKelt;
    }

    public void setWebStatusz(String webStatusz) {
        this.webStatusz = webStatusz;
    }

    public String getWebStatusz() {
        return webStatusz;
    }

    /**
     * Az objektum szöveges reprezentációja.
     *
     * @return Az objektum szöveges reprezentációja.
     */
    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder();
        // Every field, including the parent's text, appears here except the time stamp bytes
        // (idopecset).
        sb.append("HKPUzenetDTO[UzenetDTO=").append(super.toString());
        sb.append(", erkeztetesiSzam=").append(this.getErkeztetesiSzam());
        sb.append(", hivatkozasiSzam=").append(this.getHivatkozasiSzam());
        sb.append(", kapcsolatiKod=").append(this.getKapcsolatiKod());
        // erkeztetesTS is 0 when the registration time was NULL in the database, and
        // timestampToString receives that 0 unchanged.
        sb.append(", erkeztetesTS=").append(timestampToString(this.getErkeztetesTS()));
        sb.append(", bejelentoAzon=").append(this.getBejelentoAzon());
        sb.append(", bejelentoNeve=").append(this.getBejelentoNeve());
        sb.append(", bejelentoEmail=").append(this.getBejelentoEmail());
        sb.append(", adoazon=").append(this.getAdoazon());
        sb.append(", vpid=").append(this.getVpid());
        sb.append(", dokTipusAzonosito=").append(this.getDokTipusAzonosito());
        sb.append(", dokTipusLeiras=").append(this.getDokTipusLeiras());
        sb.append(", dokTipusVerzio=").append(this.getDokTipusVerzio());
        sb.append(", fajlNev=").append(this.getFajlNev());
        sb.append(", valaszTitkositando=").append(this.isValaszTitkositando());
        sb.append(", rendszerUzenet=").append(this.isRendszerUzenet());
        sb.append(", webElofeldolgStatusz=").append(this.getWebElofeldolgStatusz());
        sb.append(", webElofeldolgHiba=").append(this.getWebElofeldolgHiba());
        sb.append(", viszontAzonositasStatusz=").append(this.getViszontAzonositasStatusz());
        sb.append(", digSignStatusz=").append(this.getDigSignStatusz());
        sb.append(", digSignMezok=").append(this.getDigSignMezok());
        sb.append(", digSignInfo=").append(this.getDigSignInfo());
        sb.append(", digSignEllUskod=").append(this.getDigSignEllUskod());
        // Date fields print through Date.toString in the JVM default time zone, and as "null" when
        // absent.
        sb.append(", digSignEllTKelt=").append(this.getDigSignEllTKelt());
        sb.append(", webStatusz=").append(this.getWebStatusz());
        sb.append(", sessionid=").append(this.getSessionid());
        sb.append(", jovahagyasiStatusz=").append(this.getJovahagyasiStatusz());
        sb.append(", jovahagyasiHatarido=").append(this.getJovahagyasiHatarido());
        sb.append(", jovahagyasTkelt=").append(this.getJovahagyasTkelt());
        sb.append(", ebevBejelento=").append(this.getEbevBejelento());
        sb.append(", barkod=").append(this.getBarkod());
        sb.append(", iktatoszam=").append(this.getIktatoszam());
        sb.append(", hkp=").append(this.getHkp());
        sb.append(", feladoHivatalRovidNev=").append(this.getFeladoHivatalRovidNev());
        sb.append(", feladoHivatalAzonosito=").append(this.getFeladoHivatalAzonosito());
        sb.append("]");

        return sb.toString();
    }

    /**
     * Keeps the given reference without copying it; null is accepted.
     */
    public void setIdopecset(byte[] idopecset) {
        this.idopecset = idopecset;
    }

    /**
     * Returns the stored array itself, so changes made by the caller alter this object's time
     * stamp bytes.
     */
    public byte[] getIdopecset() {
        return idopecset;
    }

    public void setSessionid(String sessionid) {
        this.sessionid = sessionid;
    }

    public String getSessionid() {
        return sessionid;
    }

    public void setJovahagyasiStatusz(String jovahagyasiStatusz) {
        this.jovahagyasiStatusz = jovahagyasiStatusz;
    }

    public String getJovahagyasiStatusz() {
        return jovahagyasiStatusz;
    }

    public void setJovahagyasiHatarido(Date jovahagyasiHatarido) {
        this.jovahagyasiHatarido = jovahagyasiHatarido;
    }

    public Date getJovahagyasiHatarido() {
        return jovahagyasiHatarido;
    }

    public void setJovahagyasTkelt(Date jovahagyasTkelt) {
        this.jovahagyasTkelt = jovahagyasTkelt;
    }

    public Date getJovahagyasTkelt() {
        return jovahagyasTkelt;
    }

    public void setEbevBejelento(String ebevBejelento) {
        this.ebevBejelento = ebevBejelento;
    }

    public String getEbevBejelento() {
        return ebevBejelento;
    }

    public void setBarkod(String barkod) {
        this.barkod = barkod;
    }

    public String getBarkod() {
        return barkod;
    }

    public void setIktatoszam(String iktatoszam) {
        this.iktatoszam = iktatoszam;
    }

    public String getIktatoszam() {
        return iktatoszam;
    }

    /**
     * The value is not checked, so null and values other than HKP_VPOP and HKP_NAV are kept as
     * given.
     */
    public void setHkp(String hkp) {
        this.hkp = hkp;
    }

    public String getHkp() {
        return hkp;
    }

    public void setFeladoHivatalRovidNev(String feladoHivatalRovidNev) {
        this.feladoHivatalRovidNev = feladoHivatalRovidNev;
    }

    public String getFeladoHivatalRovidNev() {
        return feladoHivatalRovidNev;
    }

    public void setFeladoHivatalAzonosito(String feladoHivatalAzonosito) {
        this.feladoHivatalAzonosito = feladoHivatalAzonosito;
    }

    public String getFeladoHivatalAzonosito() {
        return feladoHivatalAzonosito;
    }
}
