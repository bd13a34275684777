/*
 * Declares reads of EUC data, each run against the DataSource passed in and evaluated at a
 * reference time given as epoch milliseconds.
 */
package vpop.kkk.kozvetito.dao;

import java.util.List;

import javax.sql.DataSource;

import vpop.kkk.euc.dto.Csatorna;
import vpop.kkk.euc.dto.Sema;
import vpop.kkk.kozvetito.dto.TanusitvanyDTO;

/**
 * Data Access Object to access an EUC Schema
 *
 */
public interface EucSelectDAO {

	/**
	 * Returns the csatorna id found for technev at referenceTS.
	 */
	int getCsatornaAzonByTechnev(DataSource ds, String technev, long referenceTS);

	Sema getSema(DataSource ds, int semaAzon, String technev, String nev, long referenceTS);

	List<Sema> selectMSema(DataSource ds, int esemaId, long refernceTS);

    Csatorna selectCsatorna(DataSource ds, int csatornaAzon, long referenceTS);

    List<TanusitvanyDTO> selectTanusitvany(DataSource ds, int felhAzon, long referenceTS);

	String getUgyfelNev(DataSource ds, String vpid, long referenceTS);

	int getBejelentoAzon(DataSource ds, String adoazon, long referenceTS);

}
