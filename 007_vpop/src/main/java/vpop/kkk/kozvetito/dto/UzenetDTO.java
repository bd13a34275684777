/*
 * Holds one message record: numeric ids, addressing, a client flag, GUIDs, four timestamps kept as
 * epoch milliseconds, workflow and transfer data, and an attached UzenetXmlDTO for the payload.
 * The ResultSet constructors map a query row by reading every column into locals and then applying
 * the setters. The extra-type constructors run that mapping first and then call initExtraType for
 * the optional channel and schema name columns. A flag chooses whether the payload is copied into
 * a byte array or left as a blob stream for the caller to read.
 */
package vpop.kkk.kozvetito.dto;

import java.sql.Blob;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

public class UzenetDTO {
    public static final String UZENET_OSZTALY_TIPUS = "normal";

    /**
     * Selectors for initExtraType: 0 reads no extra columns, while 1 also reads CSATORNA_TECHNEV
     * and SEMA_NEV.
     */
    public static final int EXTRATYPE_NO_EXTRA = 0;
    public static final int EXTRATYPE_CSATSEMA_NEV = 1;
    
    /**
     * The clipId value for which isNoArchive returns true; the match is exact and case-sensitive.
     */
    public static final String CLIPID_NOARCHIVE = "NOARCHIVE";
    
	private long id;
	private int csatornaAzon;  
	private int felhasznaloAzon;  
	private int semaAzon;
	private String cimzett;
	private String valaszCimzett;	
	private boolean ugyfelKuldte;
	private String guid;
	private String refGuid;
	/**
	 * The timestamps are epoch milliseconds; the ResultSet mapping stores 0 for a NULL column, and
	 * timestampToString prints 0 as null.
	 */
	private long bekuldesTS;	
	private long atvetelTS;	
	private long atadhatoTS;	
	private long atadasTS;
	private int workflowID;
	private String transzferIrany;
	private String uzenetOsztalyTipus;
	
	private String kepviseltUgyfel;
	
	/**
	 * The ResultSet constructors always replace this with a new UzenetXmlDTO, while the no-arg and
	 * field-by-field constructors leave it null.
	 */
	private UzenetXmlDTO uzenetXml = null;
	
	// ha leszukitett lekeres volt
	private String csatornaTechnev;
	/**
	 * Both this and csatornaTechnev stay null unless initExtraType runs with
	 * EXTRATYPE_CSATSEMA_NEV.
	 */
	private String semaNev;	
	
    private int ugyfelAzon;
    
    private String kuldo;
    private String clipId;
    /**
     * Priority and ordinal are boxed so that a NULL column maps to null instead of 0.
     */
    private Integer priority;
    private String orderTag;
    private Integer ordinal;
    
    /**
     * Three states: null when LAST_MESSAGE is NULL, true only for "T", and false for any other
     * value.
     */
    private Boolean lastMessage;
	
	public UzenetDTO() {
	}
	
	/**
	 * Sets fields one by one; cimzett, valaszCimzett, orderTag, ordinal, lastMessage and uzenetXml
	 * keep their defaults (null).
	 */
	public UzenetDTO(long id, int csatornaAzon, int felhasznaloAzon, int semaAzon, boolean ugyfelKuldte,
                     String guid, String refGuid, long bekuldesTS, long atvetelTS, long atadhatoTS,
                     long atadasTS, int workflowID, String transzferIrany, String uzenetOsztalyTipus,
                     String kepviseltUgyfel, int ugyfelAzon, String kuldo, String clipId, Integer priority) {
	    super();
	    this.id = id;
	    this.csatornaAzon = csatornaAzon;
	    this.felhasznaloAzon = felhasznaloAzon;
	    this.semaAzon = semaAzon;
	    this.ugyfelKuldte = ugyfelKuldte;
	    this.guid = guid;
	    this.refGuid = refGuid;
	    this.bekuldesTS = bekuldesTS;
	    this.atvetelTS = atvetelTS;
	    this.atadhatoTS = atadhatoTS;
	    this.atadasTS = atadasTS;
	    this.workflowID = workflowID;
	    this.transzferIrany = transzferIrany;
	    this.uzenetOsztalyTipus = uzenetOsztalyTipus;
	    this.kepviseltUgyfel = kepviseltUgyfel;
        this.ugyfelAzon = ugyfelAzon;
        this.kuldo = kuldo;
        this.clipId = clipId;
        this.priority = priority;
    }

    /**
     * Same as the two-argument form with getXmlAsStream false, so the whole payload is copied into
     * memory.
     */
    public UzenetDTO(ResultSet rs) throws SQLException {
	    this(rs, false);
	}
	
