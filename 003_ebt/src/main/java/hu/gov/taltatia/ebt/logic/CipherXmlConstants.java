/*
 * Names the namespace, prefix and local element names of the encrypted-data XML that the encrypter
 * writes and the decrypter reads, plus the ASiC-E MIME type. Classes implement the interface to
 * use these names unqualified.
 */
package hu.gov.taltatia.ebt.logic;

public interface CipherXmlConstants {
	public static final String ENC_NAMESPACE = "http://schemas.taltatia.gov.hu/xmlenc/1.0";
	public static final String ENC_PREFIX = "enc";
	public static final String ENC_DATA = "EncryptedData";
	public static final String ASIC_MIMETYPE = "application/vnd.etsi.asic-e+zip";
	public static final String KEYINFO = "KeyInfo";
	public static final String X509DATA = "X509Data";
	public static final String X509ISSUERSERIAL = "X509IssuerSerial";
	public static final String X509ISSUERNAME = "X509IssuerName";
	public static final String X509SERIALNUMBER = "X509SerialNumber";
	public static final String X509SKI = "X509Ski";
	public static final String X509SUBJECTNAME = "X509SubjectName";
	public static final String X509CERTIFICATE = "X509Certificate";
	public static final String CIPHERDATA = "CipherData";
	public static final String CIPHERVALUE = "CipherValue";

}
