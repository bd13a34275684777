package vpop.kkk.kozvetito.dao;

import java.util.List;

import javax.sql.DataSource;

import vpop.kkk.kozvetito.dto.AdapterDTO;

/**
 * Data access for adapters and their parameters; the DataSource is passed on every call.
 */
public interface AdapterDAO {

	public AdapterDTO getAdapter(DataSource ds, int adapterId);
	
	public List<AdapterDTO> getAdapters(DataSource ds);
	
	/**
	 * Beszúrja vagy módosítja az adaptert, az adapter paraméterei amennyiben vannak
	 * felül lesznek írva.
	 * @param ds
	 * @param adapter
	 * @param doInsert
	 */
	public void insertUpdateAdapter(DataSource ds, AdapterDTO adapter, boolean doInsert);
	
	/**
	 * Lockolja az adapter transzfer folyamatát, sikeres lock esetén true-val tér vissza.
	 * @param ds
	 * @param transferType
	 * @param adapterId
	 * @return
	 */
	public boolean lockTransfer(DataSource ds, String transferType, int adapterId);
	
}
