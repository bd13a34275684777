/*
 * Reads and writes adapter definitions and their parameters through stored procedures in
 * KOZV_ADAPTER_PKG. Each call is built as a list of ParamHolder entries and run by a
 * BaseStoredProcedure. Reads go through selectAdapter, which maps the p_cur_out cursor into
 * AdapterDTOs and then makes one more call per adapter to attach its parameters. Writes store the
 * adapter head first and its parameters after it, replacing the old parameters on update.
 * lockTransfer turns a numeric lock result into a yes/no answer and logs every failure code except
 * timeout.
 */
package vpop.kkk.kozvetito.dao;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import oracle.jdbc.OracleTypes;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.SqlOutParameter;
import org.springframework.jdbc.core.SqlParameter;

import vpop.kkk.kozvetito.dto.AdapterDTO;
import vpop.kkk.kozvetito.dto.AdapterParamDTO;

public class AdapterDAOImpl extends BaseDAO implements AdapterDAO {

	private static final Log log = LogFactory.getLog(AdapterDAOImpl.class);

	/**
	 * Kiolvas egy adaptert adatbázisból.
	 * @param adapterId
	 * @return
	 */
	public AdapterDTO getAdapter(DataSource ds, int adapterId) {
		
		// Returns null both when no row matches and when more than one does; only an exact single
		// match is returned.
		List<AdapterDTO> list = selectAdapter(ds, adapterId);
		if(list.size() == 1) return list.get(0);
		else return null;
	}
	
	public List<AdapterDTO> getAdapters(DataSource ds) {
		// Any id of zero or below selects every adapter; -1 is just one such value.
		return selectAdapter(ds, -1);
	}

	public void insertUpdateAdapter(DataSource ds, AdapterDTO adapter, boolean doInsert) {
		// The head is written before the parameters. On update the old parameter rows are deleted
		// first, so the stored set ends up equal to getParameterek; an insert adds parameters
		// without deleting anything.
		insertUpdateAdapterHead(ds, adapter, doInsert);

		// töröljük a meglévő paramétereket, amennyiben update van
			if(!doInsert)	
				deleteAdapterParams(ds, adapter.getId());
	
			for(AdapterParamDTO param : adapter.getParameterek()) {
				// Each parameter is stored under its own adapterId, not adapter.getId(), so
				// callers must set it on every parameter, as the XML loader does.
				insertAdapterParam(ds, param);
			}

	}
	
	/**
	 * Kiolvassa az adaptereket adatbázisból a hozzájuk tartozó paraméterekkel együtt.
	 * Nem pozitív id esetén az összes adaptert.
	 * @param ds
	 * @param id
	 * @return
	 */
	protected List<AdapterDTO> selectAdapter(DataSource ds, final int id) {	
		
		try {
			// data mapper az outcursorhoz
			RowMapper rowMapper = new RowMapper() {
				public Object mapRow(ResultSet rs, int rowNum) 
					  throws SQLException {
					
					log.debug("Mapping row #" + rowNum);
					
					AdapterDTO adapter = new AdapterDTO();
					adapter.setId(rs.getInt("ID"));
					adapter.setCsatornaTechnev(rs.getString("EUC_CSATORNA_TECHNEV"));
					adapter.setTechnev(rs.getString("TECHNEV"));
					adapter.setNev(rs.getString("NEV"));
					adapter.setJavaOsztaly(rs.getString("JAVA_OSZTALY"));
					// Only the exact string T counts as enabled; F, null or any other value maps
					// to false, matching the T/F that insertUpdateAdapterHead writes.
					adapter.setEngedelyezve("T".equals(rs.getString("ENGEDELYEZVE")));
					adapter.setTranszferIrany(rs.getString("TRANSZFER_IRANY"));
					
					return adapter;
				}
			};
			
			ArrayList params = new ArrayList();
			
			// ezek változnak a különböző esetekben
			String spname = null;
			
			// The id decides both the procedure and its arguments: select_adapters takes only the
			// out cursor, while select_adapter also gets p_adapter_id.
			if(id <= 0) {
			// tehát az összesre
				spname = "KOZV_ADAPTER_PKG.select_adapters";				
			}
			else {
				spname = "KOZV_ADAPTER_PKG.select_adapter";
				
				params.add(new ParamHolder(new SqlParameter("p_adapter_id", OracleTypes.INTEGER), Integer.valueOf(id)));					
			}
			
			final String outP_Cur_out = "p_cur_out";
			// The out cursor carries the row mapper, so the value under p_cur_out in the result
			// map is the list of mapped DTOs.
			params.add(new ParamHolder(new SqlOutParameter(outP_Cur_out, OracleTypes.CURSOR, rowMapper), null));
			
			BaseStoredProcedure sp = new BaseStoredProcedure(ds, false, spname, params);
			
			log.debug("Excecuting sp " + spname);
			
			Map out = sp.exec();
			
			List<AdapterDTO> adapters = (List<AdapterDTO>) out.get(outP_Cur_out);
			
			// a paraméterekkel együtt
			for(AdapterDTO adapter : adapters) {
				// Parameters are attached as a side effect inside the row mapper of
				// selectAdapterParams, so its returned list is not needed here. This costs one
				// extra procedure call per adapter.
				selectAdapterParams(ds, adapter);
			}
			
			return adapters;
		}
		catch(Throwable e) {
			// rethrow throws the original Throwable unchanged, checked ones included; the throw in
			// front only tells the compiler the method cannot fall through.
			throw rethrow(e);
		}
	}

