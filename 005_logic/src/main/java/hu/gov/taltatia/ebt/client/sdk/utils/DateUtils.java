package hu.gov.taltatia.ebt.client.sdk.utils;

/**
 * XSD date-time text for the envelope's Created field, made by the same formatter the message
 * intermediary uses.
 */
public class DateUtils {

    private static final vpop.kkk.kozvetito.utils.DateUtils XSD_DATE_UTILS = new vpop.kkk.kozvetito.utils.DateUtils();

    static {
        XSD_DATE_UTILS.setXsdDateTimeFormat("yyyy-MM-dd'T'HH:mm:ssZ");
    }

    /**
     * @return e.g. "2010-01-04T00:15:00+01:00" in the default time zone
     */
    public static String toXsdDateTime(long time) {
        return XSD_DATE_UTILS.toXsdDateTime(time);
    }
}
