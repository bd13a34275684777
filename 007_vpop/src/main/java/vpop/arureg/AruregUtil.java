package vpop.arureg;

import iop.common.DateFormatFactory;
import iop.sso.Felhasznalo;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.apache.velocity.context.Context;

import vpop.base.Item;
import vpop.base.Util;
import vpop.base.exceptions.AruregException;

/**
 * Az áruregisztráció segédfüggvényei (dátumkezelés, SQL részletek, session adatok).
 */
public class AruregUtil extends Util {

	public static final char DATE_SEPARATOR = '.';
	public static final char TIME_SEPARATOR = ':';
	public static final char DT_SEPARATOR = ' ';
	/**
	 * Logs under Util's logger name, so output appears in Util's category.
	 */
	private static Logger ourLogger = Logger.getLogger(Util.class.getName());

	/** magyar lokál */
	public static final Locale HUN_LOCALE = new Locale("hu", "HU");

	/**
	 * A dátumot magyar dátum-idő formátumú stringgé alakítja.
	 * pDate=null esetén "" stringet ad vissza.
	 * @param pDate a formattálandó dátum
	 * @return az átalakított dátum stringként.
	 */
	public static String formatDateTime(Date pDate) {
		ourLogger.debug("Datumot formattalni: " + pDate);
		String s = "";
		if (pDate != null) {
			s = DateFormatFactory.formatHunDateTime(pDate);
		}
		ourLogger.debug("Formatalt: " + s);
		return s;
	}

	/**
	 * A kapott dátum idő részét elhagyva csinál egy stringet belőle.
	 * Ha null a paraméter, akkor ""
	 * @param pDate a formattálandó dátum
	 * @return az átalakított dátum stringként.
	 */
	public static String formatDate(Date pDate) {
		String s = "";
		if (pDate != null) {
			s = DateFormatFactory.formatHunDate(pDate);
		}
		return s;
	}

	/**
	 * Felhasználó oldalon alkalmazott dátum stringből megcsinálja
	 * a szerveren használt java Date értéket.
	 * Sikertelen magyar formátumú parszolás után a "yyyy-MM-dd HH:mm:ss.S" mintát próbálja.
	 * @param s a dátum string formában.
	 * @return a stringből gyártott java dátum, vagy null, ha egyik formátum sem illeszkedik.
	 */
	public static Date parseDateTime(String s) {
		try {
			Date date = DateFormatFactory.parseHunDateTime(s);
			ourLogger.debug("Parszolt datum:" + date);
			return date;
		}
		catch (ParseException pe) {
			// második próbálkozás más formátummal
			try {
				// Tried only after the Hungarian date-time format fails; if this also fails, the
				// result is null, not an exception.
				return DateFormatFactory.parseDate("yyyy-MM-dd HH:mm:ss.S", s);
			}
			catch (ParseException pe2) {
				ourLogger.fatal("Hibas datum formatum, vizsgalt formatumok:yyyy.MM.dd HH:mm, yyyy-MM-dd HH:mm:ss.S; konkret ertek: " + s, pe2);
				return null;
			}


		}

	}
    /**
     * Dátumot ad vissza a requestből "év.hónap.nap óra:perc" alakban.
     *
     * @param aRequest     a request, amelyben a dátumot keressük
     * @param aFieldName   a mező, amely a dátumot tartalmazza
     * @param aAllowNull   true, ha engedélyezett a null érték
     * @return             a dátum stringként, ha minden komponense ki van töltve;
     *                     egyébként null, ha engedélyezett a null érték, különben ""
     */
	public static String getDateFromRequest(HttpServletRequest aRequest, String aFieldName, boolean aAllowNull) {
		StringBuffer ret = new StringBuffer();
		String ev = aRequest.getParameter(aFieldName + "_ev");
		String honap = aRequest.getParameter(aFieldName + "_honap");
		String nap = aRequest.getParameter(aFieldName + "_nap");
		String ora = aRequest.getParameter(aFieldName + "_ora");
		String perc = aRequest.getParameter(aFieldName + "_perc");

		// Every part must be non-blank after trimming, but the parts are appended untrimmed and
		// their values are not checked. Example: 2004, 07, 22, 9, 05 give "2004.07.22 9:05".
		if (stringIsEmpty(ev) || stringIsEmpty(honap) || stringIsEmpty(nap) || stringIsEmpty(ora) || stringIsEmpty(perc)) {
			return aAllowNull ? null : "";
		}
		else {
			ret.append(ev).append(AruregUtil.DATE_SEPARATOR);
			ret.append(honap).append(AruregUtil.DATE_SEPARATOR);
			ret.append(nap).append(AruregUtil.DT_SEPARATOR);
			ret.append(ora).append(AruregUtil.TIME_SEPARATOR);
			ret.append(perc);
			return ret.toString();
		}
	}
    /**
     * Kitalálja, hogy dátum-e a paraméter, vagy sem.
     * @param ertek    a "dátumnak" képzelt stringszerű bemenet.
     * @return true, ha sikerült parszolni, nem egyébként.
     */
  public static boolean isDate(String ertek) {
	try {
	  // The empty string counts as a valid date, so empty form fields pass validation.
	  if ("".equals(ertek)) {
		return true;
	  }
	DateFormatFactory.parseHunDateTime(ertek);
	return true;
  } catch (ParseException pe) {
	return false;
  } catch (NumberFormatException nfe) {
	return false;
  }
}
 /**
   * Kitalálja, hogy szám-e, vagy sem.
   * @param ertek	  a "számnak" képzelt stringszerű bemenet.
   * @return true, ha sikerült parszolni, nem egyébként.
   */
 public static boolean isNumber(String ertek) {
   try {
	 if ("".equals(ertek)) {
	   return true;
	 }
	 // Any exception, including the one from a null argument, counts as not a number; the empty
	 // string counts as valid.
	 Double.parseDouble(ertek);
	 return true;
   }
   catch (Exception pe) {
	 return false;
   }
 }

