/*
 * Stores and loads workflow definitions and runs workflow engine steps by calling Oracle stored
 * procedures in KOZV_WORKFLOW_PKG and KOZV_WORKFLOW_ENGINE_PKG. Each method builds a list of
 * ParamHolder pairs and passes it to a BaseStoredProcedure. A pair holds a parameter declaration
 * and its value, with null for outputs. Outputs are then read from the map that exec returns,
 * keyed by parameter name, and cursor outputs arrive as lists built by a RowMapper. insertWorkflow
 * and getWorkflow walk a workflow's whole graph in a fixed order: the head, its actions with their
 * parameters, its states and the action outcomes. The injected LobHandler and NativeJdbcExtractor
 * must be set before the CLOB insert and the array-passing action call that use them.
 */
package vpop.kkk.kozvetito.dao;

import java.math.BigDecimal;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import oracle.jdbc.OracleTypes;
import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;
import oracle.sql.STRUCT;
import oracle.sql.StructDescriptor;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.SqlOutParameter;
import org.springframework.jdbc.core.SqlParameter;
import org.springframework.jdbc.core.support.AbstractSqlTypeValue;
import org.springframework.jdbc.core.support.SqlLobValue;
import org.springframework.jdbc.support.lob.LobHandler;
import org.springframework.jdbc.support.nativejdbc.NativeJdbcExtractor;

import vpop.kkk.kozvetito.dto.UzenetDTO;
import vpop.kkk.kozvetito.dto.WorkflowAkcioDTO;
import vpop.kkk.kozvetito.dto.WorkflowAkcioKimenetDTO;
import vpop.kkk.kozvetito.dto.WorkflowAkcioParamDTO;
import vpop.kkk.kozvetito.dto.WorkflowAllapotDTO;
import vpop.kkk.kozvetito.dto.WorkflowDTO;
import vpop.kkk.kozvetito.dto.WorkflowEngineDTO;
import vpop.kkk.kozvetito.dto.WorkflowEventDTO;
import vpop.kkk.kozvetito.workflow.engine.AkcioRunnerResult;

/**
 * Holds no state besides the two injected collaborators; the DataSource is passed into every call
 * instead.
 */
public class WorkflowDAOImpl extends BaseDAO implements WorkflowDAO {

	private static final Log log = LogFactory.getLog(WorkflowDAOImpl.class);
	/**
	 * Used only by insertWorkflowHead to bind the definition XML as a CLOB, so it must be set
	 * through setLobHandler before any insertWorkflow call.
	 */
	private LobHandler lobHandler;
	/**
	 * Installed on the JdbcTemplate in executeSPAkcio so the Oracle ARRAY of action parameters is
	 * built on a connection that the oracle.sql descriptors can use.
	 */
	private NativeJdbcExtractor nativeJdbcExtractor;

	/**
	 * Each row is written by a separate procedure execution, and no transaction is opened here. A
	 * failure partway through therefore leaves earlier rows as the surrounding transaction setup
	 * decides.
	 */
	public void insertWorkflow(DataSource ds, WorkflowDTO workflow) {
			
		// workflow
		insertWorkflowHead(ds, workflow);
		
		// akcios
		for (WorkflowAkcioDTO akcio : workflow.getAkciok()) {
			// An action's row is inserted before its parameters, which refer back to it through
			// p_akcio_id.
			insertWorkflowAkcio(ds, akcio);
			for (WorkflowAkcioParamDTO param : akcio.getParameterek()) {
				insertWorkflowAkcioParam(ds, param);
			}
		}
		
		// allapots
		for (WorkflowAllapotDTO allapot : workflow.getAllapotok()) {
			// States go in after every action because a state can name a next action through
			// p_kov_akcio_id.
			insertWorkflowAllapot(ds, allapot);
		}
		
		// kimenets needs to be inserted last
		for (WorkflowAkcioDTO akcio : workflow.getAkciok()) {
			// This second pass over the actions runs only once every state exists. Each outcome
			// names both an action id and a state id.
			for (WorkflowAkcioKimenetDTO kimenet : akcio.getKimenetek()) {
				insertWorkflowAkcioKimenet(ds, kimenet);
			}
		}
	}

