/*
 * Static helpers for the web layer: escaping quotes for HTML attributes, building date strings
 * from split request fields, comma-joining, checking date strings, reading code-to-name
 * dictionaries from the ETR_SZOTAR table into sorted maps, and hex-encoding strings. Each
 * dictionary reader borrows a connection from ConnectionOszto. In a finally block it hands the
 * connection back to ConnectionOszto.close together with the statement and the result set.
 * getLastDate parses its fixed far-future date on first use and keeps it in a static field.
 */
package vpop.base;

import iop.common.ConnectionOszto;
import iop.common.DateFormatFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

import vpop.base.constant.BaseConstant;

public class Util
{
  private static Logger ourLogger = Logger.getLogger(Util.class.getName());

  /**
   * Filled on first use by getLastDate; if parsing fails it stays null, and the next call tries
   * again.
   */
  private static Date lastDate = null;

  public static final Locale HUN_LOCALE = new Locale("hu", "Hu");

  public static Date getLastDate(){
    if (lastDate==null){
      DateFormat hunDateTimeSec = DateFormatFactory.getDateFormat(BaseConstant.S_HUN_DATETIMESEC_FORMAT);
      try
      {
        lastDate = hunDateTimeSec.parse("2099.12.31 23:59:59");
      } catch(ParseException pe)
      {
        ourLogger.error("Hibas konstans datum formatum.");
      }
    }
    return lastDate;
  }

  /**
   * Every double quote becomes &quot; so the value can sit inside a double-quoted HTML attribute;
   * null becomes the empty string.
   */
  public static String getHtmlKonvErtek(String ertek)
  {
    String ujErtek = ertek;
    if(ertek == null)
    {
      ujErtek = "";
    } else
    {
       ujErtek = replaceAll(ertek, "\"", "&quot;");
    }
    return ujErtek;
  }

  /**
   * Works like getHtmlKonvErtek, but single quotes become &#39; for single-quoted attributes.
   */
  public static String getHtmlKonvErtekAp(String ertek)
  {
    String ujErtek = ertek;
    if(ertek == null)
    {
      ujErtek = "";
    } else
    {
       ujErtek = replaceAll(ertek, "\'", "&#39;");
    }
    return ujErtek;
  }

  /**
   * Each pass splices replacement over the first match still present and searches again from the
   * start. So toreplace must not be empty and replacement must not contain it, or indexOf keeps
   * finding a match and the loop does not end. For example, a"b gives a&quot;b.
   */
  public static String replaceAll(String source, String toreplace, String replacement)
  {
     String origSource = source;

     while (source.indexOf(toreplace) >= 0)
     {
       source = source.substring(0,source.indexOf(toreplace)) + replacement + source.substring(source.indexOf(toreplace) + toreplace.length());
     }
    ourLogger.debug("Regi ertek: " + origSource + " uj ertek: " + source);
    return source;
  }

  /**
   * Joins the _ev, _ho and _nap parameters as year.month.day; if all three are empty strings the
   * result would be "..", so "" is returned instead. A missing parameter is added as the text
   * null.
   */
  public static String getDateFromRequest(HttpServletRequest request, String aFieldName) {
    String ev = request.getParameter(aFieldName + "_ev");
    String ho = request.getParameter(aFieldName + "_ho");
    String nap = request.getParameter(aFieldName + "_nap");
    String sDatum = ev+"."+ho+"."+nap;
    if ("..".equals(sDatum)) {
      return "";
    }
    return sDatum;
  }

  /**
   * Same scheme, with _ora and _perc added as " hours:minutes"; the all-empty form is ".. :".
   */
  public static String getDateTimeFromRequest(HttpServletRequest request, String aFieldName) {
    String ev = request.getParameter(aFieldName + "_ev");
    String ho = request.getParameter(aFieldName + "_ho");
    String nap = request.getParameter(aFieldName + "_nap");
    String ora = request.getParameter(aFieldName + "_ora");
    String perc = request.getParameter(aFieldName + "_perc");
    String sDatum = ev+"."+ho+"."+nap+" "+ora+":"+perc;
    if (".. :".equals(sDatum)) {
      return "";
    }
    return sDatum;
  }


  /**
   * Only null and the exact empty string count as missing; whitespace-only strings and any other
   * object count as present.
   */
  public static boolean valueIsNull(Object aValue) {
    if (aValue == null) return true;
    if ((aValue instanceof String) && ("".equals(aValue))) return true;
    return false;
  }

  public static String beteszVesszok(String[] reszek) {
    return beteszVesszok(Arrays.asList(reszek));
  }

  /**
   * Puts ", " before every element but the first, which is why j is counted: [a, b, c] gives "a,
   * b, c", and an empty collection gives "".
   */
  public static String beteszVesszok(Collection reszek) {
    StringBuffer sb = new StringBuffer();
    int j = 0;
    for (Iterator i = reszek.iterator();i.hasNext();) {
      if (j!=0) {
        sb.append(", ");
      }
      sb.append(i.next().toString());
      j++;
    }
    return sb.toString();
  }



   /**
    * Reads the code and name pairs of one kodtip that are valid now (sysdate between ekezd and
    * evege) into a map sorted by code; if a code repeats, the last row read wins. On SQLException
    * the error is logged and the rows read so far are returned, after finally has closed the
    * resources.
    */
   public static TreeMap getSzotarMap(final String kodtip) {
     TreeMap map = new TreeMap();

     Connection conn = ConnectionOszto.getConnection();
     PreparedStatement ps = null;
     ResultSet rs = null;
     try {
       String sql = "SELECT KODAZON, MEGNEVEZES FROM ETR_SZOTAR WHERE ETR_SZOTAR.KODTIP=? AND sysdate BETWEEN ekezd AND evege";

       ps = conn.prepareStatement(sql);
       ps.setString(1, kodtip);
       rs = ps.executeQuery();
       while (rs.next()) {
         map.put(rs.getString(1), rs.getString(2));
       }
     }
     catch (SQLException sqle) {
       ourLogger.error("Hiba a szotar map feltoltesnel.", sqle);
       return map;
     }
     finally {
       ConnectionOszto.close(rs, ps, conn);
     }
     return map;
  }