	/**
	 * Kiolvassa az adapter paramétereit és hozzáadja őket az adapterhez.
	 * @param ds
	 * @param adapter
	 * @return
	 */
	protected List<AdapterParamDTO> selectAdapterParams(DataSource ds, final AdapterDTO adapter) {
		
		try {

			// data mapper az outcursorhoz
			RowMapper rowMapper = new RowMapper() {
				public Object mapRow(ResultSet rs, int rowNum) 
					  throws SQLException {
					
					log.debug("Mapping row #" + rowNum);
					
					AdapterParamDTO param = new AdapterParamDTO();
					// The parameter's adapter id comes from the KOZV_CSATORNA_ADAPTER_ID column,
					// not from the adapter object passed in.
					param.setAdapterId(rs.getInt("KOZV_CSATORNA_ADAPTER_ID"));
					param.setTechnev(rs.getString("TECHNEV"));
					param.setNev(rs.getString("NEV"));
					param.setErtek(rs.getString("ERTEK"));
					param.setLeiras(rs.getString("LEIRAS"));
					// Each mapped row is also added to the adapter, so calling this twice for the
					// same adapter adds its parameters twice.
					adapter.addParameter(param);
					
					return param;
				}
			};
			
			ArrayList params = new ArrayList();
			
			String spname = "KOZV_ADAPTER_PKG.select_adapter_params";
			
			params.add(new ParamHolder(new SqlParameter("p_adapter_id", OracleTypes.INTEGER), Integer.valueOf(adapter.getId())));			
			final String outP_Cur_out = "p_cur_out";
			params.add(new ParamHolder(new SqlOutParameter(outP_Cur_out, OracleTypes.CURSOR, rowMapper), null));
			
			
			
			BaseStoredProcedure sp = new BaseStoredProcedure(ds, false, spname, params);
			
			log.debug("Excecuting sp " + spname);
			
			Map out = sp.exec();
			
			return (List) out.get(outP_Cur_out);
		}
		catch(Throwable e) {
			throw rethrow(e);
		}
	}	

	protected void insertUpdateAdapterHead(DataSource ds, AdapterDTO adapter, boolean doInsert) {
		log.debug((doInsert?"Inserting":"Updating") + " adapter, id=" + adapter.getId());
		
		String spname = "KOZV_ADAPTER_PKG.insert_update_adapter";
		
		ArrayList params = new ArrayList();
		
		// One procedure serves both operations; p_muvelet tells it which, as INSERT or UPDATE.
		params.add(new ParamHolder(new SqlParameter("p_muvelet", OracleTypes.VARCHAR), doInsert?"INSERT":"UPDATE"));				
		
		params.add(new ParamHolder(new SqlParameter("p_adapter_id", OracleTypes.INTEGER), Integer.valueOf(adapter.getId())));
		params.add(new ParamHolder(new SqlParameter("p_euc_csatorna_technev", OracleTypes.VARCHAR), adapter.getCsatornaTechnev()));
		params.add(new ParamHolder(new SqlParameter("p_technev", OracleTypes.VARCHAR), adapter.getTechnev()));
		params.add(new ParamHolder(new SqlParameter("p_nev", OracleTypes.VARCHAR), adapter.getNev()));
		params.add(new ParamHolder(new SqlParameter("p_java_osztaly", OracleTypes.VARCHAR), adapter.getJavaOsztaly()));
		// The boolean is stored as T or F, the form selectAdapter reads back.
		params.add(new ParamHolder(new SqlParameter("p_engedelyezve", OracleTypes.VARCHAR), adapter.isEngedelyezve()?"T":"F"));
		params.add(new ParamHolder(new SqlParameter("p_transzfer_irany", OracleTypes.VARCHAR), adapter.getTranszferIrany()));
		
		BaseStoredProcedure sp = new BaseStoredProcedure(ds, false, spname, params);
		
		log.debug("Excecuting sp " + spname);
		
		sp.exec();
	}	
	
	
	protected void insertAdapterParam(DataSource ds, AdapterParamDTO adapterParam) {
		log.debug("Inserting AdapterParam, adapterId=" + adapterParam.getAdapterId() + ", technev=" + adapterParam.getTechnev());
		
		String spname = "KOZV_ADAPTER_PKG.insert_adapter_param";
		
		ArrayList params = new ArrayList();
		
		params.add(new ParamHolder(new SqlParameter("p_adapter_id", OracleTypes.INTEGER), Integer.valueOf(adapterParam.getAdapterId())));				
		
		params.add(new ParamHolder(new SqlParameter("p_technev", OracleTypes.VARCHAR), adapterParam.getTechnev()));
		params.add(new ParamHolder(new SqlParameter("p_nev", OracleTypes.VARCHAR), adapterParam.getNev()));
		params.add(new ParamHolder(new SqlParameter("p_ertek", OracleTypes.VARCHAR), adapterParam.getErtek()));
		params.add(new ParamHolder(new SqlParameter("p_leiras", OracleTypes.VARCHAR), adapterParam.getLeiras()));
		
		BaseStoredProcedure sp = new BaseStoredProcedure(ds, false, spname, params);
		
		log.debug("Excecuting sp " + spname);
		
		sp.exec();
	}

