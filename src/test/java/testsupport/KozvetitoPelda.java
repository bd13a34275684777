package testsupport;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.sql.Timestamp;

import javax.sql.DataSource;

import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.util.JRSaver;
import oracle.jdbc.pool.OracleDataSource;

import org.apache.commons.io.IOUtils;

/**
 * The example data of the message intermediary, beside the definitions in
 * src/test/resources/kozvetito that the loader command stores: the EUC channels, schemas (with
 * their XSDs), client and business id; the workflow engine; which workflow each message type
 * runs, with its parameter overrides; the PDF template (compiled from pelda.jrxml); the
 * stored-procedure action. Engine BEJOVO (two threads) runs the incoming messages (direction BE),
 * KIMENO the outgoing ones (KI). {@code main(<jdbc url>)} loads them into a database (user kkk).
 *
 * Channels: PELDA (1) runs TELJES (workflow 1) for Bevallas messages and VALASZ (2) for replies
 * (direction KI); CSATOLMANYOS (2) runs BORITEK (3) with attachments, a zipped body and the
 * experimental schema check; DARABOLT (3) runs TELJES with no waiting and no PDF template on
 * this channel, and DARABOK (4) for the pieces of an order tag (direction KI).
 */
public class KozvetitoPelda {

	public static final String DIR = "src/test/resources/kozvetito/";
	public static final String VP_ENVELOPE = "http://schemas.vam.gov.hu/VPEnvelope/1.0#VPEnvelope";
	public static final String BEVALLAS = "urn:pelda:bevallas#Bevallas";
	public static final String ROSSZ = "urn:pelda:rossz#Rossz";
	public static final int PELDA = 1, CSATOLMANYOS = 2, DARABOLT = 3;
	public static final String ONBEHALFOF = "VP123";

	public static void main(String[] args) throws Exception {
		OracleDataSource ds = new OracleDataSource();
		ds.setURL(args[0]);
		ds.setUser("kkk");
		load(ds);
	}