   /**
    * Same query as getSzotarMap, but substr cuts each name to its first hossz characters in the
    * database, so hossz is bound as parameter 1 and kodtip as parameter 2.
    */
   public static TreeMap getSzotarMapMegnevezesAdottHosszan(final String kodtip,final int hossz) {
     TreeMap map = new TreeMap();

     Connection conn = ConnectionOszto.getConnection();
     PreparedStatement ps = null;
     ResultSet rs = null;
     try {
       String sql = "SELECT KODAZON, substr(MEGNEVEZES,1,?) AS megnevezes FROM ETR_SZOTAR WHERE ETR_SZOTAR.KODTIP=? AND sysdate BETWEEN ekezd AND evege";

       ps = conn.prepareStatement(sql);
       ps.setInt(1, hossz);
       ps.setString(2, kodtip);
       rs = ps.executeQuery();
       while (rs.next()) {
         map.put(rs.getString(1), rs.getString(2));
       }
     }
     catch (SQLException sqle) {
       ourLogger.error("Hiba a szotar map feltoltesnel.", sqle);
       return map;
     }
     finally {
       ConnectionOszto.close(rs, ps, conn);
     }
     return map;
   }


  /**
   * The length check comes first, so a string that is not ten characters long is rejected without
   * parsing; parse failures of either listed kind also give false.
   */
  public static boolean isHunShortDate(String ertek) {
    try {
      if (ertek.length()!=10) {
        return false;
      }
      DateFormatFactory.parseHunDate(ertek);
      return true;
    }
    catch (ParseException pe) {
      return false;
    }
    catch (NumberFormatException nfe) {
      return false;
    }
  }

  /**
   * Same check for the sixteen-character date-time form, using parseHunDateTime.
   */
  public static boolean isHunLongDate(String ertek) {
    try {
      if (ertek.length()!=16) {
        return false;
      }
      DateFormatFactory.parseHunDateTime(ertek);
      return true;
    }
    catch (ParseException pe) {
      return false;
    }
    catch (NumberFormatException nfe) {
      return false;
    }
  }


  /**
   * Cuts the current time, as formatted by formatHunDateTime, at fixed offsets 0, 5, 8, 11 and 14,
   * so it depends on that format's layout; the minute piece takes everything from offset 14 on.
   */
  public static String[] getDatum() {
    String datum = DateFormatFactory.formatHunDateTime(new Date());

    return new String[] {
       datum.substring(0, 4), //év
       datum.substring(5,7), // hónap
       datum.substring(8,10), // nap
       datum.substring(11,13), // óra
       datum.substring(14) //perc
    };
  }

  /**
   * Adding through Calendar carries over into minute, hour and day when needed.
   */
  public static Date getDateWithPlus1Sec(Date date) {
    Calendar c = Calendar.getInstance(HUN_LOCALE);
    c.setTime(date);
    c.add(Calendar.SECOND, 1);
    return c.getTime();
  }

//HEX-ES ATKONVERTALO KEZELES
   public static String toHexString( String kulcs ) {
       // getBytes uses the platform default charset, so the hex output depends on it.
       byte[] tomb = kulcs.getBytes();
       char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
       StringBuffer stringbuffer = new StringBuffer(tomb.length * 2);

       for (int i = 0; i < tomb.length; i++) {
            // Writes the high nibble, then the low nibble. The & 0xF removes the sign bits that >>
            // shifts in for negative bytes: byte 0xC3 (-61) gives C, then 3.
            stringbuffer.append(hexDigits[tomb[i] >> 4 & 0xF]);
            stringbuffer.append(hexDigits[tomb[i] & 0xF]);
       }

       return stringbuffer.toString();
   }

    /**
     * Reverses toHexString: each pair of hex digits, upper or lower case, becomes one byte, and
     * the bytes are decoded with the platform default charset.
     */
    public static String hexToString(String hexString) {
        int length = hexString.length();
        byte[] buffer = new byte[(length + 1) / 2];
        boolean evenByte = true;
        byte nextByte = 0;
        int bufferOffset = 0;

        // Odd-length input is read as if it had a leading 0, so "ABC" gives bytes 0x0A and 0xBC;
        // this is why the buffer holds (length + 1) / 2 bytes.
        if ((length % 2) == 1) {
            evenByte = false;
        }

        for (int i = 0; i < length; i++) {
            char c = hexString.charAt(i);
            int nibble;

            if ((c >= '0') && (c <= '9')) {
                nibble = c - '0';
            } else if ((c >= 'A') && (c <= 'F')) {
                nibble = c - 'A' + 10;
            } else if ((c >= 'a') && (c <= 'f')) {
                nibble = c - 'a' + 10;
            } else {
                ourLogger.error("Nem hexa szamjegy: '" + c + "'");

                // Logged and skipped without flipping evenByte; the buffer is sized from the full
                // length, so slots that are never filled stay as zero bytes in the result.
                continue;
            }

            if (evenByte) {
                nextByte = (byte) (nibble << 4);
            } else {
                // The high nibble's lower four bits are zero, so adding the low nibble completes
                // the byte: C then 3 gives 0xC3.
                nextByte += (byte) nibble;
                buffer[bufferOffset++] = nextByte;
            }

            evenByte = !evenByte;
        }

        return new String(buffer);
    }

}
