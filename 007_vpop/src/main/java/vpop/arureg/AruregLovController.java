package vpop.arureg;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.log4j.Logger;

import vpop.base.Util;
import vpop.base.lov.LovController;

/**
 * Az áruregisztrációs LOV ablakok működését és a kiválasztott értékek
 * visszaírását végző osztályok ősosztálya. Az oszlopnevek, szűrési feltételek
 * szempontjából mindig a táblában lévő oszlopnevekre, a felhasználó számára
 * pedig a nyomtatott változatokra lehet gondolni.
 * A szűrési feltételek kezelése egyszerű like típusú értékegyezést próbál.
 */
public abstract class AruregLovController extends LovController {
	private static Logger ourLogger = Logger.getLogger(AruregLovController.class.getName());
	private static final String FORM_ACTION = "lov3";

	/** Stringek összefűzésével SQL utasítást hoz létre. */
	public Map osszeallitSql(Map parameterek, String order, int minIndex, int maxIndex){
		Map map = new HashMap();
		StringBuffer sql = new StringBuffer();
		boolean appended = false;
		// With a fixed WHERE clause present, the first filter must be joined with AND.
		if(getSqlWhereClause() != null) {
			sql.append(getSqlWhereClause());
			appended = true;
		}
		for (int i = 0; i < getSzurendoOszlopok().length; i++) {
			if (!Util.valueIsNull(parameterek.get(getSzurendoOszlopok()[i]))) {

				if (appended) {
					sql.append(" AND ");
				}
				sql.append(getSzurendoOszlopok()[i] + " LIKE ");
				// Placeholders are numbered by the column's position in getSzurendoOszlopok(), not
				// by how many filters are set. Filters on columns 0 and 2 give :1 and :3, so the
				// caller must bind values by the same position.
				sql.append(":" + Integer.toString(i + 1));
				appended = true;
			}
		}
		String filteredSql = getSqlPrefix() + (appended ? " WHERE " : "") +  sql.toString();
		// The count query is built before ORDER BY is added, so it carries no ordering. It keeps
		// everything from the first "from" (in any case) of the prefix onward, so that word must
		// not appear earlier in getSqlPrefix().
		map.put("selCount", "SELECT count(*) " + filteredSql.substring(filteredSql.toLowerCase().indexOf("from")));
		// A caller-supplied order is used only if it passes rendezesEngedelyezett; otherwise the
		// default sort column applies, if there is one.
		if (!Util.valueIsNull(order) && rendezesEngedelyezett(order)) {
			sql.append(" ORDER BY " + order);
		}
		else {
			if (!Util.valueIsNull(getRendezoOszlop())) {
				sql.append(" ORDER BY " + getRendezoOszlop());
			}
		}
		String selCursor = getSqlPrefix() + (appended ? " WHERE " : "") + sql.toString();
		String sMinIndex = Integer.toString(minIndex);
		String sMaxIndex = Integer.toString(maxIndex);
		// ORDER BY sits inside the innermost subquery, so rownum counts rows after sorting. The
		// window is rows minIndex+1 through maxIndex: minIndex 25 and maxIndex 50 give rows 26 to
		// 50.
		selCursor = "select * from ( select a.*, rownum rnum from ( " + selCursor + " ) a where rownum <= " + sMaxIndex + " )"
			  + " where rnum > " + sMinIndex + " ";
		map.put("selCursor", selCursor);
		return map;
	}

	/** A rendezés csak ismert oszlopokra, opcionális ASC/DESC iránnyal hivatkozhat. */
	protected boolean rendezesEngedelyezett(String order) {
		// The default sort column is accepted as-is, without the per-term checks below.
		if (order.trim().equals(getRendezoOszlop())) {
			return true;
		}
		String[] tagok = order.split(",");
		for (int i = 0; i < tagok.length; i++) {
			String[] szavak = tagok[i].trim().split("\\s+");
			// Each comma-separated term is a known column name, optionally followed by one ASC or
			// DESC word; three or more words are rejected.
			if (szavak.length > 2 || !ismertOszlop(szavak[0])) {
				return false;
			}
			if (szavak.length == 2 && !"ASC".equalsIgnoreCase(szavak[1]) && !"DESC".equalsIgnoreCase(szavak[1])) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Matches case-insensitively against the SQL names of the returned columns and the filter
	 * columns; null lists and null entries are skipped.
	 */
	private boolean ismertOszlop(String nev) {
		Object[][] listak = { getVisszairandoOszlopokSqlNeve(), getSzurendoOszlopok() };
		for (int i = 0; i < listak.length; i++) {
			for (int j = 0; listak[i] != null && j < listak[i].length; j++) {
				if (listak[i][j] != null && nev.equalsIgnoreCase(String.valueOf(listak[i][j]))) {
					return true;
				}
			}
		}
		return false;
	}

  /**
   * A lov képernyőn kijelzett oszlopok listája. Az értékek a táblákban
   * használt oszlop nevekkel azonosak.
   */
  public abstract String[] getVisszairandoOszlopokSqlNeve();
  /**
   * A lov képernyőn kijelzett oszlopok listája. Az értékek a formokban
   * használt változó nevekkel azonosak.
   */
  public abstract List getVisszairandoOszlopokFormNeve();



  /**
   * A KÓD oszlopok listája; alapértelmezésben üres.
   */
  public String[] getKODOszlopok() {
    return new String[0]; //ilyen oszlopa nincs Arureg-nak
  }

  /**
   * Melyik oszlop kapja a fókuszt betöltéskor: az első visszaírandó oszlop form neve.
   */
  public String getFocusOszlop() {
    //most az első kell
    if(getVisszairandoOszlopokSqlNeve()!=null && getVisszairandoOszlopokSqlNeve().length>0)
      return (String)getVisszairandoOszlopokFormNeve().get(0);
    else
      return null;
  }

  public String getVisszairandoOszlopErtekek(Map sor) {
    Collection oszlopErtekek = new Vector();
    for (int i = 0; i < getVisszairandoOszlopokSqlNeve().length; i++) {
      // Each value is wrapped in single quotes; a missing key shows up as 'null'.
      oszlopErtekek.add("'"+sor.get(getVisszairandoOszlopokSqlNeve()[i])+"'");
    }

    return Util.beteszVesszok(oszlopErtekek);
  }

  /**
   * A &#39; entitásokat \' alakra cseréli; null esetén üres stringet ad vissza.
   */
  public String getHtmlCoded(String ertek) {
    String ujErtek=ertek;
    if (ertek == null) {
      ujErtek = "";
    }
    else {
      ujErtek = Util.replaceAll(ertek, "&#39;", "\\'");
    }
    return ujErtek;

  }

  public String getFormAction(){
  	return FORM_ACTION;
  }

}
