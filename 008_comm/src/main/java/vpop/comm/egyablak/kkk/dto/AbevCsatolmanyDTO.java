/*
 * Holds one attachment's descriptive fields, its bytes and its transformation tags, plus the
 * FeldolgozContext that a processor attaches in storeAttachment and through whose outputStream the
 * content is then written. AttachmentEnvelope keeps these DTOs in a list and finds one by
 * comparing getId with equals.
 */
package vpop.comm.egyablak.kkk.dto;

import java.util.List;

import vpop.comm.egyablak.kkk.dao.FeldolgozContext;
import vpop.comm.egyablak.kkk.stax.TransformationTag;

public class AbevCsatolmanyDTO {
	
	private String xmlId;
	/**
	 * The envelope lookup calls equals on each stored id, so every DTO held in an envelope needs a
	 * non-null id.
	 */
	private String id;
	private String mimeType;
	private String formatum;
	private String nev;
	private String megjegyzes;
	private byte[] csatolmany;
	/**
	 * Null until a processor's storeAttachment sets it. The attachment handler and close methods
	 * read it, so they need that call first.
	 */
	private FeldolgozContext attContext;
	
	private List<TransformationTag> transformations;
	
	public void setXmlId(String xmlId) {
		this.xmlId = xmlId;
	}
	public String getXmlId() {
		return xmlId;
	}

	public void setId(String id) {
		this.id = id;
	}
	public String getId() {
		return id;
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
	public void setCsatolmany(byte[] csatolmany) {
		this.csatolmany = csatolmany;
	}
	public byte[] getCsatolmany() {
		return csatolmany;
	}
	public void setAttContext(FeldolgozContext attContext) {
		this.attContext = attContext;
	}
	public FeldolgozContext getAttContext() {
		return attContext;
	}
	
	/**
	 * Lists every field except csatolmany, so the line stays short whatever the attachment size.
	 * attContext prints through Object.toString, because FeldolgozContext has no override.
	 */
	public String toString () {
		StringBuilder sb = new StringBuilder();
		sb.append("AbevCsatolmanyDTO[xmlId=").append("'").append(xmlId);
		sb.append("',").append(" id=").append(id);
		sb.append(", mimetype=").append("'").append(mimeType);
		sb.append("',").append(" formatum=").append("'").append(formatum);
		sb.append("',").append(" nev=").append("'").append(nev);
		sb.append("',").append(" megjegyzes=").append("'").append(megjegyzes);
		sb.append("',").append(" attContext=").append(attContext);
		sb.append(", transzformaciok: " + transformations);
		sb.append("]");
		return sb.toString();
	}
	
	public void setTransformations(List<TransformationTag> transformations) {
		this.transformations = transformations;
	}
	public List<TransformationTag> getTransformations() {
		return transformations;
	}
	
}
