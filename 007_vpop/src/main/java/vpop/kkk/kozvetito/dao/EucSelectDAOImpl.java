/*
 * Reads EUC data through one PL/SQL package. Each method builds an ordered list of ParamHolders,
 * runs it through BaseStoredProcedure and reads results from the output map by parameter name.
 * Scalar lookups return -1 for no match and -2 for several matches in an out parameter, and these
 * are turned into Spring or package exceptions. Cursor outputs are mapped row by row through a
 * RowMapper. A referenceTS of zero or less is always sent as a null timestamp.
 */
package vpop.kkk.kozvetito.dao;

import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import oracle.jdbc.OracleTypes;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.dao.DataRetrievalFailureException;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.SqlInOutParameter;
import org.springframework.jdbc.core.SqlOutParameter;
import org.springframework.jdbc.core.SqlParameter;
import org.springframework.jdbc.support.lob.LobHandler;

import vpop.kkk.euc.dto.Csatorna;
import vpop.kkk.euc.dto.Sema;
import vpop.kkk.kozvetito.dto.TanusitvanyDTO;

public class EucSelectDAOImpl extends BaseDAO implements EucSelectDAO {
	private static final Log log = LogFactory.getLog(EucSelectDAOImpl.class);

	/**
	 * Set and read only through the accessors at the end of the class.
	 */
	private LobHandler lobHandler;

	/**
	 * @see EucSelectDAO#getCsatornaAzonByTechnev
	 */
	@Override
	public int getCsatornaAzonByTechnev(DataSource ds, String technev, long referenceTS) {
		// This is called as a function, so csatorna_azon must stay the first declared parameter,
		// because it receives the return value.
		String spname = "KOZV_EUC_SELECT_PKG.get_csatorna_azon_by_technev";

		ArrayList params = new ArrayList();

		params.add(new ParamHolder(new SqlOutParameter("csatorna_azon", Types.INTEGER), null));
		params.add(new ParamHolder(new SqlParameter("p_csatorna_technev", Types.VARCHAR), technev));
		// For example, referenceTS 0 or -5 sends SQL NULL, while 1 or more sends a Timestamp with
		// those milliseconds.
		params.add(new ParamHolder(new SqlParameter("p_reference_date", Types.TIMESTAMP), referenceTS > 0 ? new Timestamp(referenceTS) : null));

		BaseStoredProcedure sp = new BaseStoredProcedure(ds, true, spname, params);
		log.debug("Excecuting sp " + spname);
		Map out = sp.exec();
		// If the function returns NULL, the map holds null and intValue() throws
		// NullPointerException.
		Integer csatornaAzon = (Integer) out.get("csatorna_azon");
		// The sentinel -1 means no row and -2 means several rows. Both are rethrown as
		// DataRetrievalFailureException, with a refDate of "null" in the message when referenceTS
		// is 0 or less.
		if (csatornaAzon.intValue() == -1) {
			throw new DataRetrievalFailureException("EUC.EUC_CSATORNA not found using technev: " + technev + ", refDate: " + (referenceTS > 0 ? new java.util.Date(referenceTS).toString() : "null"));
		}
		else if (csatornaAzon.intValue() == -2) {
			throw new DataRetrievalFailureException("More than one EUC.EUC_CSATORNA found using technev: " + technev + ", refDate: " + (referenceTS > 0 ? new java.util.Date(referenceTS).toString() : "null"));
		}
		return csatornaAzon.intValue();
	}

