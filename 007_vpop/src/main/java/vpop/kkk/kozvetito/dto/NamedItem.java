package vpop.kkk.kozvetito.dto;

/**
 * Nevesített objektum interfész.
 */
public interface NamedItem {
	/**
	 * Objektum azonosító lekérdezése.
	 * 
	 * @return	az objektum azonosítója
	 */
	public int getId();
	
	/**
	 * Technikai név lekérdezése.
	 * 
	 * @return	az objektum technikai neve
	 */
	public String getTechnev();
	
	/**
	 * Emberi név lekérdezése.
	 * 
	 * @return	az objektum emberi neve
	 */
	public String getNev();
	
	/**
	 * Az objektum engedélyezett-e?
	 * 
	 * @return	igaz, ha engedélyezett
	 */
	public boolean isEngedelyezve();
}