	/**
	 * The order of the loads matters: the outcome and parameter mappers find their owning action
	 * with workflow.getAkcio(id), so the actions must already be attached by selectWorkflowAkciok.
	 */
	public WorkflowDTO getWorkflow(DataSource ds, int workflowId) {
		log.debug("Selecting Workflow, id="+workflowId);
		// When no row matches the id, selectWorkflow throws from list.get(0), so none of the later
		// loads run.
		WorkflowDTO workflow = selectWorkflow(ds,workflowId);
		selectWorkflowAkciok(ds,workflow);
		selectWorkflowAllapotok(ds,workflow);
		selectWorkflowAkcioKimenetek(ds,workflow);
		selectWorkflowAkcioParamok(ds,workflow);
		return workflow;
	}
	
	/**
	 * Writes the workflow head row. The definition XML is bound as a CLOB through lobHandler, not
	 * as a VARCHAR like the other text fields.
	 */
	protected void insertWorkflowHead(DataSource ds, WorkflowDTO workflow) {
		log.debug("Inserting Workflow, id="+workflow.getId());
		String spname = "KOZV_WORKFLOW_PKG.insert_workflow";
		ArrayList params = new ArrayList();
		// The id is sent from the DTO, so it has to be set on the workflow before insertWorkflow
		// runs.
		params.add(new ParamHolder(new SqlParameter("p_workflow_id", Types.INTEGER), Integer.valueOf(workflow.getId())));
		params.add(new ParamHolder(new SqlParameter("p_technev", Types.VARCHAR), workflow.getTechnev()));
		params.add(new ParamHolder(new SqlParameter("p_nev", Types.VARCHAR), workflow.getNev()));
		params.add(new ParamHolder(new SqlParameter("p_def_xml", Types.CLOB),
				new SqlLobValue(workflow.getWorkflowDefXml(), lobHandler)));
		BaseStoredProcedure sp = new BaseStoredProcedure(ds, false,
				spname, params);
		log.debug("Excecuting sp "+spname);
		sp.exec();
	}
	
	protected void insertWorkflowAkcio(DataSource ds, WorkflowAkcioDTO akcio) {
		log.debug("Inserting WorkflowAkcio, id="+akcio.getId());
		String spname = "KOZV_WORKFLOW_PKG.insert_workflow_akcio";
		ArrayList params = new ArrayList();
		params.add(new ParamHolder(new SqlParameter("p_akcio_id", Types.INTEGER), Integer.valueOf(akcio.getId())));
		// The workflow id is taken through the action's own workflow reference rather than from
		// the WorkflowDTO passed to insertWorkflow.
		params.add(new ParamHolder(new SqlParameter("p_workflow_id", Types.INTEGER), Integer.valueOf(akcio.getWorkflow().getId())));
		params.add(new ParamHolder(new SqlParameter("p_technev", Types.VARCHAR), akcio.getTechnev()));
		params.add(new ParamHolder(new SqlParameter("p_nev", Types.VARCHAR), akcio.getNev()));
		params.add(new ParamHolder(new SqlParameter("p_akcio_tipus", Types.VARCHAR), akcio.getAkcioTipus()));
		params.add(new ParamHolder(new SqlParameter("p_akcio_target", Types.VARCHAR), akcio.getAkcioTarget()));
		BaseStoredProcedure sp = new BaseStoredProcedure(ds, false,
				spname, params);
		log.debug("Excecuting sp "+spname);
		sp.exec();
	}

	protected void insertWorkflowAllapot(DataSource ds, WorkflowAllapotDTO allapot) {
		log.debug("Inserting WorkflowAllapot, id="+allapot.getId());
		String spname = "KOZV_WORKFLOW_PKG.insert_workflow_allapot";
		ArrayList params = new ArrayList();
		params.add(new ParamHolder(new SqlParameter("p_allapot_id", Types.INTEGER), Integer.valueOf(allapot.getId())));
		params.add(new ParamHolder(new SqlParameter("p_workflow_id", Types.INTEGER), Integer.valueOf(allapot.getWorkflow().getId())));
		params.add(new ParamHolder(new SqlParameter("p_technev", Types.VARCHAR), allapot.getTechnev()));
		params.add(new ParamHolder(new SqlParameter("p_nev", Types.VARCHAR), allapot.getNev()));
		// A next-action id of zero or less is sent as SQL NULL, e.g. 0 becomes NULL and 12 stays
		// 12. mapWorkflowAllapot reads NULL back as 0 because ResultSet.getInt returns 0 for NULL,
		// so the value round-trips.
		params.add(new ParamHolder(new SqlParameter("p_kov_akcio_id", Types.INTEGER), allapot.getKovAkcioId() > 0 ? Integer.valueOf(allapot.getKovAkcioId()) : null));
		// Each boolean is stored as one character, 'T' or 'F'; mapWorkflowAllapot turns it back
		// into a boolean by comparing the column with "T".
		params.add(new ParamHolder(new SqlParameter("p_kezdo_allapot", Types.VARCHAR), Character.valueOf(allapot.isKezdoAllapot() ? 'T' : 'F')));
		params.add(new ParamHolder(new SqlParameter("p_felfuggeszt", Types.VARCHAR), Character.valueOf(allapot.isFelfuggeszt() ? 'T' : 'F')));
		params.add(new ParamHolder(new SqlParameter("p_varakozo", Types.VARCHAR), Character.valueOf(allapot.isVarakozo() ? 'T' : 'F')));
		params.add(new ParamHolder(new SqlParameter("p_resz_folyamat_vege", Types.VARCHAR), Character.valueOf(allapot.isReszFolyamatVege() ? 'T' : 'F')));
		BaseStoredProcedure sp = new BaseStoredProcedure(ds, false,
				spname, params);
		log.debug("Excecuting sp "+spname);
		sp.exec();
	}