	/**
	 * The query must return every column read here, plus UZENET_XML_LENGTH when getXmlAsStream is
	 * true; JDBC throws SQLException for an unknown column label.
	 */
	public UzenetDTO(ResultSet rs, boolean getXmlAsStream) throws SQLException {
        long id = rs.getLong("ID");  
        int csatornaAzon = rs.getInt("EUC_CSATORNA_AZON");  
        int felhAzon = rs.getInt("EUC_FELH_AZON");  
        int schemaAzon = rs.getInt("EUC_SEMA_AZON");  
        String cimzett = rs.getString("CIMZETT");  
        String valaszCimzett = rs.getString("VALASZ_CIMZETT"); 	
        String ugyfelKuldte = rs.getString("UGYFEL_KULDTE");  
        String guid = rs.getString("GUID");  
        String refGuid = rs.getString("REF_GUID");  
        Timestamp bekuldes = rs.getTimestamp("BEKULDES");  
        Timestamp atvetel = rs.getTimestamp("ATVETEL");  
        Timestamp atadhato = rs.getTimestamp("ATADHATO");  
        Timestamp atadas = rs.getTimestamp("ATADAS");  
        int workflowID = rs.getInt("KOZV_WORKFLOW_ID");  
        String transzferIrany = rs.getString("TRANSZFER_IRANY");
        String uzenetOsztalyTipus = rs.getString("UZENET_OSZTALY_TIPUS");
        String kepviseltUgyfel = rs.getString("KEPVISELT_UGYFEL");
        int ugyfelAzon = rs.getInt("EUC_UGYFEL_AZON");
        String kuldo = rs.getString("KULDO");
        Blob xmlBlob = rs.getBlob("UZENET_XML");
        String contentType = rs.getString("CONTENT_TYPE");
        int pozicio = rs.getInt("POZICIO");
        String clipId = rs.getString("CLIP_ID");
        // getInt returns 0 for SQL NULL, so wasNull must be checked right after this read and
        // before any other column is read, because it refers only to the last column read.
        Integer priority = rs.getInt("PRIORITY");
        if(rs.wasNull()) {
            priority = null;
        }
        String orderTag = rs.getString("ORDER_TAG");
        // Same NULL check as priority; moving another read between getInt and wasNull would break
        // it.
        Integer ordinal = rs.getInt("ORDINAL");
        if(rs.wasNull()) {
            ordinal = null;
        }
        String lastMsg = rs.getString("LAST_MESSAGE");
        
        setId(id);
        setCsatornaAzon(csatornaAzon);
        setFelhasznaloAzon(felhAzon);
        setSemaAzon(schemaAzon);
        setCimzett(cimzett); 
        setValaszCimzett(valaszCimzett);
        // Only the exact string "T" gives true; "t", "Y" or NULL all give false.
        setUgyfelKuldte("T".equals(ugyfelKuldte));
        setGuid(guid);
        setRefGuid(refGuid);
        // A NULL timestamp becomes 0 because the fields are primitive longs; for example a NULL
        // ATADAS gives atadasTS 0.
        setBekuldesTS(bekuldes != null ? bekuldes.getTime() : 0);
        setAtvetelTS(atvetel != null ? atvetel.getTime() : 0);
        setAtadhatoTS(atadhato != null ? atadhato.getTime() : 0);
        setAtadasTS(atadas != null ? atadas.getTime() : 0);
        setWorkflowID(workflowID);
        setTranszferIrany(transzferIrany);
        setUzenetOsztalyTipus(uzenetOsztalyTipus);
        setKepviseltUgyfel(kepviseltUgyfel);
        setUgyfelAzon(ugyfelAzon);
        setKuldo(kuldo);
        setClipId(clipId);
        setPriority(priority);
        setOrderTag(orderTag);
        setOrdinal(ordinal);
        setLastMessage(lastMsg == null ? null : "T".equals(lastMsg));
        
        // The payload DTO is created even when UZENET_XML is NULL, so getUzenetXml is never null
        // after this constructor; only its bytes or stream are null then.
        UzenetXmlDTO uzenetXmlDTO = new UzenetXmlDTO();
        uzenetXmlDTO.setUzenetId(id);
        // In streaming mode the length comes from the separate UZENET_XML_LENGTH column, not from
        // the blob. setXml is never called, so getXml stays null and UzenetXmlDTO.toString reports
        // the payload as not initialized.
        if (getXmlAsStream) {
            uzenetXmlDTO.setInputStreamLength(rs.getLong("UZENET_XML_LENGTH"));
            uzenetXmlDTO.setInputStream(xmlBlob != null ? xmlBlob.getBinaryStream() : null);
        } else {
            // az xml-t blobkent kerjuk le
            byte[] xmlContent = null;
            if (xmlBlob != null) {
                // Copies the whole blob starting at its first byte, because JDBC blob positions
                // start at 1.
                xmlContent = xmlBlob.getBytes(1, (int) xmlBlob.length());
            }
            // This is the first setXml call on the new DTO, so it only marks the payload as
            // initialized; xmlValtozott stays false until a later setXml. This holds even when
            // xmlContent is null.
            uzenetXmlDTO.setXml(xmlContent);
        }
        uzenetXmlDTO.setContentType(contentType);
        uzenetXmlDTO.setPosition(pozicio);
        setUzenetXml(uzenetXmlDTO);
	}
    
