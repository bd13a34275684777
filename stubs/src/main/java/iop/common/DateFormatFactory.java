/*
 * Stand-in for the maker's shared iop.common library (not available here): the members this
 * project calls.
 */
package iop.common;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Strict date formats, a new one for each call (SimpleDateFormat is not thread-safe). The
 * Hungarian forms are "yyyy.MM.dd" and "yyyy.MM.dd HH:mm".
 */
public class DateFormatFactory {

    public static final String HUN_DATE = "yyyy.MM.dd";
    public static final String HUN_DATETIME = "yyyy.MM.dd HH:mm";

    public static DateFormat getDateFormat(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setLenient(false);
        return format;
    }

    public static Date parseDate(String pattern, String s) throws ParseException {
        return getDateFormat(pattern).parse(s);
    }

    public static String formatDate(String pattern, Date date) {
        return getDateFormat(pattern).format(date);
    }

    public static Date parseHunDate(String s) throws ParseException {
        return parseDate(HUN_DATE, s);
    }

    public static Date parseHunDateTime(String s) throws ParseException {
        return parseDate(HUN_DATETIME, s);
    }

    public static String formatHunDate(Date date) {
        return formatDate(HUN_DATE, date);
    }

    public static String formatHunDateTime(Date date) {
        return formatDate(HUN_DATETIME, date);
    }
}
