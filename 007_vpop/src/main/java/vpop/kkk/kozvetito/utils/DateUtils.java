/*
 * Formats epoch milliseconds as XSD dateTime, date and time strings using patterns given through
 * the setters. It also parses XSD dateTime text back to milliseconds with Axis2's ConverterUtil.
 * Each setter stores its pattern and builds the matching SimpleDateFormat. That setter must
 * therefore run before its format method, whose formatter is null until then.
 */
package vpop.kkk.kozvetito.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.apache.axis2.databinding.utils.ConverterUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DateUtils {

	private static final Log log = LogFactory.getLog(DateUtils.class);
	
	private String xsdDateTimeFormat;
	private DateFormat xsdDateTimeFormatter;

	private String xsdDateFormat;
	private DateFormat xsdDateFormatter;

	private String xsdTimeFormat;
	private DateFormat xsdTimeFormatter;
	
	public static void main(String args[]) throws Exception {
		DateFormat dfm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		dfm.setTimeZone(TimeZone.getTimeZone("CET"));
		// The demo parses a fixed time in the CET zone; the formatters built by the setters use
		// the JVM default zone.
		Date testDate = dfm.parse("2010-01-04 00:15:00");
		
		DateUtils du = new DateUtils();
		du.setXsdDateTimeFormat("yyyy-MM-dd'T'HH:mm:ssZ");
		du.setXsdDateFormat("yyyy-MM-dd");
		du.setXsdTimeFormat("HH:mm:ss");
		String n = du.toXsdDateTime(testDate.getTime());
		log.info("toXsdDateTime: "+n);
		n = du.toXsdDate(testDate.getTime());
		log.info("toXsdDate: "+n);
		n = du.toXsdTime(testDate.getTime());
		log.info("toXsdTime: "+n);
		n = "2008-06-03T08:56:40.2377948+02:00";
		int len = n.length();
		// Here len is 33, so the offset colon sits at index 30 and the plus sign at 27. Cutting
		// len-14 characters removes the seven-digit fraction and the offset, giving
		// 2008-06-03T08:56:40+0200.
		if (":".equals(n.substring(len-3,len-2)) && "+".equals(n.substring(len-6,len-5))) {
			String ds = n.substring(0,len-14)+"+"+n.substring(len-5,len-3)+n.substring(len-2);
			log.info(ds);
		}
	}

	public String toXsdDateTime(long time) {
		if (log.isDebugEnabled()) log.debug("toXsdDateTime called: "+time);
		// SimpleDateFormat keeps mutable state, so each call formats on its own clone and
		// concurrent calls do not share one instance.
		String dt = ((DateFormat)xsdDateTimeFormatter.clone()).format(new Date(time));
		// A Z pattern ends in a four-digit offset such as +0100. A colon is put before its last
		// two digits, giving +01:00 as XSD expects.
		String ds = dt.substring(0,dt.length()-2)+":"+dt.substring(dt.length()-2);
		if (log.isDebugEnabled()) log.debug("toXsdDateTime returning: "+ds);	
		return ds;
	}

	public String toXsdDate(long time) {
		if (log.isDebugEnabled()) log.debug("toXsdDate called: "+time);	
		String dt = ((DateFormat)xsdDateFormatter.clone()).format(new Date(time));
		if (log.isDebugEnabled()) log.debug("toXsdDate returning: "+dt);	
		return dt;
	}

	public String toXsdTime(long time) {
		if (log.isDebugEnabled()) log.debug("toXsdDate called: "+time);	
		String dt = ((DateFormat)xsdTimeFormatter.clone()).format(new Date(time));
		if (log.isDebugEnabled()) log.debug("toXsdDate returning: "+dt);	
		return dt;
	}

	
	public long fromXsdDateTime(String timeStr) throws ParseException {
		
		if (log.isDebugEnabled()) log.debug("fromXsdDateTime called: "+timeStr);
		// ConverterUtil parses the text into a Calendar, whose instant is returned as
		// milliseconds.
		return ConverterUtil.convertToDateTime(timeStr).getTimeInMillis();
	}
	
	public void setXsdDateTimeFormat(String xsdDateTimeFormat) {
		this.xsdDateTimeFormat = xsdDateTimeFormat;
		this.xsdDateTimeFormatter = new SimpleDateFormat(xsdDateTimeFormat);
	}
	
	public void setXsdDateFormat(String xsdDateFormat) {
		this.xsdDateFormat = xsdDateFormat;
		this.xsdDateFormatter = new SimpleDateFormat(xsdDateFormat);
	}

	public void setXsdTimeFormat(String xsdTimeFormat) {
		this.xsdTimeFormat = xsdTimeFormat;
		this.xsdTimeFormatter = new SimpleDateFormat(xsdTimeFormat);
	}

	public String getXsdDateTimeFormat() {
		return xsdDateTimeFormat;
	}

	public String getXsdDateFormat() {
		return xsdDateFormat;
	}

	public String getXsdTimeFormat() {
		return xsdTimeFormat;
	}
	
}
