/*
 * Reads and writes message records, their state history, attachments, XML bodies, reporter keys,
 * waiting entries and workflow assignments, all by calling Oracle stored procedures. Each method
 * builds an ordered list of ParamHolder entries, each pairing a SqlParameter or SqlOutParameter
 * with a value. It passes that list and the caller's DataSource to a new BaseStoredProcedure and
 * reads the results from the map returned by exec(), keyed by output parameter name. Cursor
 * outputs become DTO lists through row mappers, including two inner mapper classes that can expose
 * LOB content either as bytes or as a stream. updateUzenet chains into updateHkpUzenet for
 * HKP-type messages, after any newly generated id has been stored on the DTO.
 */
package vpop.kkk.kozvetito.dao;

import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import oracle.jdbc.OracleTypes;
import oracle.sql.BLOB;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.dao.DataRetrievalFailureException;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.SqlOutParameter;
import org.springframework.jdbc.core.SqlParameter;
import org.springframework.jdbc.core.support.SqlLobValue;
import org.springframework.jdbc.support.lob.LobHandler;

import vpop.comm.egyablak.kkk.dao.FeldolgozContext;
import vpop.kkk.kozvetito.dto.BejelentoKulcsDTO;
import vpop.kkk.kozvetito.dto.CsatolmanyDTO;
import vpop.kkk.kozvetito.dto.EucUzletiAzonositoDTO;
import vpop.kkk.kozvetito.dto.HKPUzenetDTO;
import vpop.kkk.kozvetito.dto.UzenetAllapotDTO;
import vpop.kkk.kozvetito.dto.UzenetDTO;
import vpop.kkk.kozvetito.dto.UzenetUzletiAzonositoDTO;
import vpop.kkk.kozvetito.dto.UzenetVarakozasDTO;
import vpop.kkk.kozvetito.dto.UzenetXmlDTO;

/**
 * The only state shared between calls is the two configurable fields; every method builds its own
 * parameter list and procedure object on each call.
 */
public class UzenetDAOImpl extends BaseDAO implements UzenetDAO {

	private static final Log	log					= LogFactory.getLog(UzenetDAOImpl.class);
	/**
	 * Name of the procedure that findWorkflowId calls; it starts with this package function and
	 * can be replaced through setFindWorkflowIdSP.
	 */
	private String				findWorkflowIdSP	= "KOZV_DB_BUS_TRANSFER.find_workflow_id";
	/**
	 * Handed to every SqlLobValue this class builds for BLOB and CLOB inputs; it stays null until
	 * setLobHandler is called.
	 */
	private LobHandler			lobHandler;

	/**
	 * Looks up one message by primary key through the shared query and insists on exactly one row.
	 * Zero rows raise NoDataFoundException; two or more raise TooManyRowsException, with the count
	 * in the message.
	 */
	public UzenetDTO getUzenet(DataSource ds, long uzenetId) {
		List messages = getUzenet(ds, uzenetId, null);

		if (messages.size() == 0) {
			throw new NoDataFoundException("KOZV_UZENET not found using id: " + uzenetId);
		}

		if (messages.size() == 1) {
			return (UzenetDTO) messages.get(0);
		} else {
			throw new TooManyRowsException("More than one (count: " + messages.size() + ") KOZV_UZENET found using id: " + uzenetId);
		}
	}

	/**
	 * Looks up messages by GUID. Passing 0 as the id makes the shared query send a null id, so
	 * only the GUID filters. Returns the raw list, which may be empty or hold several messages.
	 */
	public List getUzenet(DataSource ds, String guid) {
		return getUzenet(ds, 0, guid);
	}

	/**
	 * Shared lookup behind both public getUzenet variants. An id of 0 or less becomes a null
	 * p_uzenet_id and the guid is passed as given, so the caller decides which key is active. The
	 * result is the list built from the rc cursor, one DTO per row.
	 */
	protected List getUzenet(DataSource ds, long uzenetId, String guid) {
		final String spname = "KOZV_UZENET_PKG.select_uzenet2";

		RowMapper rowMapper = new RowMapper() {
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
				log.debug("Mapping row #" + rowNum);

				// The class-type column decides the DTO subtype. A value equal to
				// HKPUzenetDTO.UZENET_OSZTALY_TIPUS gives an HKPUzenetDTO; every other value, null
				// included, gives a plain UzenetDTO.
				String uzenetOsztalyTipus = rs.getString("UZENET_OSZTALY_TIPUS");

				UzenetDTO msg = null;

				if (HKPUzenetDTO.UZENET_OSZTALY_TIPUS.equals(uzenetOsztalyTipus)) {
					msg = new HKPUzenetDTO(rs);
				} else {
					msg = new UzenetDTO(rs);
				}

				return msg;
			}
		};

		ArrayList params = new ArrayList();

		// Example: uzenetId 17 is sent as 17, while uzenetId 0 or -1 is sent as SQL NULL.
		params.add(new ParamHolder(new SqlParameter("p_uzenet_id", Types.DECIMAL), uzenetId > 0 ? new Long(uzenetId) : null));
		params.add(new ParamHolder(new SqlParameter("p_guid", Types.VARCHAR), guid));

		// The cursor output is mapped row by row with the mapper above, and exec() places the
		// resulting list under the key rc.
		params.add(new ParamHolder(new SqlOutParameter("rc", OracleTypes.CURSOR, rowMapper), null));

		BaseStoredProcedure sp = new BaseStoredProcedure(ds, false, spname, params);

		log.debug("Excecuting sp " + spname);

		Map out = sp.exec();