	/**
	 * @see EucSelectDAO#getSema
	 */
	@Override
	public Sema getSema(DataSource ds, int semaAzon, String technev, String nev, long referenceTS) {
		String spname = "KOZV_EUC_SELECT_PKG.get_sema";

		ArrayList params = new ArrayList();

		// The in-out parameters carry the caller's search keys in. The procedure's values for id,
		// technev and nev come back under the same names and fill the Sema below.
		params.add(new ParamHolder(new SqlInOutParameter("p_azon", Types.INTEGER), Integer.valueOf(semaAzon)));
		params.add(new ParamHolder(new SqlInOutParameter("p_technev", Types.VARCHAR), technev));
		params.add(new ParamHolder(new SqlInOutParameter("p_nev", Types.VARCHAR), nev));
		params.add(new ParamHolder(new SqlParameter("p_reference_date", Types.TIMESTAMP), referenceTS > 0 ? new Timestamp(referenceTS) : null));

		// These out-only parameters enter the input map with null, as exec does for every
		// non-result-set holder.
		params.add(new ParamHolder(new SqlOutParameter("p_verzio", Types.INTEGER), null));
		params.add(new ParamHolder(new SqlOutParameter("p_filenev", Types.VARCHAR), null));
		params.add(new ParamHolder(new SqlOutParameter("p_tkelt", Types.DATE), null));
		params.add(new ParamHolder(new SqlOutParameter("p_ekezd", Types.DATE), null));
		params.add(new ParamHolder(new SqlOutParameter("p_evege", Types.DATE), null));
		params.add(new ParamHolder(new SqlOutParameter("p_xsd", OracleTypes.CLOB), null));

		// This is called as a procedure, so parameter order follows the declarations above without
		// a leading return value.
		BaseStoredProcedure sp = new BaseStoredProcedure(ds, false, spname, params);
		log.debug("Excecuting sp " + spname);
		Map out = sp.exec();
		Integer azon = (Integer) out.get("p_azon");
		// The sentinel in p_azon decides the outcome: -1 gives NoDataFoundException, -2 gives
		// TooManyRowsException, and any other value is taken as the found id.
		if (azon.intValue() == -1) {
			throw new NoDataFoundException("EUC.EUC_SEMA not found using technev: " + technev + " or nev: " + nev + ", refDate: " + (referenceTS > 0 ? new java.util.Date(referenceTS).toString() : "null"));
		}
		else if (azon.intValue() == -2) {
			throw new TooManyRowsException("More than one EUC.EUC_SEMA found using technev: " + technev + " or nev: " + nev + ", refDate: " + (referenceTS > 0 ? new java.util.Date(referenceTS).toString() : "null"));
		}
		Clob clob = (Clob) out.get("p_xsd");
		String xsd = null;
		try {
			if (clob != null) {
				// CLOB positions start at 1, so this reads the whole text. A failed read is
				// rethrown as DataRetrievalFailureException with the cause kept. A null CLOB
				// leaves xsd null.
				xsd = clob.getSubString(1, (int)clob.length());
			}
		} catch (SQLException sqlEx) {
			throw new DataRetrievalFailureException("Unable to get xsd", sqlEx);
		}

		Sema sema = new Sema();
		sema.setAzon(azon);
		sema.setVerzio((Integer) out.get("p_verzio"));
		sema.setNev((String) out.get("p_nev"));
		sema.setTechnev((String) out.get("p_technev"));
		sema.setFilenev((String) out.get("p_filenev"));
		// The three date outputs are declared as Types.DATE and are cast to java.util.Date as
		// returned.
		sema.setTkelt((java.util.Date) out.get("p_tkelt"));
		sema.setEkezd((java.util.Date) out.get("p_ekezd"));
		sema.setEvege((java.util.Date) out.get("p_evege"));
		sema.setXsd(xsd);
		return sema;
	}

	/**
	 * @see EucSelectDAO#selectCsatorna
	 */
	public Csatorna selectCsatorna(DataSource ds, int csatornaAzon, long referenceTS) {

		// Runs once per cursor row. Flag columns become true only for the exact string "T", so
		// null or any other text gives false. getInt gives 0 for an SQL NULL, for example an empty
		// szerviz_csatorna_azon.
		final RowMapper rowMapper = new RowMapper() {
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
				log.debug("Mapping row #" + rowNum);
				Csatorna csatorna = new Csatorna();
				csatorna.setAzon(rs.getInt("azon"));
				csatorna.setVerzio(rs.getInt("verzio"));
				csatorna.setNev(rs.getString("nev"));
				csatorna.setTechnev(rs.getString("technev"));
				csatorna.setTkelt(rs.getDate("tkelt"));
				csatorna.setEkezd(rs.getDate("ekezd"));
				csatorna.setEvege(rs.getDate("evege"));
				csatorna.setUzemel("T".equals(rs.getString("uzemel")));
				csatorna.setKjogadhato("T".equals(rs.getString("kjog")));
				csatorna.setJogell("T".equals(rs.getString("jogell")));
				csatorna.setSemaell("T".equals(rs.getString("semaell")));
				csatorna.setFkuldhet("T".equals(rs.getString("fkuldhet")));
				csatorna.setKozvetlen("T".equals(rs.getString("kozvetlen")));
				csatorna.setMegjszint(rs.getString("megjszint"));
				csatorna.setSzervizCsatornaAzon(rs.getInt("szerviz_csatorna_azon"));
				return csatorna;
			}
		};