	protected void insertWorkflowAkcioKimenet(DataSource ds, WorkflowAkcioKimenetDTO akcioKimenet) {
		log.debug("Inserting WorkflowakcioKimenet, akcioId="+akcioKimenet.getAkcioId()+", allapotId="+akcioKimenet.getAllapotId());
		String spname = "KOZV_WORKFLOW_PKG.insert_workflow_akcio_kimenet";
		ArrayList params = new ArrayList();
		// An outcome row carries no workflow id; it belongs to a workflow only through its action
		// id and state id.
		params.add(new ParamHolder(new SqlParameter("p_akcio_id", Types.INTEGER), Integer.valueOf(akcioKimenet.getAkcioId())));
		params.add(new ParamHolder(new SqlParameter("p_technev", Types.VARCHAR), akcioKimenet.getTechnev()));
		params.add(new ParamHolder(new SqlParameter("p_allapot_id", Types.INTEGER), Integer.valueOf(akcioKimenet.getAllapotId())));
		BaseStoredProcedure sp = new BaseStoredProcedure(ds, false,
				spname, params);
		log.debug("Excecuting sp "+spname);
		sp.exec();
	}

	protected void insertWorkflowAkcioParam(DataSource ds, WorkflowAkcioParamDTO akcioParam) {
		log.debug("Inserting WorkflowakcioParam, akcioId="+akcioParam.getAkcioId() + ", technev=" + akcioParam.getTechnev());
		String spname = "KOZV_WORKFLOW_PKG.insert_workflow_akcio_param";
		ArrayList params = new ArrayList();
		// Only the action id ties a parameter row to its action; there is no workflow id here
		// either.
		params.add(new ParamHolder(new SqlParameter("p_akcio_id", Types.INTEGER), Integer.valueOf(akcioParam.getAkcioId())));
		params.add(new ParamHolder(new SqlParameter("p_technev", Types.VARCHAR), akcioParam.getTechnev()));
		params.add(new ParamHolder(new SqlParameter("p_nev", Types.VARCHAR), akcioParam.getNev()));
		params.add(new ParamHolder(new SqlParameter("p_ertek", Types.VARCHAR), akcioParam.getErtek()));
		params.add(new ParamHolder(new SqlParameter("p_leiras", Types.VARCHAR), akcioParam.getLeiras()));
		BaseStoredProcedure sp = new BaseStoredProcedure(ds, false,
				spname, params);
		log.debug("Excecuting sp "+spname);
		sp.exec();
	}