	public static void load(DataSource ds) throws Exception {
		Timestamp from = Timestamp.valueOf("2000-01-01 00:00:00");
		Connection c = ds.getConnection();
		try {
			for (Object[] row : new Object[][] { { PELDA, "Pelda csatorna", "PELDA" },
					{ CSATOLMANYOS, "Csatolmanyos", "CSATOLMANYOS" }, { DARABOLT, "Darabolt", "DARABOLT" } }) {
				exec(c, "INSERT INTO euc.euc_csatorna (azon, verzio, nev, technev, ekezd) VALUES (?, 1, ?, ?, ?)",
						row[0], row[1], row[2], from);
			}
			String rossz = "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema' targetNamespace='urn:pelda:rossz'>"
					+ "<xs:element name='Rossz' type='xs:nincsIlyenTipus'/></xs:schema>";
			for (Object[] row : new Object[][] {
					{ 1, VP_ENVELOPE, "VPEnvelope", "VPEnvelope.xsd", resource("VPEnvelope.xsd") },
					{ 2, BEVALLAS, "Bevallas", "bevallas.xsd", file("bevallas.xsd") },
					{ 3, "urn:pelda:bevallas#tipusok", "PeldaTipusok", "pelda-tipusok.xsd", file("pelda-tipusok.xsd") },
					{ 4, ROSSZ, "Rossz", "rossz.xsd", rossz } }) {
				exec(c, "INSERT INTO euc.euc_sema (azon, verzio, nev, technev, filenev, xsd, ekezd) VALUES (?, 1, ?, ?, ?, ?, ?)",
						row[0], row[1], row[2], row[3], row[4], from);
			}
			exec(c, "INSERT INTO euc.euc_masod_sema (esema_azon, msema_azon, ekezd) VALUES (?, ?, ?)", 2, 3, from);
			exec(c, "INSERT INTO euc.euc_ugyfel (azon, verzio, nev, vpid, ekezd) VALUES (?, 1, ?, ?, ?)", 1, "Pelda Kft",
					ONBEHALFOF, from);
			exec(c, "INSERT INTO euc.euc_uzleti_azonosito (id, sema_azon, technev, nev, xpath, ekezd) VALUES (?, ?, ?, ?, ?, ?)",
					1, 2, "ADOSZAM", "Adoszam", "{xmlns:vp='http://schemas.vam.gov.hu/VPEnvelope/1.0' xmlns:b='urn:pelda:bevallas'}"
							+ " /vp:VPEnvelope/vp:Body/b:Bevallas/b:Adoszam", from);
			exec(c, "INSERT INTO kozv_workflow_engine (id, technev, nev, db_queue, num_workers, transzfer_irany) VALUES"
					+ " (?, ?, ?, ?, ?, ?), (?, ?, ?, ?, ?, ?)", 1, "BEJOVO", "Bejovo uzenetek", "KOZV_BE", 2, "BE", 2, "KIMENO",
					"Kimeno uzenetek", "KOZV_KI", 1, "KI");

			// message types: id, workflow, channel, schema, direction
			for (Object[] row : new Object[][] { { 1, 1, PELDA, 2, "BE" }, { 2, 1, PELDA, 4, "BE" },
					{ 3, 2, PELDA, 2, "KI" }, { 4, 3, CSATOLMANYOS, 2, "BE" }, { 5, 3, CSATOLMANYOS, 4, "BE" },
					{ 6, 1, DARABOLT, 2, "BE" }, { 7, 4, DARABOLT, 2, "KI" } }) {
				exec(c, "INSERT INTO kozv_wf_uzenettip (id, kozv_workflow_id, euc_csatorna_azon, euc_sema_azon, transzfer_irany, ekezd)"
						+ " VALUES (?, ?, ?, ?, ?, ?)", row[0], row[1], row[2], row[3], row[4], from);
			}
			// action parameters by message type: message type, action id (workflow * 1000 + local id)
			for (Object[] row : new Object[][] { { 4, 3100, "csatolmanySzukseges", "true" },
					{ 4, 3100, "zippedBodyOutput", "true" }, { 4, 3102, "experimentalXsdCheck", "true" },
					{ 5, 3102, "experimentalXsdCheck", "true" }, { 6, 1106, "kimenet", "Siker" } }) {
				exec(c, "INSERT INTO kozv_wf_uztip_akc_param (kozv_wf_uzenettip_id, kozv_workflow_akcio_id, technev, nev, ertek)"
						+ " VALUES (?, ?, ?, ?, ?)", row[0], row[1], row[2], row[2], row[3]);
			}

			ByteArrayOutputStream sablon = new ByteArrayOutputStream();
			JRSaver.saveObject(JasperCompileManager.compileReport(DIR + "pelda.jrxml"), sablon);
			exec(c, "INSERT INTO kozv_konvert (euc_sema_azon, euc_csatorna_azon, verzio, pozicio, technev, nev,"
					+ " konverzio_target, konverzio_param, ekezd, sablon) VALUES (?, ?, 1, 1, ?, ?, ?, ?, ?, ?)", 2, PELDA,
					"PDF", "Bevallas PDF", "jasperConverter", "/*[local-name()='Bevallas']/*[local-name()='Tetel']", from,
					sablon.toByteArray());

			// the stored-procedure action ATADAS: its outcome is its "kimenet" parameter
			Statement st = c.createStatement();
			st.execute("CREATE FUNCTION pelda_sp_akcio(p_akcio_id integer, p_uzenet_id numeric, p_akt_allapot_id numeric,"
					+ " p_params wf_akcioparams_lista, OUT p_kimenet_technev varchar, OUT p_hiba_kod varchar,"
					+ " OUT p_hiba_szoveg varchar, OUT p_hiba_exception varchar) AS $$"
					+ " SELECT (SELECT ertek FROM unnest(p_params) WHERE technev = 'kimenet'), NULL::varchar, NULL::varchar, NULL::varchar"
					+ " $$ LANGUAGE sql");
			st.close();
		} finally {
			c.close();
		}
	}

	public static String file(String name) throws Exception {
		return new String(Files.readAllBytes(Paths.get(DIR + name)), StandardCharsets.UTF_8);
	}

	private static String resource(String name) throws Exception {
		return IOUtils.toString(KozvetitoPelda.class.getClassLoader().getResourceAsStream(name), StandardCharsets.UTF_8);
	}

	private static void exec(Connection c, String sql, Object... values) throws Exception {
		PreparedStatement ps = c.prepareStatement(sql);
		try {
			for (int i = 0; i < values.length; i++) {
				ps.setObject(i + 1, values[i]);
			}
			ps.executeUpdate();
		} finally {
			ps.close();
		}
	}
}
