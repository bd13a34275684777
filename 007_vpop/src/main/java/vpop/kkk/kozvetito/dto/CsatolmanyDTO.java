/*
 * Carries one attachment of a message: its position, MIME type, format, name, remark, identifier,
 * virus check result and error, and its content. The content can be held as a byte array or as an
 * InputStream. The format and virus result start from the class constants BINARY and ?.
 * getTextFormatum maps the database format code to its display form.
 */
package vpop.kkk.kozvetito.dto;

import java.io.InputStream;

public class CsatolmanyDTO {
	
	/**
	 * Two pairs of format spellings: the upper-case codes used as stored values, and the
	 * mixed-case forms returned by getTextFormatum.
	 */
	public static final String FORMATUM_DB_XML = "XML";
	public static final String FORMATUM_DB_BINARY = "BINARY";
	public static final String FORMATUM_TEXT_XML = "Xml";
	public static final String FORMATUM_TEXT_BINARY = "Binary";
	
	/**
	 * Virus check codes. New objects start with the ? value until a result is set.
	 */
	public static final String VIRUS_ELL_ERED_UNKNOWN = "?";
	public static final String VIRUS_ELL_ERED_OK = "T";
	public static final String VIRUS_ELL_ERED_FAILED = "F";
	
	private long uzenetId;
	private int pozicio;
	private String mimeType;
	private String formatum = FORMATUM_DB_BINARY;
	private String nev;
	private String megjegyzes;
	private String csatolmanyAzon;
	private String virusEllenEredmeny = VIRUS_ELL_ERED_UNKNOWN;
	private String virusEllenHiba;
	
	/**
	 * The two content fields are independent. toString reports only whether the byte array is set,
	 * not the stream.
	 */
	private byte[] csatolmany;
	private InputStream inputStream;
	
	public String toString() {
		StringBuilder s = new StringBuilder();
		s.append("[kozvUzenetId=").append(getUzenetId());
		s.append(", pozicio=").append(getPozicio());
		s.append(", mimeType=").append(getMimeType());
		s.append(", formatum=").append(getFormatum());
		s.append(", nev=").append(getNev());
		s.append(", megjegyzes=").append(getMegjegyzes());
		s.append(", csatolmanyAzon=").append(getCsatolmanyAzon());
		s.append(", virusEllenEredmeny=").append(getVirusEllenEredmeny());
		s.append(", virusEllenHiba=").append(getVirusEllenHiba());
		s.append(", csatolmany: =").append((getCsatolmany() == null ? "nincs" : "van"));
		s.append("']");
		return s.toString();
	}
	
	public String getTextFormatum() {
		// Only the exact string XML maps to Xml. Any other value, including Xml or xml, maps to
		// Binary. A null formatum throws NullPointerException, because equals is called on it.
		return (getFormatum().equals(FORMATUM_DB_XML)) ? FORMATUM_TEXT_XML : FORMATUM_TEXT_BINARY;
	}
	
	public void setUzenetId(long uzenetId) {
		this.uzenetId = uzenetId;
	}

	public long getUzenetId() {
		return uzenetId;
	}

	public void setPozicio(int pozicio) {
		this.pozicio = pozicio;
	}

	public int getPozicio() {
		return pozicio;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setFormatum(String formatum) {
		this.formatum = formatum;
	}


	public String getFormatum() {
		return formatum;
	}


	public void setNev(String nev) {
		this.nev = nev;
	}


	public String getNev() {
		return nev;
	}


	public void setMegjegyzes(String megjegyzes) {
		this.megjegyzes = megjegyzes;
	}


	public String getMegjegyzes() {
		return megjegyzes;
	}


	public void setCsatolmanyAzon(String csatolmanyAzon) {
		this.csatolmanyAzon = csatolmanyAzon;
	}


	public String getCsatolmanyAzon() {
		return csatolmanyAzon;
	}

	public void setVirusEllenEredmeny(String virusEllenEredmeny) {
		this.virusEllenEredmeny = virusEllenEredmeny;
	}


	public String getVirusEllenEredmeny() {
		return virusEllenEredmeny;
	}


	public void setVirusEllenHiba(String virusEllenHiba) {
		this.virusEllenHiba = virusEllenHiba;
	}


	public String getVirusEllenHiba() {
		return virusEllenHiba;
	}


	public void setCsatolmany(byte[] csatolmany) {
		this.csatolmany = csatolmany;
	}


	public byte[] getCsatolmany() {
		return csatolmany;
	}


	public void setInputStream(InputStream inputStream) {
		this.inputStream = inputStream;
	}


	public InputStream getInputStream() {
		return inputStream;
	}
	
}
