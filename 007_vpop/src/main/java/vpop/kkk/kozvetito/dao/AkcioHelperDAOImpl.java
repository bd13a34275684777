/*
 * Runs workflow actions implemented as stored procedures in KOZV_WORKFLOW_ENGINE_PKG. Each public
 * method adds its one action-specific VARCHAR argument and delegates to executeSPAkcio. That
 * method puts the message id first, the extra arguments next and four VARCHAR out parameters last,
 * then packs their values into an AkcioRunnerResult.
 */
package vpop.kkk.kozvetito.dao;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import oracle.jdbc.OracleTypes;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.core.SqlOutParameter;
import org.springframework.jdbc.core.SqlParameter;
import org.springframework.jdbc.support.lob.LobHandler;
import org.springframework.jdbc.support.nativejdbc.NativeJdbcExtractor;

import vpop.kkk.kozvetito.workflow.engine.AkcioRunnerResult;

/**
 * Workflow akciókat tárolt eljárásokkal végrehajtó DAO
 * implementáció.
 */
public class AkcioHelperDAOImpl extends BaseDAO implements AkcioHelperDAO {

	private static final Log log = LogFactory.getLog(AkcioHelperDAOImpl.class);
	
	private LobHandler lobHandler;
	
	private NativeJdbcExtractor nativeJdbcExtractor;
	
	/**
	 * A címzettek validálását elvégző workflow akció.
	 * @param ds
	 * @param uzenetId
	 * @param onBehalfOf
	 * @return
	 */
	public AkcioRunnerResult executeAddressingValidationAkcio(DataSource ds, long uzenetId, String onBehalfOf) {
		String spname = "KOZV_WORKFLOW_ENGINE_PKG.cimzes_ell";

		ArrayList params = new ArrayList();
		// The on-behalf-of value is passed as p_on_behalf_of, which executeSPAkcio places after
		// p_uzenet_id.
		params.add(new ParamHolder(new SqlParameter("p_on_behalf_of", OracleTypes.VARCHAR), onBehalfOf));
		return executeSPAkcio(ds, uzenetId, spname, params);
	}
	
	/**
	 * A to mezőből címzettek létrehozásáért felelős workflow akció.
	 * @param ds
	 * @param uzenetId
	 * @param sentTo
	 * @return
	 */
	public AkcioRunnerResult executeAddressingUsingToFieldAkcio(DataSource ds, long uzenetId, String sentTo) {
		String spname = "KOZV_WORKFLOW_ENGINE_PKG.cimzett_megallap_to_alapjan";

		ArrayList params = new ArrayList();
		// The to field text is passed as p_to, between the message id and the out parameters.
		params.add(new ParamHolder(new SqlParameter("p_to", OracleTypes.VARCHAR), sentTo));
		return executeSPAkcio(ds, uzenetId, spname, params);
	}

	/**
	 * Out values are read by name from the result map and passed to AkcioRunnerResult in this
	 * order: output technical name, error code, error text, error exception. A key missing from
	 * the map gives null.
	 */
	protected AkcioRunnerResult executeSPAkcio(DataSource ds, long uzenetId, String spname, List extraParams) {		
		log.debug("Executing procedure:" + spname + ", uzenetId=" + uzenetId);
		
		ArrayList params = new ArrayList();	
		
		// az üzenet azonosítója
		params.add(new ParamHolder(new SqlParameter("p_uzenet_id", OracleTypes.DECIMAL), new Long(uzenetId)));
		
		// egyéb paraméterek
		params.addAll(extraParams);
		
		// visszatérési érték deklarálás
		params.add(new ParamHolder(new SqlOutParameter("p_kimenet_technev", OracleTypes.VARCHAR), null));
		// visszatérési érték deklarálás
		params.add(new ParamHolder(new SqlOutParameter("p_hiba_kod", OracleTypes.VARCHAR), null));
		// visszatérési érték deklarálás
		params.add(new ParamHolder(new SqlOutParameter("p_hiba_szoveg", OracleTypes.VARCHAR), null));
		// visszatérési érték deklarálás
		params.add(new ParamHolder(new SqlOutParameter("p_hiba_exception", OracleTypes.VARCHAR), null));

		BaseStoredProcedure sp = new BaseStoredProcedure(ds, false, spname, params);
		
		log.debug("Excecuting sp " + spname);
		
		Map out = sp.exec();
		
		// Each cast assumes a String value, matching the VARCHAR out declarations above.
		return new AkcioRunnerResult((String)out.get("p_kimenet_technev"), (String)out.get("p_hiba_kod")
				, (String)out.get("p_hiba_szoveg"), (String)out.get("p_hiba_exception"));
	}
	
}
