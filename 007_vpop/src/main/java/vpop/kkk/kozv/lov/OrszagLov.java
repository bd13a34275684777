package vpop.kkk.kozv.lov;

import java.util.Arrays;
import java.util.List;

/**
 * Példa LOV (lov3?ctr=OrszagLov): az ETR_SZOTAR kódtár most érvényes ORSZAG kódjai, kódra és
 * névre szűrhetően; a kiválasztott sor a hívó ablak orszagKod és orszagNev mezőibe kerül.
 */
public class OrszagLov extends KozvLovController {

	public String[] getSzurendoOszlopok() {
		return new String[] { "kodazon", "megnevezes" };
	}

	public String getSqlPrefix() {
		return "SELECT kodazon, megnevezes FROM etr_szotar";
	}

	public String getSqlWhereClause() {
		return "kodtip = 'ORSZAG' AND sysdate BETWEEN ekezd AND evege";
	}

	public String getRendezoOszlop() {
		return "kodazon";
	}

	public String[] getVisszairandoOszlopokSqlNeve() {
		return getSzurendoOszlopok();
	}

	public List getVisszairandoOszlopokFormNeve() {
		return Arrays.asList(new String[] { "orszagKod", "orszagNev" });
	}
}
