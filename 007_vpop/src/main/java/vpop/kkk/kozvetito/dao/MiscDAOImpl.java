/*
 * Runs the stored procedure KOZV_KONVERT_PKG.select_konvert through BaseStoredProcedure and turns
 * each row of the cursor it returns into a KonvertDTO. The short getKonvert overload calls the
 * full one with no document type filters. The full one declares the procedure's arguments,
 * executes it, and reads the mapped rows back from the output map. A LobHandler can be injected
 * and read back through its accessor pair.
 */
package vpop.kkk.kozvetito.dao;

import java.sql.Blob;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.SqlOutParameter;
import org.springframework.jdbc.core.SqlParameter;
import org.springframework.jdbc.support.lob.LobHandler;

import vpop.kkk.kozvetito.dto.KonvertDTO;

public class MiscDAOImpl extends BaseDAO implements MiscDAO {
	
	private static final Log log = LogFactory.getLog(MiscDAOImpl.class);
	
	private LobHandler lobHandler;	
	
	// MiscDAO
	public List getKonvert(DataSource ds, int semaAzon, int csatornaAzon, long refDateTS) {
		// Passes null for both dokTipusAzon and dokTipusVerzio, so the procedure receives SQL NULL
		// for p_dok_tipus_azonosito and p_dok_tipus_verzio.
		return getKonvert(ds, semaAzon, csatornaAzon, null, null, refDateTS);
	}
	
	
	public List getKonvert(DataSource ds, int semaAzon, int csatornaAzon, String dokTipusAzon, String dokTipusVerzio, long refDateTS) {
		String spname = "KOZV_KONVERT_PKG.select_konvert";
		// Called once per cursor row. Numeric columns read with getInt come back as 0 when the
		// column is SQL NULL, as JDBC defines.
		RowMapper rowMapper = new RowMapper(){
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
				log.debug("Mapping row #" + rowNum);
				KonvertDTO konvert = new KonvertDTO();
				konvert.setSemaAzon(rs.getInt("EUC_SEMA_AZON"));
				konvert.setCsatornaAzon(rs.getInt("EUC_CSATORNA_AZON"));
				konvert.setVerzio(rs.getInt("VERZIO"));
				konvert.setPozicio(rs.getInt("POZICIO"));
				konvert.setTechnev(rs.getString("TECHNEV"));
				konvert.setNev(rs.getString("NEV"));
				konvert.setKonverzioTarget(rs.getString("KONVERZIO_TARGET"));
				konvert.setKonverzioParam(rs.getString("KONVERZIO_PARAM"));
				
				// The three dates are copied into java.util.Date only when present, so a NULL
				// column leaves that KonvertDTO field untouched.
				java.sql.Date tkelt = rs.getDate("TKELT");
				java.sql.Date ekezd = rs.getDate("EKEZD");
				java.sql.Date evege = rs.getDate("EVEGE");
				if (tkelt != null) {
					konvert.setTkelt(new java.util.Date(tkelt.getTime()));
				}
				if (ekezd != null) {
					konvert.setEkezd(new java.util.Date(ekezd.getTime()));
				}
				if (evege != null) {
					konvert.setEvege(new java.util.Date(evege.getTime()));
				}
				
				konvert.setDokTipusAzonosito(rs.getString("DOK_TIPUS_AZONOSITO"));
				konvert.setDokTipusMinVerzio(rs.getString("DOK_TIPUS_MIN_VERZIO"));
				konvert.setDokTipusMaxVerzio(rs.getString("DOK_TIPUS_MAX_VERZIO"));
				
				// Reads the whole template into one byte array starting at position 1, since JDBC
				// blob positions are 1-based. A NULL SABLON leaves the field unset.
				Blob blob = rs.getBlob("SABLON");
				if (blob != null) {
					konvert.setSablon(blob.getBytes(1, (int)blob.length()));
				}
				return konvert;
			}
		};
				
		// The final entry declares the out cursor named rc and ties it to rowMapper. That same
		// name is the key used to read the rows back after exec.
		ArrayList params = new ArrayList();
		params.add(new ParamHolder(new SqlParameter("p_sema_azon", Types.DECIMAL), new Integer(semaAzon)));
		params.add(new ParamHolder(new SqlParameter("p_csatorna_azon", Types.DECIMAL), new Integer(csatornaAzon)));
		// A refDateTS of 0 or less sends NULL instead of a timestamp. For example, 0 gives NULL
		// and 1000 gives a Timestamp one second after the epoch.
		params.add(new ParamHolder(new SqlParameter("p_reference_date", Types.TIMESTAMP), (refDateTS > 0) ? new Timestamp(refDateTS) : null));
		params.add(new ParamHolder(new SqlParameter("p_dok_tipus_azonosito", Types.VARCHAR), dokTipusAzon));
		params.add(new ParamHolder(new SqlParameter("p_dok_tipus_verzio", Types.VARCHAR), dokTipusVerzio));
		params.add(new ParamHolder(new SqlOutParameter("rc", oracle.jdbc.driver.OracleTypes.CURSOR, rowMapper), null));
		
		BaseStoredProcedure sp = new BaseStoredProcedure(ds, false, spname, params);
		log.debug("Excecuting sp " + spname);
		Map out = sp.exec();
		// The value under rc is the list that rowMapper built, one KonvertDTO per cursor row.
		return (List)out.get("rc");
	}
	
	
	public void setLobHandler(LobHandler lobHandler) {
		this.lobHandler = lobHandler;
	}
	
	
	public LobHandler getLobHandler() {
		return lobHandler;
	}
	
}
