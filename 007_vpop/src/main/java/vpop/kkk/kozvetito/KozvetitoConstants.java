/*
 * Declares a single shared String constant, NEW_XML_OUTPUTSTREAM.
 */
package vpop.kkk.kozvetito;

public interface  KozvetitoConstants {

    public static final String NEW_XML_OUTPUTSTREAM = "NewXmlOutputStream";
}