		// The list is raw, so its elements are UzenetDTO or HKPUzenetDTO instances, as the mapper
		// chose per row.
		return (List) out.get("rc");
	}

	/**
	 * Returns how many messages carry the given GUID, read from the Integer in the p_count output
	 * parameter.
	 */
	public int getUzenetSzamByGuid(DataSource ds, String guid) {
		final String spname = "KOZV_UZENET_PKG.get_uzenet_szam_by_guid";

		ArrayList params = new ArrayList();

		params.add(new ParamHolder(new SqlParameter("p_guid", Types.VARCHAR), guid));
		params.add(new ParamHolder(new SqlOutParameter("p_count", Types.INTEGER), null));

		BaseStoredProcedure sp = new BaseStoredProcedure(ds, false, spname, params);

		log.debug("Excecuting sp " + spname);

		Map out = sp.exec();

		Integer count = (Integer) out.get("p_count");
		return count.intValue();
	}

	/**
	 * Saves a message through update_uzenet2, whose p_uj_uzenet_id output carries a generated id
	 * when a row was created. Afterwards the DTO is brought up to date and, for HKP messages, the
	 * extra HKP columns are written.
	 */
	public void updateUzenet(DataSource ds, UzenetDTO uzenet) {

		// Stays 0 unless the procedure returns a non-null new id. This value later decides both
		// the DTO's new id and the HKP insert-or-update flag.
		long ujUzenetId = 0;
		final String spname = "KOZV_UZENET_PKG.update_uzenet2";

		ArrayList params = new ArrayList();

		params.add(new ParamHolder(new SqlParameter("p_uzenet_id", Types.DECIMAL), new Long(uzenet.getId())));
		params.add(new ParamHolder(new SqlParameter("p_euc_csatorna_azon", Types.DECIMAL), new Integer(uzenet.getCsatornaAzon())));
		params.add(new ParamHolder(new SqlParameter("p_euc_felh_azon", Types.DECIMAL), new Integer(uzenet.getFelhasznaloAzon())));
		params.add(new ParamHolder(new SqlParameter("p_euc_sema_azon", Types.DECIMAL), new Integer(uzenet.getSemaAzon())));
		params.add(new ParamHolder(new SqlParameter("p_cimzett", Types.VARCHAR), uzenet.getCimzett()));
		params.add(new ParamHolder(new SqlParameter("p_valasz_cimzett", Types.VARCHAR), uzenet.getValaszCimzett()));
		// Booleans travel as single characters: true becomes 'T' and false becomes 'F'.
		params.add(new ParamHolder(new SqlParameter("p_ugyfel_kuldte", Types.VARCHAR), Character.valueOf(uzenet.isUgyfelKuldte() ? 'T' : 'F')));
		params.add(new ParamHolder(new SqlParameter("p_guid", Types.VARCHAR), uzenet.getGuid()));
		params.add(new ParamHolder(new SqlParameter("p_ref_guid", Types.VARCHAR), uzenet.getRefGuid()));
		// Each time field holds epoch milliseconds. A value of 0 or less means unset and is sent
		// as SQL NULL, while a positive value such as 1000 becomes new Timestamp(1000).
		params.add(new ParamHolder(new SqlParameter("p_bekuldes", Types.TIMESTAMP), uzenet.getBekuldesTS() > 0 ? new Timestamp(uzenet.getBekuldesTS()) : null));
		params.add(new ParamHolder(new SqlParameter("p_atvetel", Types.TIMESTAMP), uzenet.getAtvetelTS() > 0 ? new Timestamp(uzenet.getAtvetelTS()) : null));
		params.add(new ParamHolder(new SqlParameter("p_atadhato", Types.TIMESTAMP), uzenet.getAtadhatoTS() > 0 ? new Timestamp(uzenet.getAtadhatoTS()) : null));
		params.add(new ParamHolder(new SqlParameter("p_atadas", Types.TIMESTAMP), uzenet.getAtadasTS() > 0 ? new Timestamp(uzenet.getAtadasTS()) : null));
		params.add(new ParamHolder(new SqlParameter("p_kozv_workflow_id", Types.DECIMAL), new Integer(uzenet.getWorkflowID())));
		params.add(new ParamHolder(new SqlParameter("p_transzfer_irany", Types.VARCHAR), uzenet.getTranszferIrany()));
		params.add(new ParamHolder(new SqlParameter("p_uzenet_osztaly_tipus", Types.VARCHAR), uzenet.getUzenetOsztalyTipus()));
		params.add(new ParamHolder(new SqlParameter("p_kepviselt_ugyfel", Types.VARCHAR), uzenet.getKepviseltUgyfel()));

		params.add(new ParamHolder(new SqlParameter("p_kuldo", Types.VARCHAR), uzenet.getKuldo()));
		params.add(new ParamHolder(new SqlParameter("p_order_tag", Types.VARCHAR), uzenet.getOrderTag()));
		params.add(new ParamHolder(new SqlParameter("p_ordinal", Types.DECIMAL), uzenet.getOrdinal()));
		// This flag has three states: a null Boolean is sent as SQL NULL, and otherwise as 'T' or
		// 'F', so the column can tell an unknown value from false.
		params.add(new ParamHolder(new SqlParameter("p_last_message", Types.VARCHAR), uzenet.getLastMessage() == null ? null : Character.valueOf(uzenet.getLastMessage().booleanValue() ? 'T' : 'F')));

		params.add(new ParamHolder(new SqlOutParameter("p_uj_uzenet_id", Types.DECIMAL), null));

		BaseStoredProcedure sp = new BaseStoredProcedure(ds, false, spname, params);

		log.debug("Excecuting sp " + spname);

		// A DataRetrievalFailureException is rethrown as NoDataFoundException or
		// TooManyRowsException by the helper. Because the helper always throws, the id handling
		// below never runs after such a failure.
		try {
			Map map = sp.exec();

			// A null output leaves ujUzenetId at 0, which the HKP step below reads as an update.
			BigDecimal bd = (BigDecimal) map.get("p_uj_uzenet_id");
			if (bd != null)
				ujUzenetId = bd.longValue();

		} catch (DataRetrievalFailureException ex) {
			transformDataRetrievalFailureException(ex, "Error while updating kozv_uzenet: " + uzenet.getId());
		}

		// A negative id marks a DTO that has not been stored yet, so it takes the id the procedure
		// generated. The attached XML DTO is pointed at the same id, so a following
		// updateUzenetXml writes under the right message.
		if (uzenet.getId() < 0) {
			uzenet.setId(ujUzenetId);

			if (uzenet.getUzenetXml() != null) {
				uzenet.getUzenetXml().setUzenetId(ujUzenetId);
			}
		}

		// This runs after the id update, so the HKP row is keyed by the stored id. No new id
		// (ujUzenetId 0) flags the HKP call as an update, and a new id flags it as an insert.
		// Example: existing message 55 with a null output sends p_update 1.
		if (HKPUzenetDTO.UZENET_OSZTALY_TIPUS.equals(uzenet.getUzenetOsztalyTipus())) {
			updateHkpUzenet(ds, (HKPUzenetDTO) uzenet, (ujUzenetId == 0 ? true : false));
		}

	}

	/**
	 * Writes the HKP-specific columns of a message. The updateOperation flag reaches the procedure
	 * as p_update 1 for true or 0 for false.
	 */
	protected void updateHkpUzenet(DataSource ds, HKPUzenetDTO uzenet, boolean updateOperation) {
		final String spname = "KOZV_UZENET_PKG.update_hkp_uzenet";

		ArrayList params = new ArrayList();

		params.add(new ParamHolder(new SqlParameter("p_update", Types.DECIMAL), new Long(updateOperation ? 1 : 0)));

		params.add(new ParamHolder(new SqlParameter("p_uzenet_id", Types.DECIMAL), new Long(uzenet.getId())));
		// Text fields are passed straight from the DTO; a null getter result becomes a NULL
		// argument.
		params.add(new ParamHolder(new SqlParameter("p_erkeztetesi_szam", Types.VARCHAR), uzenet.getErkeztetesiSzam()));
		params.add(new ParamHolder(new SqlParameter("p_hivatkozasi_szam", Types.VARCHAR), uzenet.getHivatkozasiSzam()));
		params.add(new ParamHolder(new SqlParameter("p_kapcsolati_kod", Types.VARCHAR), uzenet.getKapcsolatiKod()));
		params.add(new ParamHolder(new SqlParameter("p_erkeztetes", Types.TIMESTAMP), uzenet.getErkeztetesTS() > 0 ? new Timestamp(uzenet.getErkeztetesTS()) : null));
		params.add(new ParamHolder(new SqlParameter("p_euc_bejelento_azon", Types.DECIMAL), Integer.valueOf(uzenet.getBejelentoAzon())));
		params.add(new ParamHolder(new SqlParameter("p_euc_bejelento_neve", Types.VARCHAR), uzenet.getBejelentoNeve()));
		params.add(new ParamHolder(new SqlParameter("p_euc_bejelento_email", Types.VARCHAR), uzenet.getBejelentoEmail()));
		params.add(new ParamHolder(new SqlParameter("p_adoazon", Types.VARCHAR), uzenet.getAdoazon()));
		params.add(new ParamHolder(new SqlParameter("p_vpid", Types.VARCHAR), uzenet.getVpid()));
		params.add(new ParamHolder(new SqlParameter("p_dok_tipus_azonosito", Types.VARCHAR), uzenet.getDokTipusAzonosito()));
		params.add(new ParamHolder(new SqlParameter("p_dok_tipus_leiras", Types.VARCHAR), uzenet.getDokTipusLeiras()));
		params.add(new ParamHolder(new SqlParameter("p_dok_tipus_verzio", Types.VARCHAR), uzenet.getDokTipusVerzio()));
		params.add(new ParamHolder(new SqlParameter("p_fajl_nev", Types.VARCHAR), uzenet.getFajlNev()));
		params.add(new ParamHolder(new SqlParameter("p_valasz_titkositando", Types.VARCHAR), Character.valueOf(uzenet.isValaszTitkositando() ? 'T' : 'F')));
		params.add(new ParamHolder(new SqlParameter("p_rendszer_uzenet", Types.VARCHAR), Character.valueOf(uzenet.isRendszerUzenet() ? 'T' : 'F')));
		params.add(new ParamHolder(new SqlParameter("p_web_elofeldolg_statusz", Types.VARCHAR), uzenet.getWebElofeldolgStatusz()));
		params.add(new ParamHolder(new SqlParameter("p_web_elofeldolg_hiba", Types.VARCHAR), uzenet.getWebElofeldolgHiba()));
		params.add(new ParamHolder(new SqlParameter("p_viszont_azonositas_statusz", Types.VARCHAR), uzenet.getViszontAzonositasStatusz()));
		params.add(new ParamHolder(new SqlParameter("p_dig_sign_statusz", Types.VARCHAR), uzenet.getDigSignStatusz()));
		params.add(new ParamHolder(new SqlParameter("p_dig_sign_mezok", Types.VARCHAR), uzenet.getDigSignMezok()));
		// The signature info is sent as a CLOB, and further down the time-stamp token as a BLOB;
		// both are wrapped with the shared lobHandler.
		params.add(new ParamHolder(new SqlParameter("p_dig_sign_info", Types.CLOB), new SqlLobValue(uzenet.getDigSignInfo(), lobHandler)));
		params.add(new ParamHolder(new SqlParameter("p_dig_sign_ell_uskod", Types.VARCHAR), uzenet.getDigSignEllUskod()));
		// Date-typed fields are passed as the DTO returns them, without the epoch-to-Timestamp
		// conversion used for the other time fields.
		params.add(new ParamHolder(new SqlParameter("p_dig_sign_ell_tkelt", Types.DATE), uzenet.getDigSignEllTKelt()));
		params.add(new ParamHolder(new SqlParameter("p_web_statusz", Types.VARCHAR), uzenet.getWebStatusz()));
		params.add(new ParamHolder(new SqlParameter("p_idopecset", Types.BLOB), new SqlLobValue(uzenet.getIdopecset(), lobHandler)));
		params.add(new ParamHolder(new SqlParameter("p_sessionid", Types.VARCHAR), uzenet.getSessionid()));
		params.add(new ParamHolder(new SqlParameter("p_jovahagyasi_statusz", Types.VARCHAR), uzenet.getJovahagyasiStatusz()));
		params.add(new ParamHolder(new SqlParameter("p_jovahagyasi_hatarido", Types.DATE), uzenet.getJovahagyasiHatarido()));
		params.add(new ParamHolder(new SqlParameter("p_jovahagyas_tkelt", Types.DATE), uzenet.getJovahagyasTkelt()));
		params.add(new ParamHolder(new SqlParameter("p_ebev_bejelento", Types.VARCHAR), uzenet.getEbevBejelento()));

		params.add(new ParamHolder(new SqlParameter("p_barkod", Types.VARCHAR), uzenet.getBarkod()));
		params.add(new ParamHolder(new SqlParameter("p_iktatoszam", Types.VARCHAR), uzenet.getIktatoszam()));
		params.add(new ParamHolder(new SqlParameter("p_hkp", Types.VARCHAR), uzenet.getHkp()));

		BaseStoredProcedure sp = new BaseStoredProcedure(ds, false, spname, params);

		log.debug("Excecuting sp " + spname);

		// Failures are translated the same way as in updateUzenet.
		try {
			sp.exec();
		} catch (DataRetrievalFailureException ex) {
			transformDataRetrievalFailureException(ex, "Error while updating kozv_uzenet_hkp_info: " + uzenet.getId());
		}
	}

	/**
	 * Convenience form that does not collect the written BLOB.
	 */
	public void updateUzenetXml(DataSource ds, UzenetXmlDTO uzenetXml) {
		updateUzenetXml(ds, uzenetXml, null);
	}

	/**
	 * Stores the XML body of a message. When fcontext is given, the BLOB locator returned in
	 * p_message_blob is put into fcontext.blob, so the caller can work with the stored LOB after
	 * the call.
	 */
	public void updateUzenetXml(DataSource ds, UzenetXmlDTO uzenetXml, FeldolgozContext fcontext) {
		final String spname = "KOZV_UZENET_PKG.update_uzenet_xml";

		ArrayList params = new ArrayList();

		params.add(new ParamHolder(new SqlParameter("p_uzenet_id", Types.DECIMAL), new Long(uzenetXml.getUzenetId())));
		// A null body is sent as a plain null instead of being wrapped in SqlLobValue, so
		// p_uzenet_xml receives SQL NULL.
		if (uzenetXml.getXml() != null) {
			params.add(new ParamHolder(new SqlParameter("p_uzenet_xml", Types.BLOB), new SqlLobValue(uzenetXml.getXml(), lobHandler)));
		} else {
			params.add(new ParamHolder(new SqlParameter("p_uzenet_xml", Types.BLOB), null));
		}
		params.add(new ParamHolder(new SqlParameter("p_content_type", Types.VARCHAR), uzenetXml.getContentType()));

		params.add(new ParamHolder(new SqlOutParameter("p_message_blob", Types.BLOB), null));

		BaseStoredProcedure sp = new BaseStoredProcedure(ds, false, spname, params);

		try {
			log.debug("Excecuting sp " + spname);
			Map map = sp.exec();

			if (fcontext != null) {
				fcontext.blob = (Blob) map.get("p_message_blob");
			}

		} catch (DataRetrievalFailureException ex) {
			transformDataRetrievalFailureException(ex, "Error while updating kozv_uzenet: " + uzenetXml.getUzenetId());
		}
	}

	/**
	 * Records the outcome of a key request: the ids of the requesting and answering messages, the
	 * status text, and the key bytes as a BLOB.
	 */
	public void updateBejelentoKulcs(DataSource ds, BejelentoKulcsDTO bejelentoKulcs) {
		final String spname = "KOZV_UZENET_PKG.update_bejelento_kulcs";

		ArrayList params = new ArrayList();

		params.add(new ParamHolder(new SqlParameter("p_lekero_uzenet_id", Types.DECIMAL), new Long(bejelentoKulcs.getKulcsLekeresUzenetId())));
		params.add(new ParamHolder(new SqlParameter("p_valasz_uzenet_id", Types.DECIMAL), new Long(bejelentoKulcs.getKulcsValaszUzenetId())));
		params.add(new ParamHolder(new SqlParameter("p_statusz", Types.VARCHAR), bejelentoKulcs.getKulcsLekeresStatus()));
		params.add(new ParamHolder(new SqlParameter("p_kulcs", Types.BLOB), new SqlLobValue(bejelentoKulcs.getKulcs(), lobHandler)));

		BaseStoredProcedure sp = new BaseStoredProcedure(ds, false, spname, params);

		log.debug("Excecuting sp " + spname);

		try {
			sp.exec();
		} catch (DataRetrievalFailureException ex) {
			transformDataRetrievalFailureException(ex, "Error while updating bejelento_kulcs, lekero_uzenet_id: " + bejelentoKulcs.getKulcsLekeresUzenetId());
		}
	}

	/**
	 * Fetches exactly one reporter key, by message id or by the id of the requesting message.
	 * Either id at 0 or below is sent as NULL, so only a positive id turns its filter on. Zero
	 * rows raise NoDataFoundException, and more than one row raises TooManyRowsException.
	 */
	public BejelentoKulcsDTO getBejelentoKulcs(DataSource ds, long uzenetId, long lekeresUzenetId) {
		final String spname = "KOZV_UZENET_PKG.select_bejelento_kulcs";

		RowMapper rowMapper = new RowMapper() {
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {

				log.debug("Mapping row #" + rowNum);

				BejelentoKulcsDTO bejelentoKulcs = new BejelentoKulcsDTO();
				bejelentoKulcs.setUzenetId(rs.getLong("KOZV_UZENET_ID"));
				bejelentoKulcs.setKulcsLekeresUzenetId(rs.getLong("KULCS_LEKERES_UZENET_ID"));
				bejelentoKulcs.setKulcsValaszUzenetId(rs.getLong("KULCS_VALASZ_UZENET_ID"));
				bejelentoKulcs.setKulcsLekeresStatus(rs.getString("KULCS_LEKERES_STATUSZ"));

				// The key is copied fully into a byte array in one call. JDBC LOB positions start
				// at 1, and the length is cast to int.
				Blob blob = rs.getBlob("KULCS");
				if (blob != null) {
					bejelentoKulcs.setKulcs(blob.getBytes(1, (int) blob.length()));
				}

				return bejelentoKulcs;
			}
		};

		ArrayList params = new ArrayList();

		params.add(new ParamHolder(new SqlParameter("p_uzenet_id", Types.DECIMAL), uzenetId > 0 ? new Long(uzenetId) : null));
		params.add(new ParamHolder(new SqlParameter("p_lekero_uzenet_id", Types.DECIMAL), lekeresUzenetId > 0 ? new Long(lekeresUzenetId) : null));

		params.add(new ParamHolder(new SqlOutParameter("rc", OracleTypes.CURSOR, rowMapper), null));

		BaseStoredProcedure sp = new BaseStoredProcedure(ds, false, spname, params);

		log.debug("Excecuting sp " + spname);

		Map out = sp.exec();

		List kulcsok = (List) out.get("rc");
		// Used only for the error text. The message id is reported when it is positive, otherwise
		// the request id; for example, uzenetId 0 and lekeresUzenetId 42 give
		// "kulcs_lekeres_uzenet_id: 42".
		long refId = uzenetId > 0 ? uzenetId : lekeresUzenetId;
		String refIdName = uzenetId > 0 ? "kozv_uzenet_id" : "kulcs_lekeres_uzenet_id";

		if (kulcsok.size() == 0) {
			throw new NoDataFoundException("KOZV_BEJELENTO_KULCS not found using " + refIdName + ": " + refId);
		}

		if (kulcsok.size() == 1) {
			return (BejelentoKulcsDTO) kulcsok.get(0);
		} else {
			throw new TooManyRowsException("More than one (count: " + kulcsok.size() + ") KOZV_BEJELENTO_KULCS found using " + refIdName + ": " + refId);
		}
	}

	/**
	 * Returns the state history of one message, one UzenetAllapotDTO per row of the rc cursor.
	 */
	public List<UzenetAllapotDTO> getUzenetAllapotok(DataSource ds, long uzenetId) {
		final String spname = "KOZV_UZENET_PKG.select_uzenet_allapotok";

		RowMapper rowMapper = new RowMapper() {
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
				log.debug("Mapping row #" + rowNum);

				long id = rs.getLong("KOZV_UZENET_ID");
				// A null TKELT becomes 0 in the DTO, matching this class's convention that 0 means
				// no time.
				Timestamp tkelt = rs.getTimestamp("TKELT");
				int akcioId = rs.getInt("KOZV_WORKFLOW_AKCIO_ID");
				int allapotId = rs.getInt("KOZV_WORKFLOW_ALLAPOT_ID");

				String hibaKod = rs.getString("HIBA_KOD");
				String hibaSzoveg = rs.getString("HIBA_SZOVEG");

				// The exception text is read fully from the CLOB into a String; a null CLOB leaves
				// it null.
				Clob clob = rs.getClob("HIBA_EXCEPTION");
				String hibaException = null;
				if (clob != null) {
					hibaException = clob.getSubString(1, (int) clob.length());
				}

				return new UzenetAllapotDTO(id, tkelt != null ? tkelt.getTime() : 0, akcioId, allapotId, hibaKod, hibaSzoveg, hibaException);
			}
		};

		ArrayList params = new ArrayList();

		params.add(new ParamHolder(new SqlParameter("p_uzenet_id", Types.DECIMAL), new Long(uzenetId)));

		params.add(new ParamHolder(new SqlOutParameter("rc", OracleTypes.CURSOR, rowMapper), null));

		BaseStoredProcedure sp = new BaseStoredProcedure(ds, false, spname, params);

		log.debug("Excecuting sp " + spname);

		Map out = sp.exec();

		return (List<UzenetAllapotDTO>) out.get("rc");
	}

	/**
	 * Appends a state entry for a message. Error text that is too long is cut, and kept in the
	 * exception CLOB where possible, before the procedure is called.
	 */
	public void insertUzenetAllapot(DataSource ds, UzenetAllapotDTO uzenetAllapot) {
		final String spname = "KOZV_UZENET_PKG.insert_uzenet_allapot";

		String hibaszoveg = uzenetAllapot.getHibaSzoveg();
		String hibaexception = uzenetAllapot.getHibaException();
		// the text column holds at most 4000 characters; the full text goes to the exception CLOB if that is empty
		if (hibaszoveg != null && hibaszoveg.length() > 4000) {
			if (hibaexception == null)
				hibaexception = hibaszoveg;

			// Example: a 5000-character error text with no exception text sends its first 4000
			// characters as p_hiba_szoveg and all 5000 as p_hiba_exception. If an exception text
			// was already present, the characters beyond 4000 are dropped.
			hibaszoveg = hibaszoveg.substring(0, 4000);
		}

		// The guard skips the string building when debug logging is off.
		if (log.isDebugEnabled()) {
			log.debug("insertUzenetAllapot");
			log.debug("UzenetId: " + uzenetAllapot.getUzenetId());
			log.debug("p_kelt: " + uzenetAllapot.getTkeltTS());
			log.debug("AkcioId: " + uzenetAllapot.getAkcioId());
			log.debug("AllapotId: " + uzenetAllapot.getAllapotId());
			log.debug("Hibakod: " + uzenetAllapot.getHibakod());
			log.debug("Hibaszoveg: " + hibaszoveg);
			log.debug("Hibaszoveg: " + hibaexception);
		}

		ArrayList params = new ArrayList();

		params.add(new ParamHolder(new SqlParameter("p_uzenet_id", Types.DECIMAL), Long.valueOf(uzenetAllapot.getUzenetId())));
		// A tkelt of 0 or less is sent as NULL.
		params.add(new ParamHolder(new SqlParameter("p_tkelt", Types.TIMESTAMP), uzenetAllapot.getTkeltTS() > 0 ? new Timestamp(uzenetAllapot.getTkeltTS()) : null));
		params.add(new ParamHolder(new SqlParameter("p_workflow_akcio_id", Types.INTEGER), Integer.valueOf(uzenetAllapot.getAkcioId())));
		params.add(new ParamHolder(new SqlParameter("p_workflow_allapot_id", Types.INTEGER), Integer.valueOf(uzenetAllapot.getAllapotId())));
		params.add(new ParamHolder(new SqlParameter("p_hiba_kod", Types.VARCHAR), uzenetAllapot.getHibakod()));

		params.add(new ParamHolder(new SqlParameter("p_hiba_szoveg", Types.VARCHAR), hibaszoveg));
		params.add(new ParamHolder(new SqlParameter("p_hiba_exception", Types.CLOB), new SqlLobValue(hibaexception, lobHandler)));

		BaseStoredProcedure sp = new BaseStoredProcedure(ds, false, spname, params);

		log.debug("Excecuting sp " + spname);

		sp.exec();

	}

	/**
	 * Stores one business-identifier value for a message: the message id, the identifier
	 * definition id and the value text.
	 */
	public void insertUzenetUzletiAzon(DataSource ds, UzenetUzletiAzonositoDTO uzletiAzon) {
		final String spname = "KOZV_UZENET_PKG.insert_uzenet_uzleti_azon";

		ArrayList params = new ArrayList();

		params.add(new ParamHolder(new SqlParameter("p_uzenet_id", Types.DECIMAL), Long.valueOf(uzletiAzon.getUzenetId())));
		params.add(new ParamHolder(new SqlParameter("p_euc_uzleti_azonosito_id", Types.INTEGER), Integer.valueOf(uzletiAzon.getUzletiAzonId())));
		params.add(new ParamHolder(new SqlParameter("p_ertek", Types.VARCHAR), uzletiAzon.getErtek()));

		BaseStoredProcedure sp = new BaseStoredProcedure(ds, false, spname, params);

		log.debug("Excecuting sp " + spname);

		sp.exec();

	}

	/**
	 * Lists the business-identifier definition rows for a schema id and a reference time. A
	 * refDateTS of 0 or less sends NULL as p_ref_date.
	 */
	public List getEucUzletiAzonok(DataSource ds, int eucSemaAzon, long refDateTS) {
		final String spname = "KOZV_UZENET_PKG.select_euc_uzleti_azonok";

		RowMapper rowMapper = new RowMapper() {
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
				log.debug("Mapping row #" + rowNum);

				int id = rs.getInt("id");
				int esemaAzon = rs.getInt("ESEMA_AZON");
				String technev = rs.getString("TECHNEV");
				String nev = rs.getString("NEV");
				String xpath = rs.getString("XPATH");
				// The SQL dates are copied into plain java.util.Date objects before the DTO is
				// built, and null stays null.
				Date tkelt = rs.getDate("TKELT");
				Date ekezd = rs.getDate("EKEZD");
				Date evege = rs.getDate("EVEGE");

				return new EucUzletiAzonositoDTO(id, esemaAzon, technev, nev, xpath, tkelt != null ? new java.util.Date(tkelt.getTime()) : null, ekezd != null ? new java.util.Date(ekezd.getTime())
						: null, evege != null ? new java.util.Date(evege.getTime()) : null);
			}
		};

		ArrayList params = new ArrayList();

		params.add(new ParamHolder(new SqlParameter("p_euc_esema_azon", Types.DECIMAL), new Integer(eucSemaAzon)));
		params.add(new ParamHolder(new SqlParameter("p_ref_date", Types.DATE), refDateTS > 0 ? new java.util.Date(refDateTS) : null));

		params.add(new ParamHolder(new SqlOutParameter("rc", OracleTypes.CURSOR, rowMapper), null));

		BaseStoredProcedure sp = new BaseStoredProcedure(ds, false, spname, params);

		log.debug("Excecuting sp " + spname);

		Map out = sp.exec();

		return (List) out.get("rc");
	}

	/**
	 * Registers a waiting entry for the given message; activateVarakozas later records which
	 * message released it.
	 */
	public void insertVarakozas(DataSource ds, long varakozoUzenetId) {
		final String spname = "KOZV_UZENET_PKG.insert_uzenet_varakozas";

		ArrayList params = new ArrayList();
		params.add(new ParamHolder(new SqlParameter("p_uzenet_id", Types.DECIMAL), Long.valueOf(varakozoUzenetId)));
		BaseStoredProcedure sp = new BaseStoredProcedure(ds, false, spname, params);

		log.debug("Excecuting sp " + spname);

		sp.exec();
	}

	/**
	 * Returns the waiting entry of the message taken from the cursor, or null when the cursor
	 * yields no rows.
	 */
	public UzenetVarakozasDTO getVarakozas(DataSource ds, long varakozoUzenetId) {
		final String spname = "KOZV_UZENET_PKG.get_uzenet_varakozas";

		RowMapper rowMapper = new RowMapper() {

			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
				log.debug("Mapping row #" + rowNum);

				long id = rs.getLong("ID");
				long varakozoUzenetId = rs.getLong("VARAKOZO_KOZV_UZENET_ID");
				Long aktivaloUzenetId = rs.getLong("AKTIVALO_KOZV_UZENET_ID");

				Timestamp varakozasTkelt = rs.getTimestamp("VARAKOZAS_TKELT");
				Timestamp aktivalasTkelt = rs.getTimestamp("AKTIVALAS_TKELT");

				UzenetVarakozasDTO varakozas = new UzenetVarakozasDTO();
				varakozas.setVarakozoUzenetId(varakozoUzenetId);
				varakozas.setAktivaloUzenetId(aktivaloUzenetId == null ? 0 : aktivaloUzenetId.longValue());
				varakozas.setVarakozasTKeltTS(varakozasTkelt.getTime());
				// A missing activation time is stored as 0.
				varakozas.setAktivalasTKeltTS(aktivalasTkelt == null ? 0 : aktivalasTkelt.getTime());
				return varakozas;
			}
		};

		ArrayList params = new ArrayList();

		params.add(new ParamHolder(new SqlParameter("p_varakozo_uzenet_id", Types.DECIMAL), new Long(varakozoUzenetId)));

		params.add(new ParamHolder(new SqlOutParameter("rc", OracleTypes.CURSOR, rowMapper), null));

		BaseStoredProcedure sp = new BaseStoredProcedure(ds, false, spname, params);

		log.debug("Excecuting sp " + spname);

		Map out = sp.exec();

		List varakozasok = (List) out.get("rc");

		// Only the first row is used; any further rows are ignored.
		if (varakozasok != null && varakozasok.size() != 0)
			return (UzenetVarakozasDTO) varakozasok.get(0);

		return null;
	}

	/**
	 * Marks the waiting message as activated by the given message. Failures are translated as in
	 * the update methods.
	 */
	public void activateVarakozas(DataSource ds, long varakozoUzenetId, long aktivaloUzenetId) {
		final String spname = "KOZV_UZENET_PKG.activate_uzenet_varakozas";

		ArrayList params = new ArrayList();

		params.add(new ParamHolder(new SqlParameter("p_varakozo_uzenet_id", Types.DECIMAL), Long.valueOf(varakozoUzenetId)));
		params.add(new ParamHolder(new SqlParameter("p_aktivalo_uzenet_id", Types.DECIMAL), Long.valueOf(aktivaloUzenetId)));

		BaseStoredProcedure sp = new BaseStoredProcedure(ds, false, spname, params);

		log.debug("Excecuting sp " + spname);

		try {
			sp.exec();
		} catch (DataRetrievalFailureException ex) {
			transformDataRetrievalFailureException(ex, "Error while activating, varakozo_uzenet_id: " + varakozoUzenetId);
		}
	}

	/**
	 * Maps Spring's data-retrieval failures onto this package's exceptions and always throws. An
	 * EmptyResultDataAccessException becomes NoDataFoundException, and any other subtype becomes
	 * TooManyRowsException. The message is the explanation, a comma, then the original message,
	 * and the original exception is kept as the cause.
	 */
	protected void transformDataRetrievalFailureException(DataRetrievalFailureException ex, String explanation) {
		if (ex instanceof EmptyResultDataAccessException) {
			throw new NoDataFoundException(explanation + ", " + ex.getMessage(), ex);
		} else {
			throw new TooManyRowsException(explanation + ", " + ex.getMessage(), ex);
		}
	}

	/**
	 * Convenience form that does not collect the written BLOB.
	 */
	public void insertCsatolmany(DataSource ds, CsatolmanyDTO csatolmany) {
		insertCsatolmany(ds, csatolmany, null);
	}

	/**
	 * Inserts one attachment of a message at the given position. As in updateUzenetXml, a non-null
	 * fcontext receives the BLOB returned in p_csatolmany_blob.
	 */
	public void insertCsatolmany(DataSource ds, CsatolmanyDTO csatolmany, FeldolgozContext fcontext) {

		final String spname = "KOZV_UZENET_PKG.insert_csatolmany";

		ArrayList params = new ArrayList();

		params.add(new ParamHolder(new SqlParameter("p_kozv_uzenet_id", Types.DECIMAL), Long.valueOf(csatolmany.getUzenetId())));
		params.add(new ParamHolder(new SqlParameter("p_pozicio", Types.DECIMAL), Integer.valueOf(csatolmany.getPozicio())));
		params.add(new ParamHolder(new SqlParameter("p_mime_type", Types.VARCHAR), csatolmany.getMimeType()));
		params.add(new ParamHolder(new SqlParameter("p_formatum", Types.VARCHAR), csatolmany.getFormatum()));
		params.add(new ParamHolder(new SqlParameter("p_nev", Types.VARCHAR), csatolmany.getNev()));
		params.add(new ParamHolder(new SqlParameter("p_megjegyzes", Types.VARCHAR), csatolmany.getMegjegyzes()));
		params.add(new ParamHolder(new SqlParameter("p_csatolmany_azon", Types.VARCHAR), csatolmany.getCsatolmanyAzon()));
		params.add(new ParamHolder(new SqlParameter("p_virus_ellen_eredmeny", Types.VARCHAR), csatolmany.getVirusEllenEredmeny()));
		params.add(new ParamHolder(new SqlParameter("p_virus_ellen_hiba", Types.VARCHAR), csatolmany.getVirusEllenHiba()));
		// Null content is sent as plain NULL instead of a SqlLobValue.
		if (csatolmany.getCsatolmany() != null) {
			params.add(new ParamHolder(new SqlParameter("p_csatolmany", Types.BLOB), new SqlLobValue(csatolmany.getCsatolmany(), lobHandler)));
		} else {
			params.add(new ParamHolder(new SqlParameter("p_csatolmany", Types.BLOB), null));
		}

		params.add(new ParamHolder(new SqlOutParameter("p_csatolmany_blob", Types.BLOB), null));

		BaseStoredProcedure sp = new BaseStoredProcedure(ds, false, spname, params);

		try {
			log.debug("Excecuting sp " + spname);
			Map map = sp.exec();

			if (fcontext != null) {
				fcontext.blob = (Blob) map.get("p_csatolmany_blob");
			}

		} catch (DataRetrievalFailureException ex) {
			transformDataRetrievalFailureException(ex, "Error while inserting into kozv_uzenet_csatolmany: " + csatolmany.getUzenetId());
		}

	}

	/**
	 * Reads every attachment of a message, with content loaded as bytes.
	 */
	public List<CsatolmanyDTO> selectCsatolmany(DataSource ds, long kozvUzenetId) {
		return selectCsatolmany(ds, kozvUzenetId, false);
	}

	/**
	 * Reads every attachment of a message. getContentAsStream asks the mapper for streams instead
	 * of byte arrays wherever the mapper allows it.
	 */
	public List<CsatolmanyDTO> selectCsatolmany(DataSource ds, long kozvUzenetId, boolean getContentAsStream) {
		final String spname = "KOZV_UZENET_PKG.select_csatolmany";

		CsatolmanyRowMapper rowMapper = new CsatolmanyRowMapper(getContentAsStream);

		ArrayList params = new ArrayList();

		params.add(new ParamHolder(new SqlParameter("p_kozv_uzenet_id", Types.DECIMAL), Long.valueOf(kozvUzenetId)));
		params.add(new ParamHolder(new SqlOutParameter("p_out_cur", OracleTypes.CURSOR, rowMapper), null));

		BaseStoredProcedure sp = new BaseStoredProcedure(ds, false, spname, params);

		Map out = sp.exec();

		return (List<CsatolmanyDTO>) out.get("p_out_cur");
	}

	/**
	 * Same as the previous overload, but limited to attachments with the given name through a
	 * separate procedure.
	 */
	public List<CsatolmanyDTO> selectCsatolmany(DataSource ds, long kozvUzenetId, String nev, boolean getContentAsStream) {
		final String spname = "KOZV_UZENET_PKG.select_csatolmany_by_nev";

		CsatolmanyRowMapper rowMapper = new CsatolmanyRowMapper(getContentAsStream);

		ArrayList params = new ArrayList();

		params.add(new ParamHolder(new SqlParameter("p_kozv_uzenet_id", Types.DECIMAL), Long.valueOf(kozvUzenetId)));
		params.add(new ParamHolder(new SqlParameter("p_nev", Types.VARCHAR), nev));
		params.add(new ParamHolder(new SqlOutParameter("p_out_cur", OracleTypes.CURSOR, rowMapper), null));

		BaseStoredProcedure sp = new BaseStoredProcedure(ds, false, spname, params);

		Map out = sp.exec();

		return (List<CsatolmanyDTO>) out.get("p_out_cur");
	}

	/**
	 * Maps one attachment row. Oracle's own BLOB class is handled apart, so temporary LOBs can be
	 * freed after copying. Any other Blob implementation is used directly, as a stream or as bytes
	 * according to the flag.
	 */
	public class CsatolmanyRowMapper implements RowMapper {

		private boolean	getContentAsStream;

		public CsatolmanyRowMapper(boolean getContentAsStream) {
			super();
			this.getContentAsStream = getContentAsStream;
		}

		public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
			CsatolmanyDTO csatolmany = new CsatolmanyDTO();
			csatolmany.setUzenetId(rs.getLong("kozv_uzenet_id"));
			csatolmany.setPozicio(rs.getInt("pozicio"));
			csatolmany.setMimeType(rs.getString("mime_type"));
			csatolmany.setFormatum(rs.getString("formatum"));
			csatolmany.setNev(rs.getString("nev"));
			csatolmany.setMegjegyzes(rs.getString("megjegyzes"));
			csatolmany.setCsatolmanyAzon(rs.getString("csatolmany_azon"));
			csatolmany.setVirusEllenEredmeny(rs.getString("virus_ellen_eredmeny"));
			csatolmany.setVirusEllenHiba(rs.getString("virus_ellen_hiba"));

			// instanceof is false for null, so a null column falls through to the last branch,
			// where it is only logged and the DTO gets no content.
			Blob bl = rs.getBlob("csatolmany");
			if (bl instanceof BLOB) {
				BLOB blob = (BLOB) bl;

				byte[] content = null;
				if (blob != null) {
					// a temporary LOB must be read and freed here, so it is never handed out as a stream
					if (!blob.isTemporary() && getContentAsStream) {
						csatolmany.setInputStream(blob.getBinaryStream());
					} else {
						// A non-temporary LOB with the flag off is also copied here; only
						// temporary LOBs are freed after the copy.
						content = blob.getBytes(1, (int) blob.length());

						csatolmany.setCsatolmany(content);
						if (blob.isTemporary()) {
							blob.freeTemporary();
						}
					}
				} else {
					log.error("Ures csatolmany! KOZV_UZENET_ID:" + csatolmany.getUzenetId() + " POZICIO:" + csatolmany.getPozicio());
				}
			} else if (bl != null) {
				// Other Blob implementations get no temporary check, so the flag alone decides
				// between stream and bytes.
				if (getContentAsStream) {
					csatolmany.setInputStream(bl.getBinaryStream());
				} else {
					byte[] content = bl.getBytes(1, (int) bl.length());
					csatolmany.setCsatolmany(content);
				}
			} else {
				log.error("Ures csatolmany! KOZV_UZENET_ID:" + csatolmany.getUzenetId() + " POZICIO:" + csatolmany.getPozicio());
			}

			return csatolmany;
		}

	}

	/**
	 * Returns only the attachment names of a message, read from the first column of each cursor
	 * row.
	 */
	public List<String> selectCsatolmanyNev(DataSource ds, long kozvUzenetId) {
		final String spname = "KOZV_UZENET_PKG.select_csatolmany_nev";

		RowMapper rowMapper = new RowMapper() {

			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
				return rs.getString(1);
			}
		};

		ArrayList params = new ArrayList();

		params.add(new ParamHolder(new SqlParameter("p_kozv_uzenet_id", Types.DECIMAL), Long.valueOf(kozvUzenetId)));
		params.add(new ParamHolder(new SqlOutParameter("p_out_cur", OracleTypes.CURSOR, rowMapper), null));

		BaseStoredProcedure sp = new BaseStoredProcedure(ds, false, spname, params);

		Map out = sp.exec();

		return (List<String>) out.get("p_out_cur");
	}

	/**
	 * Looks up the workflow id for a channel, schema, direction and reference time through the
	 * configurable procedure name. It is the only call here that passes true as the second
	 * BaseStoredProcedure argument and puts its output parameter first. The NUMERIC output arrives
	 * as a BigDecimal and is narrowed to int.
	 */
	public int findWorkflowId(DataSource ds, int csatornaAzon, int semaAzon, String transzferIrany, long referenceDate) {
		final String spname = getFindWorkflowIdSP();

		log.debug(spname);

		ArrayList params = new ArrayList();

		params.add(new ParamHolder(new SqlOutParameter("p_workflow_id", Types.NUMERIC), null));
		params.add(new ParamHolder(new SqlParameter("p_euc_csatorna_azon", Types.NUMERIC), Integer.valueOf(csatornaAzon)));
		params.add(new ParamHolder(new SqlParameter("p_euc_sema_azon", Types.NUMERIC), Integer.valueOf(semaAzon)));
		params.add(new ParamHolder(new SqlParameter("p_transzfer_irany", Types.VARCHAR), transzferIrany));
		params.add(new ParamHolder(new SqlParameter("p_reference_date", Types.TIMESTAMP), referenceDate > 0 ? new Timestamp(referenceDate) : null));

		BaseStoredProcedure sp = new BaseStoredProcedure(ds, true, spname, params);

		Map out = sp.exec();

		return ((BigDecimal) out.get("p_workflow_id")).intValue();
	}

	/**
	 * Starts a workflow for a message by passing channel, sender, schema, message type, workflow
	 * id, message id and reference time. A reference time of 0 or less is sent as NULL, and
	 * nothing is returned.
	 */
	public void initializeWorkflow(DataSource ds, int csatornaAzon, String msgFrom, int semaAzon, String msgType, int workflowId, long uzenetId, long referenceDate) {

		final String spname = "KOZV_WORKFLOW_PKG.initialize_workflow";

		log.debug(spname);

		ArrayList params = new ArrayList();

		params.add(new ParamHolder(new SqlParameter("p_euc_csatorna_azon", Types.NUMERIC), Integer.valueOf(csatornaAzon)));
		params.add(new ParamHolder(new SqlParameter("p_message_from_", Types.VARCHAR), msgFrom));
		params.add(new ParamHolder(new SqlParameter("p_euc_sema_azon", Types.NUMERIC), Integer.valueOf(semaAzon)));
		params.add(new ParamHolder(new SqlParameter("p_message_type", Types.VARCHAR), msgType));
		params.add(new ParamHolder(new SqlParameter("p_workflow_id", Types.NUMERIC), Integer.valueOf(workflowId)));
		params.add(new ParamHolder(new SqlParameter("p_uzenet_id", Types.NUMERIC), Long.valueOf(uzenetId)));
		params.add(new ParamHolder(new SqlParameter("p_reference_date", Types.TIMESTAMP), referenceDate > 0 ? new Timestamp(referenceDate) : null));

		BaseStoredProcedure sp = new BaseStoredProcedure(ds, false, spname, params);

		sp.exec();
	}

	/**
	 * Fetches the XML at the given position, with content loaded as bytes.
	 */
	public UzenetXmlDTO getUzenetXml(DataSource ds, long kozvUzenetId, int pozicio) {
		return getUzenetXml(ds, kozvUzenetId, pozicio, false);
	}

	/**
	 * Returns the first XML row for the message and position, or null when there is none; extra
	 * rows are ignored.
	 */
	public UzenetXmlDTO getUzenetXml(DataSource ds, long kozvUzenetId, int pozicio, boolean getXmlAsStream) {
		final String spname = "KOZV_UZENET_PKG.proc_get_uzenet_xml";

		RowMapper rowMapper = new UzenetXmlRowMapper(getXmlAsStream);

		ArrayList params = new ArrayList();

		params.add(new ParamHolder(new SqlParameter("p_kozv_uzenet_id", Types.NUMERIC), Long.valueOf(kozvUzenetId)));
		params.add(new ParamHolder(new SqlParameter("p_pozicio", Types.NUMERIC), Integer.valueOf(pozicio)));
		params.add(new ParamHolder(new SqlOutParameter("p_out_cur", OracleTypes.CURSOR, rowMapper), null));

		BaseStoredProcedure sp = new BaseStoredProcedure(ds, false, spname, params);

		Map out = sp.exec();

		List<UzenetXmlDTO> list = (List<UzenetXmlDTO>) out.get("p_out_cur");
		if (list.size() > 0) {
			return list.get(0);
		}

		return null;
	}

	/**
	 * Returns the XML rows selected by order tag, user id and position, mapped by the same row
	 * mapper as getUzenetXml.
	 */
	public List<UzenetXmlDTO> getUzenetXmlDarabok(DataSource ds, String orderTag, int felhasznaloAzon, int xmlPozicio, boolean getXmlAsStream) {
		final String spname = "KOZV_WORKFLOW_ENGINE_DARAB_PKG.select_uzenet_xml_darabok";

		RowMapper rowMapper = new UzenetXmlRowMapper(getXmlAsStream);

		ArrayList params = new ArrayList();

		params.add(new ParamHolder(new SqlParameter("p_order_tag", Types.VARCHAR), orderTag));
		params.add(new ParamHolder(new SqlParameter("p_felh_azon", Types.NUMERIC), Integer.valueOf(felhasznaloAzon)));
		params.add(new ParamHolder(new SqlParameter("p_pozicio", Types.NUMERIC), Integer.valueOf(xmlPozicio)));

		params.add(new ParamHolder(new SqlOutParameter("p_out_cur", OracleTypes.CURSOR, rowMapper), null));

		BaseStoredProcedure sp = new BaseStoredProcedure(ds, false, spname, params);

		Map out = sp.exec();

		return (List<UzenetXmlDTO>) out.get("p_out_cur");
	}

	/**
	 * Maps one XML row; the flag chooses between copying the BLOB into a byte array and handing
	 * over its binary stream. A null BLOB leaves both unset, while the id, content type and
	 * position are still filled.
	 */
	protected class UzenetXmlRowMapper implements RowMapper {

		private boolean	getXmlAsStream;

		public UzenetXmlRowMapper(boolean getXmlAsStream) {
			super();
			this.getXmlAsStream = getXmlAsStream;
		}

		public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
			UzenetXmlDTO uzenetXml = new UzenetXmlDTO();
			uzenetXml.setUzenetId(rs.getLong("kozv_uzenet_id"));

			Blob blob = rs.getBlob("uzenet_xml");
			if (blob != null) {
				if (!getXmlAsStream) {
					uzenetXml.setXml(blob.getBytes(1, (int) blob.length()));
				} else {
					uzenetXml.setInputStream(blob.getBinaryStream());
				}
			}

			uzenetXml.setContentType(rs.getString("content_type"));
			uzenetXml.setPosition(rs.getInt("pozicio"));

			return uzenetXml;
		}

	}

	/**
	 * Fetches a LOB by clip id and tag id and returns it as a byte array. The output is cast to
	 * Oracle's BLOB class so that a temporary LOB can be freed after copying. A null result is
	 * logged and returned as null.
	 */
	public byte[] getBlobFromCentera(DataSource ds, String clipId, String tagId) throws SQLException {
		String spname = "kozv_uzenet_pkg.proc_get_blob_from_centera";

		log.debug(spname);

		ArrayList params = new ArrayList();

		params.add(new ParamHolder(new SqlParameter("p_clip_id", Types.VARCHAR), clipId));
		params.add(new ParamHolder(new SqlParameter("p_tag_id", Types.VARCHAR), tagId));

		params.add(new ParamHolder(new SqlOutParameter("p_blob", Types.BLOB), null));

		BaseStoredProcedure sp = new BaseStoredProcedure(ds, false, spname, params);

		Map out = sp.exec();

		BLOB blob = (BLOB) out.get("p_blob");

		byte[] content = null;
		if (blob != null) {
			content = blob.getBytes(1, (int) blob.length());
			if (blob.isTemporary()) {
				blob.freeTemporary();
			}
		} else {
			log.error("Ures LOB! CLIP_ID:" + clipId + " TAG_ID:" + tagId);
		}

		return content;
	}

	/**
	 * Replaces the procedure name used by findWorkflowId; the field is read on each call, so the
	 * change applies to the next lookup.
	 */
	public void setFindWorkflowIdSP(String findWorkflowIdSP) {
		this.findWorkflowIdSP = findWorkflowIdSP;
	}

	public String getFindWorkflowIdSP() {
		return findWorkflowIdSP;
	}

	/**
	 * The handler is read on each call that builds a SqlLobValue, so a new handler applies to
	 * later calls.
	 */
	public void setLobHandler(LobHandler lobHandler) {
		this.lobHandler = lobHandler;
	}

	public LobHandler getLobHandler() {
		return lobHandler;
	}

}