	protected void deleteAdapterParams(DataSource ds, int adapterId) {
		log.debug("Deleting AdapterParams, adapterId=" + adapterId);
		
		String spname = "KOZV_ADAPTER_PKG.delete_adapter_params";
		
		ArrayList params = new ArrayList();
		
		params.add(new ParamHolder(new SqlParameter("p_adapter_id", OracleTypes.INTEGER), Integer.valueOf(adapterId)));				
		
		BaseStoredProcedure sp = new BaseStoredProcedure(ds, false, spname, params);
		
		log.debug("Excecuting sp " + spname);
		
		sp.exec();
	}	
	
	/**
	 * Lockol egy adaptert egy transzfer folyamatra. Sikeres lock esetén true-val tér vissza.
	 * @param ds
	 * @param transferType
	 * @param adapterId
	 * @return
	 */
	public boolean lockTransfer(DataSource ds, String transferType, int adapterId) {
		
		if(log.isDebugEnabled()) {
			log.debug("Locking adapter transfer, adapterId=" + adapterId);
		}
		
		String spname = "KOZV_ADAPTER_PKG.lock_transfer";
		
		ArrayList params = new ArrayList();
		
		params.add(new ParamHolder(new SqlOutParameter("p_lock_result", OracleTypes.INTEGER), null));
		params.add(new ParamHolder(new SqlParameter("p_transfer_type", OracleTypes.VARCHAR), transferType));				
		params.add(new ParamHolder(new SqlParameter("p_adapter_id", OracleTypes.INTEGER), Integer.valueOf(adapterId)));
		
		// This is the only procedure call in this class that passes true as the second
		// BaseStoredProcedure argument.
		BaseStoredProcedure sp = new BaseStoredProcedure(ds, true, spname, params);

		log.debug("Excecuting sp " + spname);
		
		Map out = sp.exec();
		
		Integer lockResult = (Integer) out.get("p_lock_result");
		
		if(log.isDebugEnabled()) {
			log.debug("Lock result for adapter " + adapterId + " is " + lockResult);
		}
		
		// Only 0 returns true. 1, marked as timeout, returns false without logging, while 2 to 5
		// and any other value return false with an error log naming the cause.
		switch(lockResult.intValue()) {
		case 0:
			// ok
			return true;
			
		case 1:
			// timeout
			return false;
			
		case 2:
			// deadlock
			log.error("An error occured locking adapter transfer, adapter: " + adapterId + ", Lock result: Deadlock detected");
			return false;
			
		case 3:
			// param error
			log.error("An error occured locking adapter transfer, adapter: " + adapterId + ", Lock result: Parameter error");
			return false;
			
		case 4:
			log.error("An error occured locking adapter transfer, adapter: " + adapterId + ", Lock result: Already own lock");
			return false;
		
		case 5:
			log.error("An error occured locking adapter transfer, adapter: " + adapterId + ", Lock result: Illegal lock handle");
			return false;
			
		default:
			log.error("An error occured locking adapter transfer, adapter: " + adapterId + ", Lock result: Undefined result: " + lockResult);
			return false;
		}
		
	}
	
	/**
	 * Ellenőrzött kivételt is deklarálás nélkül továbbdob.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to the type parameter T is unchecked and erased at run time, so no throws
		// clause is needed even when a checked exception passes through.
		throw (T) thrown;
	}
	
}