    /**
     * Megvizsgálja, hogy a paraméterként kapott érték Long-nak
     * parszolható-e? Ha üres string, akkor is üres értékként
     * viselkedik (vagyis igazat adunk vissza.)
     * @param ertek   a bemenő érték stringként
     * @return true, ha siker, false, ha nem.
     */
    public static boolean isLong(String ertek) {
	try {
	    if ("".equals(ertek)) {
		return true;
	    }
	    // The empty string counts as valid; null fails parsing and returns false.
	    Long.parseLong(ertek);
	    return true;
	}
	catch (Exception pe) {
	    return false;
	}
    }

    /**
     * Megvizsgálja, hogy a paraméterként kapott tartalom ures-e.
     *
     * @param ertek   az eredeti String ertek
     * @return    true, ha null vagy üres string
     */
    public static boolean isUres(String ertek) {
	// No trimming: " " is not empty here, unlike in stringIsEmpty.
	if (null == ertek || 0 == ertek.length()) {
	    return true;
	}
	else {
	    return false;
	}
    }

    /**
     * Megvizsgálja, hogy a paraméterként kapott tartalom ures-e.
     *
     * @param ertek   az eredeti Integer ertek
     * @return    true, ha null
     */
    public static boolean isUres(Integer ertek) {
	if (null == ertek ) {
	    return true;
	}
	else {
	    return false;
	}
    }

    /**
     * Megvizsgálja, hogy a string null vagy csak szóközökből áll-e.
     * @param aValue	az érték, amelyet vizsgálatnak vetünk alá
     * @return	true, ha null vagy trimmelve üres
     */
    public static final boolean stringIsEmpty(String aValue) {
	return
	    aValue == null ||   // 1. ha nincs adat
	    "".equals(aValue.trim())  // 2. ha üres
	    ;
    }

    /**
     * A megadott velocity kontextusba beírja a dátum komponenseit
     * (év, hónap, nap, óra, perc, másodperc) a mező nevéhez fűzött
     * "_Y", "_M", "_D", "_H", "_MM", "_S" kulcsokkal. Null dátum esetén nem ír semmit.
     * @param aCtx	    a context, amelybe a komponensek kerülnek
     * @param aFieldName    a paraméter (mező), amelynek értékét visszaírjuk a contextbe
     * @param aValue	    a paraméter, amely a mező értékét tartalmazza
     */
    public static void writeBackDateValueLong(Context aCtx, String aFieldName, Date aValue) {
	if (aValue != null) {
	    // Relies on splitDate giving exactly six tokens in year, month, day, hour, minute, second
	    // order. _M is month and _MM is minute.
	    StringTokenizer st = splitDate(aValue);
	    aCtx.put(aFieldName + "_Y", st.nextToken());
	    aCtx.put(aFieldName + "_M", st.nextToken());
	    aCtx.put(aFieldName + "_D", st.nextToken());
	    aCtx.put(aFieldName + "_H", st.nextToken());
	    aCtx.put(aFieldName + "_MM", st.nextToken());
	    aCtx.put(aFieldName + "_S", st.nextToken());
	}
    }


