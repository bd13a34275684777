package vpop.kkk.kozvetito.utils;

/**
 * Egyszeru segedosztaly, melyben az XML konfiguraciok letrehozasakor hasznalt
 * konstansok vannak definialva.
 */
public interface XMLConstants {
	
	/**
	 * Attribute names are matched exactly, so case matters.
	 */
	public static final String ID_ATTR="id";
	public static final String REFID_ATTR="refId";
}