		ArrayList params = new ArrayList();
		String spname = "KOZV_EUC_SELECT_PKG.get_csatorna";

		params.add(new ParamHolder(new SqlParameter("p_csatorna_azon", Types.INTEGER), Integer.valueOf(csatornaAzon)));
		params.add(new ParamHolder(new SqlParameter("p_reference_date", Types.TIMESTAMP), referenceTS > 0 ? new Timestamp(referenceTS) : null));
		// Spring runs the cursor through rowMapper and stores the mapped rows as a List under
		// p_cur_out.
		params.add(new ParamHolder(new SqlOutParameter("p_cur_out", OracleTypes.CURSOR, rowMapper), null));

		BaseStoredProcedure sp = new BaseStoredProcedure(ds, false, spname, params);
		log.debug("Excecuting sp " + spname);
		Map out = sp.exec();

		List csatornak = (List) out.get("p_cur_out");
		// Exactly one row is accepted. With zero rows or more than one, the exception message
		// carries the id and the raw referenceTS, and for several rows also the row count.
		if (csatornak.size() == 0) {
			throw new NoDataFoundException("EUC_CSATORNA not found using azon: " + csatornaAzon + ", timestamp: " + referenceTS);
		}
		else if (csatornak.size() == 1) {
			return (Csatorna) csatornak.get(0);
		}
		else {
			throw new TooManyRowsException("More than one (count: " + csatornak.size() + ") EUC_CSATORNA found using azon: " + csatornaAzon + ", timestamp: " + referenceTS);
		}
	}


	/**
	 * @see EucSelectDAO#selectMSema
	 */
	public List<Sema> selectMSema(DataSource ds, int esemaId, long referenceTS) {

		final RowMapper rowMapper = new RowMapper() {
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
				log.debug("Mapping row #" + rowNum);
				Sema sema = new Sema();
				sema.setAzon(rs.getInt("azon"));
				sema.setVerzio(rs.getInt("verzio"));
				sema.setNev(rs.getString("nev"));
				sema.setTechnev(rs.getString("technev"));
				sema.setFilenev(rs.getString("filenev"));
				sema.setTkelt(rs.getDate("tkelt"));
				sema.setEkezd(rs.getDate("ekezd"));
				sema.setEvege(rs.getDate("evege"));

				// The CLOB is read inside the mapper while the cursor is still open, so each Sema
				// leaves with its xsd already as a String.
				Clob clob = rs.getClob("xsd");
				String xsd = null;
				if (clob != null) {
					xsd = clob.getSubString(1, (int)clob.length());
				}
				sema.setXsd(xsd);

				return sema;
			}
		};

		ArrayList params = new ArrayList();
		String spname = "KOZV_EUC_SELECT_PKG.select_msema";

		params.add(new ParamHolder(new SqlParameter("p_esema_id", Types.INTEGER), Integer.valueOf(esemaId)));
		params.add(new ParamHolder(new SqlParameter("p_reference_date", Types.TIMESTAMP), referenceTS > 0 ? new Timestamp(referenceTS) : null));
		params.add(new ParamHolder(new SqlOutParameter("p_cur_out", OracleTypes.CURSOR, rowMapper), null));

		BaseStoredProcedure sp = new BaseStoredProcedure(ds, false, spname, params);
		log.debug("Excecuting sp " + spname);
		Map out = sp.exec();

		// The mapped list is returned as is, with no check on its size.
		return (List) out.get("p_cur_out");
	}


	/**
	 * @see EucSelectDAO#selectTanusitvany
	 */
	public List<TanusitvanyDTO> selectTanusitvany(DataSource ds, int felhAzon, long referenceTS) {

		final RowMapper rowMapper = new RowMapper() {
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
				log.debug("Mapping row #" + rowNum);
				// TanusitvanyDTO reads the current row itself, so column names are handled in that
				// class.
				return new TanusitvanyDTO(rs);
			}
		};

		ArrayList params = new ArrayList();
		String spname = "KOZV_EUC_SELECT_PKG.select_ervenyes_tanusitvany";

		params.add(new ParamHolder(new SqlParameter("p_felh_azon", Types.INTEGER), Integer.valueOf(felhAzon)));
		params.add(new ParamHolder(new SqlParameter("p_reference_date", Types.TIMESTAMP), referenceTS > 0 ? new Timestamp(referenceTS) : null));
		params.add(new ParamHolder(new SqlOutParameter("p_cur_out", OracleTypes.CURSOR, rowMapper), null));

		BaseStoredProcedure sp = new BaseStoredProcedure(ds, false, spname, params);
		log.debug("Excecuting sp " + spname);
		Map out = sp.exec();

		return (List) out.get("p_cur_out");
	}


	/**
	 * Returns p_nev exactly as the procedure sets it. There is no sentinel check, so a null name
	 * reaches the caller unchanged.
	 */
	public String getUgyfelNev(DataSource ds, String vpid, long referenceTS) {
		ArrayList params = new ArrayList();
		String spname = "KOZV_EUC_SELECT_PKG.proc_get_ugyfel_nev";

		params.add(new ParamHolder(new SqlParameter("p_vpid", Types.VARCHAR), vpid));
		params.add(new ParamHolder(new SqlParameter("p_reference_date", Types.TIMESTAMP), referenceTS > 0 ? new Timestamp(referenceTS) : null));
		params.add(new ParamHolder(new SqlOutParameter("p_nev", Types.VARCHAR), null));

		BaseStoredProcedure sp = new BaseStoredProcedure(ds, false, spname, params);
		log.debug("Excecuting sp " + spname);
		Map out = sp.exec();

		return (String) out.get("p_nev");
	}


	/**
	 * The adoazon argument is bound to the parameter named p_adoszam.
	 */
	public int getBejelentoAzon(DataSource ds, String adoazon, long referenceTS) {
		ArrayList params = new ArrayList();
		String spname = "KOZV_EUC_SELECT_PKG.proc_get_bejelento_azon";

		params.add(new ParamHolder(new SqlParameter("p_adoszam", Types.VARCHAR), adoazon));
		params.add(new ParamHolder(new SqlParameter("p_reference_date", Types.TIMESTAMP), referenceTS > 0 ? new Timestamp(referenceTS) : null));
		params.add(new ParamHolder(new SqlOutParameter("p_bejelento_azon", Types.INTEGER), null));

		BaseStoredProcedure sp = new BaseStoredProcedure(ds, false, spname, params);
		log.debug("Excecuting sp " + spname);
		Map out = sp.exec();

		// A NULL out value makes this unboxing throw NullPointerException.
		int azon = ((Integer) out.get("p_bejelento_azon")).intValue();

		// Only -2 is turned into an exception. Any other value, -1 included, is returned to the
		// caller.
		if (azon == -2) {
			throw new TooManyRowsException("More than one EUC.EUC_BEJELENTO found using adoazon: " + adoazon
					+ ", refDate: " + (referenceTS > 0 ? new java.util.Date(referenceTS).toString() : "null"));
		}

		return azon;
	}

	/**
	 * Stores the LobHandler given to this DAO and returns it from getLobHandler.
	 */
	public void setLobHandler(LobHandler lobHandler) {
		this.lobHandler = lobHandler;
	}

	public LobHandler getLobHandler() {
		return lobHandler;
	}

}