    /**
     * Dátumot ad vissza a requestből, nap pontossággal.
     * Ez a forma a nap, hónap és év mezőket várja, a #getDateValueLong(HttpServletRequest, String)
     * metódus percre pontosat ad.
     * @param aRequest	  a request, amelyben a dátumot keressük
     * @param aFieldName  a mezőnév alapja; az év, hónap és nap mezők neve
     * 			            ehhez fűzött "_Y", "_M", illetve "_D" string
     * 			            segítségével képződik.
     * @return		        amennyiben van a requestben megfelelő mezőértékhalmaz
     * 			            létezik a keresett dátum, azt adja vissza, null értéket
     * 			            amennyiben nincs ilyen.
     */
    public static Date getDateValue(HttpServletRequest aRequest, String aFieldName) {
	StringBuffer sb = new StringBuffer();
	sb.append(aRequest.getParameter(aFieldName + "_Y"));
	sb.append(aRequest.getParameter(aFieldName + "_M"));
	sb.append(aRequest.getParameter(aFieldName + "_D"));
	// A missing parameter is appended as "null". "2004"+"07"+"22" gives 8 characters; an unpadded
	// "7" gives 7 and is rejected, so month and day must be zero-padded.
	if (sb.length() != 8) {
	    return null;
	}
	SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
	// Non-lenient parsing rejects dates like 20040231, and also "null" pieces that happen to fit
	// the length check.
	sdf.setLenient(false);
	try {
	    return sdf.parse(sb.toString());
	}
	catch (ParseException ex) {
	    ourLogger.debug("Hiba a datum lekerdezesekor (" + aFieldName + "): " + ex.getMessage());
	    return null;
	}
    }
    /**
     * Dátumot ad vissza a requestből.
     * Ez a forma az óra és perc mezőt is várja, a #getDateValue(HttpServletRequest, String)
     * metódus csak a napot.
     * @param aRequest	  a request, amelyben a dátumot keressük
     * @param aFieldName  a mezőnév alapja; a komponens mezők neve ehhez fűzött
     * 			            "_Y", "_M", "_D", "_H", illetve "_MM" string
     * 			            segítségével képződik.
     * @return		        amennyiben van a requestben megfelelő mezőértékhalmaz
     * 			            létezik a keresett dátum, azt adja vissza, null értéket
     * 			            amennyiben nincs ilyen.
     */
    public static Date getDateValueLong(HttpServletRequest aRequest, String aFieldName) {
	StringBuffer sb = new StringBuffer();
	sb.append(aRequest.getParameter(aFieldName + "_Y"));
	sb.append(aRequest.getParameter(aFieldName + "_M"));
	sb.append(aRequest.getParameter(aFieldName + "_D"));
    sb.append(aRequest.getParameter(aFieldName + "_H"));
    sb.append(aRequest.getParameter(aFieldName + "_MM"));
	// Same rule as getDateValue with hour and minute added: "200407220905" is 12 characters.
	if (sb.length() != 12) {
	    return null;
	}
	SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
	sdf.setLenient(false);
	try {
	    return sdf.parse(sb.toString());
	}
	catch (ParseException ex) {
	    ourLogger.debug("Hiba a datum lekerdezesekor (" + aFieldName + "): " + ex.getMessage());
	    return null;
	}
    }

    /**
     * Szétszedi évre, hónapra, napra, órára, percre és másodpercre a dátumot
     * @param aDate	  a szétszedendő dátum-idő
     */
    public static StringTokenizer splitDate(Date aDate) {
	// Dashes separate every field so the tokenizer can split it into six pieces.
	String strDate = DateFormatFactory.formatDate("yyyy-MM-dd-HH-mm-ss", aDate);
	return new StringTokenizer(strDate, "-");
    }

    /**
     * A stringbuffer tartalmát törli, ha az nem üres.
     * @param aSb	    a stringbuffer, amelynek tartalmát törölni akarjuk
     */
    public static void deleteStringBuffer(StringBuffer aSb) {
	// Clears the buffer in place so the same instance can be reused.
	if (aSb.length() != 0) {
	    aSb.delete(0, aSb.length());
	}
    }

