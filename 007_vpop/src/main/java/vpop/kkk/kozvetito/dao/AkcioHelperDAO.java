package vpop.kkk.kozvetito.dao;

import javax.sql.DataSource;

import vpop.kkk.kozvetito.workflow.engine.AkcioRunnerResult;

/**
 * Workflow akciókat tárolt eljárásokkal végrehajtó DAO
 * interface.
 */
public interface AkcioHelperDAO {

	/**
	 * A címzettek validálását elvégző workflow akció.
	 * @param ds
	 * @param uzenetId
	 * @param onBehalfOf
	 * @return
	 */
	public AkcioRunnerResult executeAddressingValidationAkcio(DataSource ds, long uzenetId, String onBehalfOf);

	/**
	 * A to mezőből címzettek létrehozásáért felelős workflow akció.
	 * @param ds
	 * @param uzenetId
	 * @param sentTo
	 * @return
	 */
	public AkcioRunnerResult executeAddressingUsingToFieldAkcio(DataSource ds, long uzenetId, String sentTo);

}