	/**
	 * Reads the head through a cursor output. The mapper runs once per cursor row, and only the
	 * first mapped row is returned.
	 */
	protected WorkflowDTO selectWorkflow(DataSource ds, int id) {
		try {
			String spname = "KOZV_WORKFLOW_PKG.select_workflow";
			RowMapper rowMapper = new RowMapper() {
				public Object mapRow(ResultSet rs, int rowNum)
						throws SQLException {
					log.debug("Mapping row #" + rowNum);
					WorkflowDTO workflow = new WorkflowDTO();
					workflow.setId(rs.getInt("ID"));
					workflow.setTechnev(rs.getString("TECHNEV"));
					workflow.setNev(rs.getString("NEV"));
					
					String xmlContent = null;
					// getClob returns null for a SQL NULL column, so the XML then stays null on
					// the DTO.
					Clob xmlClob = rs.getClob("WORKFLOW_DEF_XML");
					if (xmlClob != null){
						// JDBC CLOB positions start at 1, so this reads the whole value into one
						// String, with the length narrowed to int.
						xmlContent = xmlClob.getSubString(1, (int)xmlClob.length());
					}
					workflow.setWorkflowDefXml(xmlContent);
					
					return workflow;
				}
			};
			ArrayList params = new ArrayList();
			params.add(new ParamHolder(new SqlParameter("p_workflow_id", Types.INTEGER), Integer.valueOf(id)));
			params.add(new ParamHolder(new SqlOutParameter("p_cur_out", OracleTypes.CURSOR, rowMapper), null));
			BaseStoredProcedure sp = new BaseStoredProcedure(ds, false, spname, params);
			log.debug("Excecuting sp " + spname);
			
			Map out = sp.exec();
			List workflows = (List)out.get("p_cur_out");
			// With an empty cursor, get(0) throws IndexOutOfBoundsException, which the catch
			// passes on unchanged.
			return (WorkflowDTO)workflows.get(0);
		} catch(Throwable ex) {
			// rethrow throws the original exception as it is, checked ones included, so callers
			// see driver and Spring exceptions unwrapped.
			throw rethrow(ex);
		}
	}

