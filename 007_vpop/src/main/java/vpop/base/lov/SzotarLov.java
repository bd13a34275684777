package vpop.base.lov;

/**
 * Példa paraméteres LOV (parametric/lov3?ctr=SzotarLov&kodtip=...&visszairandoOszlopokFormNeve=...):
 * az ETR_SZOTAR kódtár most érvényes kódjai. A hívó ablak adja meg a kódtípust (kodtip, a
 * szűrőmezők egyike, így paraméterként kötődik, és a lapon rejtve marad) és a mezőit, amelyekbe a
 * kiválasztott kód és megnevezés kerül.
 */
public class SzotarLov extends ParametricLovController {

	public String[] getSzurendoOszlopok() {
		return new String[] { "kodtip", "kodazon", "megnevezes" };
	}

	public String getSqlPrefix() {
		return "SELECT kodazon, megnevezes FROM etr_szotar";
	}

	public String getSqlWhereClause() {
		return "sysdate BETWEEN ekezd AND evege";
	}

	public String getRendezoOszlop() {
		return "kodazon";
	}

	public String[] getVisszairandoOszlopokSqlNeve() {
		return new String[] { "kodazon", "megnevezes" };
	}

	public String[] getRequestParameterKeys() {
		return new String[] { "kodtip" };
	}
}
