package vpop.base.lov;

/**
 * Egy LOV (értéklista) ablak leírása: a lekérdezés, a szűrhető oszlopok és az
 * alapértelmezett rendezés. A konkrét LOV-ok paraméter nélküli konstruktorral
 * példányosíthatók, a nevük alapján.
 */
public abstract class LovController {

	/**
	 * A szűrhető oszlopok SQL nevei; a request paraméterek is így nevezik őket.
	 */
	public abstract String[] getSzurendoOszlopok();

	/**
	 * A lekérdezés eleje: "SELECT ... FROM ..."; a "from" szó előtte nem szerepelhet.
	 */
	public abstract String getSqlPrefix();

	/**
	 * Állandó szűrési feltétel WHERE nélkül, vagy null, ha nincs.
	 */
	public String getSqlWhereClause() {
		return null;
	}

	/**
	 * Az alapértelmezett rendezés (ORDER BY után), vagy null, ha nincs.
	 */
	public String getRendezoOszlop() {
		return null;
	}
}
