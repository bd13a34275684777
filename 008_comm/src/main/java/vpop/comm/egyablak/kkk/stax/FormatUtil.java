package vpop.comm.egyablak.kkk.stax;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Formátumkonvertálási rutinok.
 */
public class FormatUtil {

	/**
	 * These are shared templates. SimpleDateFormat is not thread-safe, so parseXmlDate parses with
	 * clones.
	 */
	private static final SimpleDateFormat DATE_FMT_TZ = new SimpleDateFormat(
			"yyyy-MM-dd'T'HH:mm:ssZ");
	private static final SimpleDateFormat DATE_FMT = new SimpleDateFormat(
			"yyyy-MM-dd'T'HH:mm:ss");

	/**
	 * A 2011-08-01T22:30:00+02:00 formátumú dátumot Date-ré konvertálja
	 * 
	 * @param value String
	 * @return Date
	 * @throws ParseException
	 */
	public static Date parseXmlDate(String value) throws ParseException {
		if (value == null) {
			return null;
		} else if (value.endsWith("Z")) {
			// A Z marker is UTC: "2011-08-01T22:30:00Z" is read as "2011-08-01T22:30:00+0000".
			return ((SimpleDateFormat) (DATE_FMT_TZ.clone())).parse(value.substring(0, value.length() - 1) + "+0000");
		} else if (value.length() >= 22) {
			// Drops the colon of the offset so that Z can read it: "2011-08-01T22:30:00+02:00"
			// becomes "2011-08-01T22:30:00+0200".
			String s = value.substring(0, 22) + value.substring(23);
			return ((SimpleDateFormat) (DATE_FMT_TZ.clone())).parse(s);
		} else {
			return ((SimpleDateFormat) (DATE_FMT.clone())).parse(value);
		}
	}
}
