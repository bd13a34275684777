/*
 * Carries a message payload in one of two forms: a byte array via setXml, or an InputStream with a
 * length supplied separately. UzenetDTO's ResultSet constructor fills one form or the other
 * depending on its stream flag. Two flags record whether the byte array was replaced after its
 * first assignment.
 */
package vpop.kkk.kozvetito.dto;

import java.io.InputStream;

public class UzenetXmlDTO  {
	private long uzenetId;
	private byte[] xml;
	private String contentType;
	private int position;
	/**
	 * The first setXml call only sets inicializalva; each later call sets xmlValtozott, even when
	 * it passes the same array or null. For example, set then set again gives xmlValtozott true.
	 */
	private boolean inicializalva = false;
	private boolean xmlValtozott = false;
	private InputStream inputStream;
	/**
	 * Stored apart from inputStream and never checked against it; it holds whatever length the
	 * caller supplies.
	 */
	private long inputStreamLength;
	
	@Override
	public String toString() {
		// az XML tartalma helyett csak a hossza kerul bele
		StringBuilder sb = new StringBuilder();
	 	sb.append("[uzenetId=").append(getUzenetId());
        // Prints only the byte count; a null array, which includes streaming mode, prints "nincs
        // inicializalva".
        sb.append(", xml hossz=").append(getXml() == null ? "nincs inicializalva" : getXml().length + "");
	 	sb.append(", contentType=").append(getContentType());
	 	sb.append(", position=").append(getPosition());
	 	sb.append(", xmlValtozott=").append(isXmlValtozott());
	 	sb.append("']");
	 	return sb.toString();
	}
	
	public void setUzenetId(long uzenetId) {
		this.uzenetId = uzenetId;
	}
	
	public long getUzenetId() {
		return uzenetId;
	}
	
	public void setXml(byte[] xml) {
		this.xml = xml;
		if (inicializalva) {
			xmlValtozott = true;
		} else {
			inicializalva = true;
		}
	}
	
	public byte[] getXml() {
		return xml;
	}
	
	public boolean isXmlValtozott() {
		return xmlValtozott;
	}
	
	public void setContentType(String contentType) {
		this.contentType = contentType;
	}
	
	public String getContentType() {
		return contentType;
	}
	
	public void setPosition(int position) {
		this.position = position;
	}
	
	public int getPosition() {
		return position;
	}

    public void setInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public void setInputStreamLength(long inputStreamLength) {
        this.inputStreamLength = inputStreamLength;
    }

    public long getInputStreamLength() {
        return inputStreamLength;
    }
}