    /**
     * SqlParser segédfv. egy decode(oszlop, lehetséges értékek) sql utasítás előállítására.
     * @param oszlop ezen oszlop értéke helyett adja vissza
     * @return decode sql részlet stringként
     */
    public static String getSqlDecode(String oszlop) {
	// Maps 'T' to Igen and 'F' to Nem, and null to an empty string. The alias keeps the column
	// name, and the trailing comma must be removed by the caller after the last column.
	return "decode(" + oszlop + ",'T','Igen','F','Nem',null,'')" + " " + "AS " + oszlop + ", ";
    }

    /**
     * SqlParser segédfv. egy to_char(oszlop,...)  sql függvény előállítására.
     * @param oszlop ezen oszlop értéke helyett adja vissza
     * @return to_char sql részlet stringként
     */
    public static String getSqlDatum(String oszlop) {
	// Returns the date as YYYY.MM.DD text under the original column name, with a trailing comma.
	return "to_char(" + oszlop + ",'YYYY.MM.DD') AS " + oszlop + ", ";
    }

    /**
     * SqlParser segédfv. egy to_char(oszlop,...)  sql függvény előállítására.
     * @param oszlop ezen oszlop értéke helyett adja vissza
     * @return to_char sql részlet stringként
     */
    public static String getSqlDatumIdo(String oszlop) {
	// As getSqlDatum, with a 24-hour HH24:MI time added.
	return "to_char(" + oszlop + ",'YYYY.MM.DD HH24:MI') AS " + oszlop + ", ";
    }

    public static Timestamp getTimestampFromDate(Date date) {
	// The date must be non-null.
	return new Timestamp(date.getTime());
    }
    
    public static void main(String[] args){
    	ourLogger.error("Date: " + parseDateTime("2004.07.22 00:00"));
    }
    
    public static String beteszVesszok(String[] reszek) {
	// Wraps the array in a list view and hands it to the list-based overload.
	return beteszVesszok(Arrays.asList(reszek));
    }
    
    /**
     * Visszaadja a request sessionjéből a felhasználó objektumot.
     * @param keres a keres amit az mvc elkapott, a sessionje tartalmazza a felhasználó adatokat
     * @return session-bbol kiolvasott Felhasznalo
     */
    public static Felhasznalo getFelhasznalo(HttpServletRequest keres) throws AruregException{
    	// getSession() creates a new session if there is none, which then has no user, so this
    	// throws instead of returning null.
    	Felhasznalo aFelhasznalo = (Felhasznalo)keres.getSession().getAttribute("felhasznalo");
    	ourLogger.debug("Felhasznalo sessionbol: " + aFelhasznalo);
    	if(aFelhasznalo==null) throw new AruregException("SESSION-BEN_NINCS_FELHASZNALO");
    	return aFelhasznalo;
    }
    
	/**
	 * Csinál egy Hashtable-t a listából. Az azonok halmaz nem null elemei
	 * önmagukra leképezve kerülnek bele, a lista elemei közül pedig azok,
	 * amelyeknek nem null az értéke.
	 */
	public static Map convertListToMap(List lista, Set azonok) {
		// Hashtable accepts neither null keys nor null values, which is why null ids and null item
		// values are skipped.
		Map map = new Hashtable();
		if(azonok!=null){
			for(Iterator azonIter = azonok.iterator(); azonIter.hasNext(); ){
				String azon = (String)azonIter.next();
				if (azon != null)
					map.put(azon, azon);
			}
		}
		// Items are put after the ids, so an item value replaces the identity mapping for the same
		// key.
		for (Iterator iter = lista.iterator(); iter.hasNext();) {
			Item item = (Item) iter.next();
			if (item.getValue() != null)
				map.put(item.getKey(), item.getValue());
		}
		return map;
	}
	/**
	 * Levágja a kapott dátum idő részét.
	 * @param d a csonkolandó dátum
	 * @return Dátum, idő nélkül; vagy az aktuális date.
	 */
	public static Date getTruncatedDate(Date d) {
		Date td;
		if (d != null) {
			try {
				// Drops the time by formatting and reparsing through the Hungarian date-only
				// format.
				td = DateFormatFactory.parseHunDate(DateFormatFactory.formatHunDate(d));
			}
			catch (ParseException pe) {
				// On parse failure, and also for null input, the result is the current moment,
				// time included, not truncated.
				td = new Date();
			}
		}
		else {
			td = new Date();
		}
		return td;
	}
}