	/**
	 * Loads the actions purely as a side effect: the mapper attaches each one to the passed
	 * workflow, and the list in the output map is ignored.
	 */
	protected void selectWorkflowAkciok(DataSource ds, WorkflowDTO workflow) {
		try {
			String spname = "KOZV_WORKFLOW_PKG.select_workflow_akciok";
			RowMapper rowMapper = new RowMapper() {
				public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
					log.debug("Mapping row #" + rowNum);
					// The new action gets a back reference to the workflow, which
					// insertWorkflowAkcio later reads to get p_workflow_id.
					WorkflowAkcioDTO akcio = new WorkflowAkcioDTO(workflow);
					akcio.setId(rs.getInt("ID"));
					akcio.setTechnev(rs.getString("TECHNEV"));
					akcio.setNev(rs.getString("NEV"));
					akcio.setAkcioTipus(rs.getString("AKCIO_TIPUS"));
					akcio.setAkcioTarget(rs.getString("AKCIO_TARGET"));
					
					workflow.addAkcio(akcio);
					return akcio;
				}
			};
			ArrayList params = new ArrayList();
			params.add(new ParamHolder(new SqlParameter("p_workflow_id", Types.INTEGER), Integer.valueOf(workflow.getId())));
			params.add(new ParamHolder(new SqlOutParameter("p_cur_out", OracleTypes.CURSOR, rowMapper), null));
			BaseStoredProcedure sp = new BaseStoredProcedure(ds, false, spname, params);
			log.debug("Excecuting sp " + spname);
			sp.exec();
		} catch(Throwable ex) {
			throw rethrow(ex);
		}
	}
	
	protected void selectWorkflowAllapotok(DataSource ds, WorkflowDTO workflow) {
		try {
			String spname = "KOZV_WORKFLOW_PKG.select_workflow_allapotok";
			RowMapper rowMapper = new RowMapper() {
				public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
					log.debug("Mapping row #" + rowNum);
					WorkflowAllapotDTO allapot = new WorkflowAllapotDTO(workflow);
					// The column mapping is shared with getWorkflowAllapot, so both state queries
					// fill the same fields.
					mapWorkflowAllapot(rs, allapot);
					workflow.addAllapot(allapot);
					return allapot;
				}
			};
			ArrayList params = new ArrayList();
			params.add(new ParamHolder(new SqlParameter("p_workflow_id", Types.INTEGER), Integer.valueOf(workflow.getId())));
			params.add(new ParamHolder(new SqlOutParameter("p_cur_out", OracleTypes.CURSOR, rowMapper), null));
			// A fixed 1 is passed for this input. The single-state query in getWorkflowAllapot
			// takes no such parameter.
			params.add(new ParamHolder(new SqlParameter("p_select_error_allapot", Types.INTEGER), Integer.valueOf(1)));
			BaseStoredProcedure sp = new BaseStoredProcedure(ds, false, spname, params);
			log.debug("Excecuting sp " + spname);
			sp.exec();
		} catch(Throwable ex) {
			throw rethrow(ex);
		}
	}
	
	protected void selectWorkflowAkcioKimenetek(DataSource ds, WorkflowDTO workflow) {
		try {
			String spname = "KOZV_WORKFLOW_PKG.select_workflow_akc_kimenetek";
			RowMapper rowMapper = new RowMapper() {
				public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
					log.debug("Mapping row #" + rowNum);
					WorkflowAkcioKimenetDTO akcioKimenet = new WorkflowAkcioKimenetDTO();
					akcioKimenet.setAkcioId(rs.getInt("KOZV_WORKFLOW_AKCIO_ID"));
					akcioKimenet.setTechnev(rs.getString("TECHNEV"));
					akcioKimenet.setAllapotId(rs.getInt("KOZV_WORKFLOW_ALLAPOT_ID"));
					// The lookup relies on selectWorkflowAkciok having already attached the action
					// named by KOZV_WORKFLOW_AKCIO_ID.
					workflow.getAkcio(akcioKimenet.getAkcioId()).addAkcioKimenet(akcioKimenet);
					return akcioKimenet;
				}
			};
			ArrayList params = new ArrayList();
			params.add(new ParamHolder(new SqlParameter("p_workflow_id", Types.INTEGER), Integer.valueOf(workflow.getId())));
			params.add(new ParamHolder(new SqlOutParameter("p_cur_out", OracleTypes.CURSOR, rowMapper), null));
			BaseStoredProcedure sp = new BaseStoredProcedure(ds, false, spname, params);
			log.debug("Excecuting sp " + spname);
			sp.exec();
		} catch(Throwable ex) {
			throw rethrow(ex);
		}
	}
	
	protected void selectWorkflowAkcioParamok(DataSource ds, WorkflowDTO workflow) {
		try {
			String spname = "KOZV_WORKFLOW_PKG.select_workflow_akc_paramok";
			RowMapper rowMapper = new RowMapper() {
				public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
					log.debug("Mapping row #" + rowNum);
					WorkflowAkcioParamDTO akcioParam = new WorkflowAkcioParamDTO();
					akcioParam.setAkcioId(rs.getInt("KOZV_WORKFLOW_AKCIO_ID"));
					akcioParam.setTechnev(rs.getString("TECHNEV"));
					akcioParam.setNev(rs.getString("NEV"));
					akcioParam.setErtek(rs.getString("ERTEK"));
					akcioParam.setLeiras(rs.getString("LEIRAS"));
					// Same lookup as for outcomes, so this also depends on the actions being
					// loaded first.
					workflow.getAkcio(akcioParam.getAkcioId()).addParameter(akcioParam);
					return akcioParam;
				}
			};
			ArrayList params = new ArrayList();
			params.add(new ParamHolder(new SqlParameter("p_workflow_id", Types.INTEGER), Integer.valueOf(workflow.getId())));
			params.add(new ParamHolder(new SqlOutParameter("p_cur_out", OracleTypes.CURSOR, rowMapper), null));
			BaseStoredProcedure sp = new BaseStoredProcedure(ds, false, spname, params);
			log.debug("Excecuting sp " + spname);
			sp.exec();
		} catch(Throwable ex) {
			throw rethrow(ex);
		}
	}

	/* (non-Javadoc)
	 * @see vpop.kkk.kozvetito.dao.WorkflowDAO#getOverrideWorkflowAkcioParams(javax.sql.DataSource, vpop.kkk.kozvetito.dto.UzenetDTO)
	 */
	public List getOverrideWorkflowAkcioParams(DataSource ds, UzenetDTO uzenet) {
		// Returns parameter rows matched by the message's workflow, channel, schema, transfer
		// direction and send time. They come back as a plain list and are not attached to any
		// workflow's actions, and the NEV column is not mapped.
		try {
			String spname = "KOZV_WORKFLOW_PKG.select_wf_uztip_akc_paramok";
			RowMapper rowMapper = new RowMapper() {
				public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
					log.debug("Mapping row #" + rowNum);
					WorkflowAkcioParamDTO akcioParam = new WorkflowAkcioParamDTO();
					akcioParam.setAkcioId(rs.getInt("KOZV_WORKFLOW_AKCIO_ID"));
					akcioParam.setTechnev(rs.getString("TECHNEV"));
					akcioParam.setErtek(rs.getString("ERTEK"));
					akcioParam.setLeiras(rs.getString("LEIRAS"));
					return akcioParam;
				}
			};
			ArrayList params = new ArrayList();
			// The three ids are declared as DECIMAL although Integer values are bound.
			params.add(new ParamHolder(new SqlParameter("p_workflow_id", Types.DECIMAL), Integer.valueOf(uzenet.getWorkflowID())));
			params.add(new ParamHolder(new SqlParameter("p_euc_csatorna_azon", Types.DECIMAL), Integer.valueOf(uzenet.getCsatornaAzon())));
			params.add(new ParamHolder(new SqlParameter("p_euc_sema_azon", Types.DECIMAL), Integer.valueOf(uzenet.getSemaAzon())));
			params.add(new ParamHolder(new SqlParameter("p_transzfer_irany", Types.VARCHAR), uzenet.getTranszferIrany()));
			// The send time is turned into a Timestamp through the Timestamp(long) constructor,
			// which takes milliseconds since the epoch.
			params.add(new ParamHolder(new SqlParameter("p_ref_date", Types.TIMESTAMP), new Timestamp(uzenet.getBekuldesTS())));
			params.add(new ParamHolder(new SqlOutParameter("p_cur_out", OracleTypes.CURSOR, rowMapper), null));
			BaseStoredProcedure sp = new BaseStoredProcedure(ds, false, spname, params);
			log.debug("Excecuting sp " + spname);
			Map out = sp.exec();
			return (List)out.get("p_cur_out");
		} catch(Throwable ex) {
			throw rethrow(ex);
		}
	}
	
	/**
	 * Looks up one state by id. Unlike selectWorkflow, an empty cursor yields null here instead of
	 * an exception.
	 */
	public WorkflowAllapotDTO getWorkflowAllapot(DataSource ds, int workflowAllapotId) {
		try {
			String spname = "KOZV_WORKFLOW_PKG.select_workflow_allapot";
			RowMapper rowMapper = new RowMapper() {
				public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
					log.debug("Mapping row #" + rowNum);
					// The no-argument constructor is used here, so the returned state has no
					// workflow back reference.
					WorkflowAllapotDTO allapot = new WorkflowAllapotDTO();
					return mapWorkflowAllapot(rs, allapot);
				}
			};
			ArrayList params = new ArrayList();
			params.add(new ParamHolder(new SqlParameter("p_workflow_allapot_id", Types.INTEGER), new Integer(workflowAllapotId)));
			params.add(new ParamHolder(new SqlOutParameter("p_cur_out", OracleTypes.CURSOR, rowMapper), null));
			BaseStoredProcedure sp = new BaseStoredProcedure(ds, false, spname, params);
			log.debug("Excecuting sp " + spname);
			Map out = sp.exec();
			List allapotok = (List)out.get("p_cur_out");
			if (allapotok.size() > 0) {
				return (WorkflowAllapotDTO)allapotok.get(0);
			} else {
				return null;
			}
			
		} catch(Throwable ex) {
			throw rethrow(ex);
		}
	}
	
	/**
	 * Each flag is true only for an exact "T"; NULL or any other value gives false. A NULL
	 * next-action id becomes 0, matching the "zero means none" rule used on insert.
	 */
	protected WorkflowAllapotDTO mapWorkflowAllapot(ResultSet rs, WorkflowAllapotDTO allapot) throws SQLException {
		allapot.setId(rs.getInt("ID"));
		allapot.setTechnev(rs.getString("TECHNEV"));
		allapot.setNev(rs.getString("NEV"));
		allapot.setKovAkcioId(rs.getInt("KOZV_WORKFLOW_KOV_AKCIO_ID"));
		allapot.setKezdoAllapot("T".equals(rs.getString("KEZDO_ALLAPOT")));
		allapot.setFelfuggeszt("T".equals(rs.getString("FELFUGGESZT")));
		allapot.setVarakozo("T".equals(rs.getString("VARAKOZO")));
		allapot.setGrafOpciok(rs.getString("GRAF_OPCIOK"));
		allapot.setRiasztando("T".equals(rs.getString("RIASZTANDO")));
		allapot.setReszFolyamatVege("T".equals(rs.getString("RESZ_FOLYAMAT_VEGE")));
		return allapot;
	}
	
	/**
	 * Calls the same start_workflow procedure with its start flag set to "F" for the given
	 * message. The id is bound as a Long under DECIMAL, so values beyond int range pass through.
	 */
	public void resumeWorkflow(DataSource ds, long uzenetId) {
		String spname = "KOZV_WORKFLOW_PKG.start_workflow";
		ArrayList params = new ArrayList();
		params.add(new ParamHolder(new SqlParameter("p_uzenet_id", Types.DECIMAL), new Long(uzenetId)));
		params.add(new ParamHolder(new SqlParameter("start_workflow", Types.CHAR), "F"));
		BaseStoredProcedure sp = new BaseStoredProcedure(ds, false,
				spname, params);
		log.debug("Excecuting sp "+spname);
		sp.exec();
	}
	
	/**
	 * Returns every engine row the procedure yields. ENGINEDELYEZVE and SINGLE_CLUSTER_THREAD
	 * become true only for "T".
	 */
	public List getWorkflowEngines(final DataSource ds) {
		try {
			String spname = "KOZV_WORKFLOW_PKG.select_workflow_engines";
			RowMapper rowMapper = new RowMapper() {
				public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
					log.debug("Mapping row #" + rowNum);
					WorkflowEngineDTO engine = new WorkflowEngineDTO();
					engine.setId(rs.getInt("ID"));
					engine.setTechnev(rs.getString("TECHNEV"));
					engine.setNev(rs.getString("NEV"));
					engine.setDbQueue(rs.getString("DB_QUEUE"));
					engine.setNumWorkers(rs.getInt("NUM_WORKERS"));
					engine.setEngedelyezve("T".equals(rs.getString("ENGEDELYEZVE")));
					engine.setTranszferIrany(rs.getString("TRANSZFER_IRANY"));
					engine.setSingleClusterThread("T".equals(rs.getString("SINGLE_CLUSTER_THREAD")));
					return engine;
				}
			};
			ArrayList params = new ArrayList();
			params.add(new ParamHolder(new SqlOutParameter("p_cur_out", OracleTypes.CURSOR, rowMapper), null));
			BaseStoredProcedure sp = new BaseStoredProcedure(ds, false, spname, params);
			log.debug("Excecuting sp " + spname);
			Map out = sp.exec();
			return (List)out.get("p_cur_out");
		} catch(Throwable ex) {
			throw rethrow(ex);
		}
	}
	
	/**
	 * Runs an action implemented as a database procedure. The parameters are passed as an Oracle
	 * collection. The four VARCHAR outputs become an AkcioRunnerResult in this order: outcome
	 * name, error code, error text and exception text.
	 */
	public AkcioRunnerResult executeSPAkcio(DataSource ds, int akcioId, String target, long uzenetId, int aktAllapotId, final List<WorkflowAkcioParamDTO> parameterek) {
		try {
			log.debug("Executing SPAkcio, akcioId="+akcioId+", target="+target+", uzenetId=" + uzenetId);
			String spname = "KOZV_WORKFLOW_ENGINE_PKG.run_sp_akcio";
			ArrayList params = new ArrayList();
			params.add(new ParamHolder(new SqlParameter("p_akcio_id", Types.INTEGER), Integer.valueOf(akcioId)));
			params.add(new ParamHolder(new SqlParameter("p_target", Types.VARCHAR), target));
			params.add(new ParamHolder(new SqlParameter("p_uzenet_id", Types.DECIMAL), new Long(uzenetId)));
			params.add(new ParamHolder(new SqlParameter("p_akt_allapot_id", Types.DECIMAL), Integer.valueOf(aktAllapotId)));
			// AbstractSqlTypeValue delays building the ARRAY until Spring binds the parameter and
			// a Connection exists. createTypeValue ignores the sqlType and typeName it receives.
			params.add(new ParamHolder(new SqlParameter("p_params", Types.ARRAY), new AbstractSqlTypeValue() {
				@Override
				public Object createTypeValue(Connection conn, int sqlType, String typeName) throws SQLException {
					return getAkcioParamsList(conn, parameterek);
				}
			}));
			params.add(new ParamHolder(new SqlOutParameter("p_kimenet_technev", Types.VARCHAR), null));
			params.add(new ParamHolder(new SqlOutParameter("p_hiba_kod", Types.VARCHAR), null));
			params.add(new ParamHolder(new SqlOutParameter("p_hiba_szoveg", Types.VARCHAR), null));
			params.add(new ParamHolder(new SqlOutParameter("p_hiba_exception", Types.VARCHAR), null));
			BaseStoredProcedure sp = new BaseStoredProcedure(ds, false, spname, params);
			// With the extractor set, Spring unwraps pooled connections and statements to the
			// driver's own objects, so createTypeValue gets a connection the oracle.sql
			// descriptors can use.
			sp.getJdbcTemplate().setNativeJdbcExtractor(getNativeJdbcExtractor());
			log.debug("Excecuting sp " + spname);
			Map out = sp.exec();
			// Outputs that the procedure leaves null stay null inside the result.
			return new AkcioRunnerResult((String)out.get("p_kimenet_technev"), (String)out.get("p_hiba_kod"), (String)out.get("p_hiba_szoveg"), (String)out.get("p_hiba_exception"));
		} catch(Throwable ex) {
			throw rethrow(ex);
		}
	}
	
	public WorkflowEventDTO dequeueNextRunningWorkflow(DataSource ds, String queueName,
			int maxWaitSecond) {
		// Sends the queue name and wait limit to the procedure unchanged, and reads back a message
		// id and an event type.
		if(log.isDebugEnabled()) log.debug("Fetching next workflow, queueName=" + queueName+", maxWaitSecond="+maxWaitSecond);
		String spname = "KOZV_WORKFLOW_PKG.dequeue_next_running_workflow";
		ArrayList params = new ArrayList();
		params.add(new ParamHolder(new SqlParameter("p_queue_name", Types.VARCHAR), queueName));
		params.add(new ParamHolder(new SqlParameter("p_max_wait_sec", Types.INTEGER), Integer.valueOf(maxWaitSecond)));
		params.add(new ParamHolder(new SqlOutParameter("p_uzenet_id", Types.DECIMAL), null));
		params.add(new ParamHolder(new SqlOutParameter("p_workflow_event_type", Types.INTEGER), null));		
		BaseStoredProcedure sp = new BaseStoredProcedure(ds, false, spname, params);
		log.debug("Excecuting sp " + spname);
		Map out = sp.exec();
		// A DECIMAL output arrives as BigDecimal and an INTEGER output as Integer, and these casts
		// rely on that mapping.
		BigDecimal messageId = (BigDecimal)out.get("p_uzenet_id");
		Integer eventType = (Integer)out.get("p_workflow_event_type");
		if(log.isDebugEnabled()) log.debug("Message returned: " + messageId);
		// Null outputs become -1 for the message id and 0 for the event type. For example, both
		// outputs null gives WorkflowEventDTO(-1, 0), so callers test the id against -1 rather
		// than null.
		return new WorkflowEventDTO(messageId == null ? -1L : messageId.longValue(),
														eventType == null ? 0 : eventType.intValue());
	}
	
 
	/**
	 * @param lobHandler the lobHandler to set
	 */
	public void setLobHandler(LobHandler lobHandler) {
		// Must be called before insertWorkflow, whose CLOB binding reads this handler.
		this.lobHandler = lobHandler;
	}

	/**
	 * @return the lobHandler
	 */
	public LobHandler getLobHandler() {
		return lobHandler;
	}
	
	/**
	 * Builds a WF_AKCIOPARAMS_LISTA collection of WF_AKCIOPARAM_TYPE objects, one per parameter
	 * and in list order. An empty list gives an empty collection, and a null list throws
	 * NullPointerException in the loop.
	 */
	private ARRAY getAkcioParamsList(Connection conn, List<WorkflowAkcioParamDTO> parameterek) throws SQLException {
		// Both type descriptors are looked up by name on the given connection each time an action
		// runs.
		StructDescriptor paramsDesc = StructDescriptor.createDescriptor("WF_AKCIOPARAM_TYPE", conn);
		ArrayDescriptor paramsArrDesc = ArrayDescriptor.createDescriptor("WF_AKCIOPARAMS_LISTA", conn);
		ArrayList paramsList = new ArrayList();
		
		for (WorkflowAkcioParamDTO param : parameterek) {
			// The attribute order, technev first and ertek second, has to match the attribute
			// order of WF_AKCIOPARAM_TYPE; the DTO's nev and leiras are not sent.
			Object[] params_attribs = new Object[2];
			params_attribs[0] = param.getTechnev();
			params_attribs[1] = param.getErtek();
			paramsList.add(new STRUCT(paramsDesc, conn, params_attribs));
		}
		
		return new ARRAY(paramsArrDesc, conn, paramsList.toArray());
	}

	/**
	 * @param nativeJdbcExtractor the nativeJdbcExtractor to set
	 */
	public void setNativeJdbcExtractor(NativeJdbcExtractor nativeJdbcExtractor) {
		// Read in executeSPAkcio each time an SP action runs.
		this.nativeJdbcExtractor = nativeJdbcExtractor;
	}

	/**
	 * @return the nativeJdbcExtractor
	 */
	public NativeJdbcExtractor getNativeJdbcExtractor() {
		return nativeJdbcExtractor;
	}

	/**
	 * Rethrows any throwable without wrapping it, checked ones included.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to the type variable T is unchecked and erased, so the throwable leaves
		// unchanged. The compiler infers T as RuntimeException at each call, and the
		// RuntimeException return type lets callers write throw rethrow(ex) so every path visibly
		// ends.
		throw (T) thrown;
	}
	
}