    /**
     * Any extraType other than EXTRATYPE_CSATSEMA_NEV reads no extra columns.
     */
    public UzenetDTO(ResultSet rs, int extraType) throws SQLException {
        this(rs, extraType, false);
    }

    public UzenetDTO(ResultSet rs, int extraType, boolean getXmlAsStream) throws SQLException {
        // The base mapping runs first, so the extra columns are added to an object that is already
        // fully filled.
        this(rs, getXmlAsStream);
        initExtraType(rs, extraType);
    }

    /**
     * Only value 1 is handled here; any other value, including EXTRATYPE_NO_EXTRA, leaves
     * csatornaTechnev and semaNev unchanged. Because the method is protected, a subclass can
     * override it to read further columns.
     */
    protected void initExtraType(ResultSet rs, int extraType) throws SQLException {
        if (extraType == EXTRATYPE_CSATSEMA_NEV) {
            setCsatornaTechnev(rs.getString("CSATORNA_TECHNEV"));
            setSemaNev(rs.getString("SEMA_NEV"));
        }
    }

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
	 	sb.append("[id=").append(getId());
	 	sb.append(", csatornaAzon=").append(getCsatornaAzon());
        sb.append(", felhasznaloAzon=").append(getFelhasznaloAzon());
        sb.append(", semaAzon=").append(getSemaAzon());
        sb.append(", cimzett='").append(getCimzett());
        sb.append("', valaszCimzett='").append(getValaszCimzett());
        sb.append("', ugyfelKuldte=").append(isUgyfelKuldte());
        sb.append(", guid=").append(getGuid());
        sb.append(", refGuid=").append(getRefGuid());
	 	sb.append(", bekuldesTS=").append(timestampToString(getBekuldesTS()));
	 	sb.append(", atvetelTS=").append(timestampToString(getAtvetelTS()));
        sb.append(", atadhatoTS=").append(timestampToString(getAtadhatoTS()));
        sb.append(", atadasTS=").append(timestampToString(getAtadasTS()));
        sb.append(", workflowID=").append(getWorkflowID());
        sb.append(", transzferIrany=").append(getTranszferIrany());
        sb.append(", uzenetOsztalyTipus=").append(getUzenetOsztalyTipus());
        sb.append(", kepviseltUgyfel=").append(getKepviseltUgyfel());
        sb.append(", kuldo=").append(getKuldo());
        sb.append(", clipId=").append(getClipId());
        sb.append(", priority=").append(getPriority());
        sb.append(", orderTag=").append(getOrderTag());
        sb.append(", ordinal=").append(getOrdinal());
        sb.append(", lastMessage=").append(getLastMessage());
        // Checked explicitly so that a missing payload prints "null" instead of throwing on
        // toString.
        sb.append(", uzenetXml=").append(getUzenetXml() == null ? "null" : getUzenetXml().toString());
		sb.append("]");		
		return sb.toString();
	}
    
    /**
     * A null clipId gives false, because the comparison is made on the constant.
     */
    public boolean isNoArchive() {
        return UzenetDTO.CLIPID_NOARCHIVE.equals(clipId);
    }
	
	public void setId(long id) {
		this.id = id;
	}
	
	public long getId() {
		return id;
	}

    public void setCsatornaAzon(int csatornaAzon) {
        this.csatornaAzon = csatornaAzon;
    }
    
    public int getCsatornaAzon() {
        return csatornaAzon;
    }
    
    public void setFelhasznaloAzon(int felhasznaloAzon) {
        this.felhasznaloAzon = felhasznaloAzon;
    }
    
    public int getFelhasznaloAzon() {
        return felhasznaloAzon;
    }

    public void setSemaAzon(int semaAzon) {
        this.semaAzon = semaAzon;
    }
    
    public int getSemaAzon() {
        return semaAzon;
    }
    
    public void setCimzett(String cimzett) {
        this.cimzett = cimzett;
    }
    
    public String getCimzett() {
        return cimzett;
    }
    
    public void setValaszCimzett(String valaszCimzett) {
        this.valaszCimzett = valaszCimzett;
    }
    
    public String getValaszCimzett() {
        return valaszCimzett;
    }
    
	public void setUgyfelKuldte(boolean ugyfelKuldte) {
        this.ugyfelKuldte = ugyfelKuldte;
    }
	    
	public boolean isUgyfelKuldte() {
        return ugyfelKuldte;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }
    
    public String getGuid() {
        return guid;
    }

    public void setRefGuid(String refGuid) {
        this.refGuid = refGuid;
    }

    public String getRefGuid() {
        return refGuid;
    }
	
	public void setBekuldesTS(long bekuldesTS) {
		this.bekuldesTS = bekuldesTS;
	}
	
	public long getBekuldesTS() {
		return bekuldesTS;
	}
	
	public void setAtvetelTS(long atvetelTS) {
		this.atvetelTS = atvetelTS;
	}
	
	public long getAtvetelTS() {
		return atvetelTS;
	}

	public void setAtadhatoTS(long atadhatoTS) {
		this.atadhatoTS = atadhatoTS;
	}
	
	public long getAtadhatoTS() {
		return atadhatoTS;
	}
	
	public void setAtadasTS(long atadasTS) {
		this.atadasTS = atadasTS;
	}
	
	public long getAtadasTS() {
		return atadasTS;
	}
	
	public void setWorkflowID(int workflowID) {
		this.workflowID = workflowID;
	}
	
	public int getWorkflowID() {
		return workflowID;
	}
	
	public void setTranszferIrany(String transzferIrany) {
		this.transzferIrany = transzferIrany;
	}
	
	public String getTranszferIrany() {
		return transzferIrany;
	}
	
	/**
	 * Returns null for 0 or a negative value, so unset timestamps print as null; for example ts=0
	 * gives null. A positive value is formatted by Date.toString in the JVM's default time zone.
	 */
	protected String timestampToString(long ts) {
	    if (ts > 0) {
	        return new Date(ts).toString();
	    }
	    return null;
	}
	
	public void setUzenetXml(UzenetXmlDTO uzenetXml) {
		this.uzenetXml = uzenetXml;
	}
	
	public UzenetXmlDTO getUzenetXml() {
		return uzenetXml;
	}
	
	public void setUzenetOsztalyTipus(String uzenetOsztalyTipus) {
        this.uzenetOsztalyTipus = uzenetOsztalyTipus;
    }
    
    public String getUzenetOsztalyTipus() {
        return uzenetOsztalyTipus;
    }
    
    public void setCsatornaTechnev(String csatornaTechnev) {
        this.csatornaTechnev = csatornaTechnev;
    }
    
    public String getCsatornaTechnev() {
        return csatornaTechnev;
    }
    
    public void setSemaNev(String semaNev) {
        this.semaNev = semaNev;
    }
    
    public String getSemaNev() {
        return semaNev;
    }

    public void setUgyfelAzon(int ugyfelAzon) {
        this.ugyfelAzon = ugyfelAzon;
    }

    public int getUgyfelAzon() {
        return ugyfelAzon;
    }

    public void setKepviseltUgyfel(String kepviseltUgyfel) {
        this.kepviseltUgyfel = kepviseltUgyfel;
    }

    public String getKepviseltUgyfel() {
        return kepviseltUgyfel;
    }

    public void setKuldo(String kuldo) {
        this.kuldo = kuldo;
    }

    public String getKuldo() {
        return kuldo;
    }

    public void setClipId(String clipId) {
        this.clipId = clipId;
    }

    public String getClipId() {
        return clipId;
    }

    public void setPriority(Integer priority) {
        this.priority = priority;
    }

    public Integer getPriority() {
        return priority;
    }

    public void setOrderTag(String orderTag) {
        this.orderTag = orderTag;
    }

    public String getOrderTag() {
        return orderTag;
    }

    public void setOrdinal(Integer ordinal) {
        this.ordinal = ordinal;
    }

    public Integer getOrdinal() {
        return ordinal;
    }

    public void setLastMessage(Boolean lastMessage) {
        this.lastMessage = lastMessage;
    }

    public Boolean getLastMessage() {
        return lastMessage;
    }
}
