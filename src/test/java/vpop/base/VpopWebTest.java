/*
 * Before any test runs, the class loads szotar-pelda.sql into the class database and starts the
 * web application on it. Every test sends GET requests through get(), which keeps the session
 * cookie in an instance field. JUnit makes a new instance for each test method, so each test
 * starts with no cookie and therefore in a new session. kodok pulls the row codes out of LOV pages
 * so that a test can compare their order.
 */
package vpop.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sql.DataSource;

import org.apache.commons.io.IOUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.springframework.core.io.FileSystemResource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.init.DatabasePopulatorUtils;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;

import testsupport.KozvetitoWebApp;
import testsupport.TestDatabase;
import vpop.base.dao.LockDAOImpl;

/**
 * Jobs 19-21: the vpop web layer in the web application as the README starts it, in an embedded
 * Jetty 9.4 on a throwaway database with the example rows of the code table, asked over HTTP in
 * a session of its own per test: the LOV popups, the main actions, the error page, kilep.
 */
public class VpopWebTest {

	@ClassRule
	public static TestDatabase db = new TestDatabase();

	private static KozvetitoWebApp app;

	/**
	 * Holds the name=value part of the last Set-Cookie seen, or null before the first response of
	 * this test.
	 */
	private String cookie;

	@BeforeClass
	public static void start() throws Exception {
		ResourceDatabasePopulator pelda = new ResourceDatabasePopulator();
		pelda.addScript(new FileSystemResource("src/test/resources/vpop/szotar-pelda.sql"));
		pelda.setSqlScriptEncoding("UTF-8");
		// The example rows are loaded before the application starts, so its first queries already
		// see them.
		DatabasePopulatorUtils.execute(pelda, db.getDataSource());
		app = KozvetitoWebApp.start(db.getUrl());
	}

	@AfterClass
	public static void stop() throws Exception {
		// app stays null if the database script or the start failed; stopping is then skipped.
		if (app != null) {
			app.stop();
		}
	}

	@Test
	public void lovFiltersOrdersAndPagesTheValidCountries() throws Exception {
		String page = get("lov3?ctr=OrszagLov");
		// The first page holds 25 rows in code order out of 30, hence the range 1–25.
		assertEquals(Arrays.asList("AT", "BE", "BG", "CY", "CZ", "DE", "DK", "EE", "ES", "FI", "FR", "GB", "GR", "HR",
				"HU", "IE", "IT", "LT", "LU", "LV", "MT", "NL", "PL", "PT", "RO"), kodok(page));
		assertTrue(page.contains("<span class=\"osszes\">30</span>, 1–25"));
		assertTrue(page.contains("onclick=\"valaszt(['HU', 'Magyarorsz\\u00E1g'])\""));
		assertTrue(page.contains("var mezok = ['orszagKod', 'orszagNev'];"));

		// start is a zero-based offset, so 25 gives rows 26–30.
		page = get("lov3?ctr=OrszagLov&start=25");
		assertEquals(Arrays.asList("RS", "SE", "SI", "SK", "UA"), kodok(page));
		assertTrue(page.contains("<span class=\"osszes\">30</span>, 26–30"));

		// an accented capital matches its small letter, as Oracle's UPPER folds it
		page = get("lov3?ctr=OrszagLov&order=kodazon+DESC&megnevezes=" + URLEncoder.encode("%\u00C1NIA", "UTF-8"));
		assertEquals(Arrays.asList("RO", "LT", "DK"), kodok(page));
		assertTrue(page.contains("<span class=\"osszes\">3</span>"));
		// The filter is echoed back into its field HTML-escaped.
		assertTrue(page.contains("name=\"megnevezes\" value=\"%&Aacute;NIA\""));
	}

	@Test
	public void lovOrdersOnlyByItsColumns() throws Exception {
		// The page still lists rows 26–30 in the default code order, so an order value that is not
		// one of the LOV's columns is not applied.
		String page = get("lov3?ctr=OrszagLov&start=25&order=" + URLEncoder.encode("(SELECT 1/0)", "UTF-8"));
		assertEquals(Arrays.asList("RS", "SE", "SI", "SK", "UA"), kodok(page));
	}

	@Test
	public void lovFilterMatchingNothingShowsAnEmptyList() throws Exception {
		String page = get("lov3?ctr=OrszagLov&kodazon=XX");
		assertEquals(new ArrayList<String>(), kodok(page));
		// With no rows, the total 0 closes the paragraph, with no range after it.
		assertTrue(page.contains("<span class=\"osszes\">0</span></p>"));
	}

	@Test
	public void lovDatabaseErrorLandsOnTheErrorPage() throws Exception {
		JdbcTemplate jdbc = new JdbcTemplate(db.getDataSource());
		// With the view renamed, the LOV query fails; the finally restores the name, since every
		// test of the class shares this database.
		jdbc.execute("ALTER VIEW etr_szotar RENAME TO etr_szotar_el");
		try {
			assertTrue(get("lov3?ctr=OrszagLov").contains("<h1>Hiba történt</h1>"));
		} finally {
			jdbc.execute("ALTER VIEW etr_szotar_el RENAME TO etr_szotar");
		}
	}

	@Test
	public void parametricLovKeepsTheOpenersCodeTypeAndFields() throws Exception {
		// The repeated visszairandoOszlopokFormNeve gives the list of fields to fill back, and the
		// empty kodazon does not filter.
		String page = get("parametric/lov3?ctr=SzotarLov&kodtip=PENZNEM&kodazon=&visszairandoOszlopokFormNeve=penznem"
				+ "&visszairandoOszlopokFormNeve=penznemNev");
		assertEquals(Arrays.asList("EUR", "HUF"), kodok(page));
		assertTrue(page.contains("var mezok = ['penznem', 'penznemNev'];"));
		assertTrue(page.contains("<input type=\"hidden\" name=\"kodtip\" value=\"PENZNEM\">"));
		assertTrue(page.contains("<input type=\"hidden\" name=\"visszairandoOszlopokFormNeve\" value=\"penznemNev\">"));
		assertTrue(page.contains("<input type=\"text\" name=\"kodazon\""));
	}

	@Test
	public void mainActionsRender() throws Exception {
		assertTrue(get("frameset.do").contains("<frame name=\"tartalom\" src=\"udvozlet.do\">"));
		String udvozlet = get("udvozlet.do");
		assertTrue(udvozlet.contains("<h1>VPOP</h1>"));
		assertTrue(udvozlet.contains("Üdvözöljük a rendszerben!"));
		assertTrue(get("template.do?template=udvozlet").contains("<h1>VPOP</h1>"));
		// The error text is shown HTML-escaped, so the markup in it appears as text.
		assertTrue(get("fhuzenet.do?hiba=" + URLEncoder.encode("<b>'Hibás'</b>", "UTF-8"))
				.contains("<p class=\"hiba\">&lt;b&gt;'Hib&aacute;s'&lt;/b&gt;</p>"));
		String fejlec = get("kepernyo.do?kepernyo=ORSZAG");
		assertTrue(fejlec.contains("VPOP ORSZAG"));
		assertTrue(fejlec.contains("<span class=\"uskod\">TESZT</span>"));
		assertTrue(fejlec.contains("<span class=\"vhkod\">1000</span>"));
	}

	@Test
	public void handlerExceptionsLandOnTheErrorPage() throws Exception {
		// A template name that climbs out of its folder is rejected, and the exception reaches the
		// error page.
		String page = get("template.do?template=../x");
		assertTrue(page.contains("<h1>Hiba történt</h1>"));
		assertTrue(page.contains("java.lang.IllegalArgumentException: Invalid template name: ../x"));
		assertTrue(get("lov3?ctr=NincsIlyen").contains("java.lang.NullPointerException"));
	}

	@Test
	public void kilepReleasesTheUsersLocksOfTheSessionAndSignsOff() throws Exception {
		get("kepernyo.do");
		// The cookie of this session, kept so it can be compared with the one after kilep.
		String session = cookie;
		// Jetty's session cookie is the session id and the node name: <id>.node0
		String wid = session.substring(session.indexOf('=') + 1, session.lastIndexOf('.'));
		DataSource ds = db.getDataSource();
		LockDAOImpl locks = new LockDAOImpl();
		// hivLock returns null when the lock is granted: two locks for this session's window, one
		// for another window of the same user TESZT and one for another user.
		assertNull(locks.hivLock("VPOP", wid, "ORSZAG.HU", "TESZT", new Date(), ds));
		assertNull(locks.hivLock("VPOP", wid, "ORSZAG.AT", "TESZT", new Date(), ds));
		assertNull(locks.hivLock("VPOP", "masik-ablak", "ORSZAG.DE", "TESZT", new Date(), ds));
		assertNull(locks.hivLock("VPOP", "harmadik-ablak", "ORSZAG.SK", "MASIK", new Date(), ds));

		// After kilep, only the locks of this session's window are released; the other window and
		// the other user keep theirs.
		assertTrue(get("kilep.do").contains("Kilépett a rendszerből"));
		assertNull(locks.hivIsLocked("VPOP", "ORSZAG.HU", ds));
		assertNull(locks.hivIsLocked("VPOP", "ORSZAG.AT", ds));
		assertNotNull(locks.hivIsLocked("VPOP", "ORSZAG.DE", ds));
		assertNotNull(locks.hivIsLocked("VPOP", "ORSZAG.SK", ds));

		get("kepernyo.do");
		// A new Set-Cookie on the next request shows that the old session is gone.
		assertNotEquals("kilep ended the session", session, cookie);
	}

	/** GET in this test's session: the page, read as UTF-8; the session cookie kept. */
	private String get(String path) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(app.getUrl() + path).openConnection();
		if (cookie != null) {
			c.setRequestProperty("Cookie", cookie);
		}
		// Any status other than 200 fails the test, with the path in the message.
		assertEquals(path, 200, c.getResponseCode());
		String set = c.getHeaderField("Set-Cookie");
		if (set != null) {
			// Only the name=value part is sent back; the attributes after the first semicolon are
			// dropped.
			cookie = set.split(";")[0];
		}
		String page = IOUtils.toString(c.getInputStream(), "UTF-8");
		// A page holding any dollar sign fails, which catches an expression such as ${...} left
		// unrendered.
		assertFalse(page, page.contains("$"));
		return page;
	}

	/** The codes of the LOV page's rows, in their order. */
	private static List<String> kodok(String page) {
		List<String> kodok = new ArrayList<String>();
		// The text of the first cell of each row that has an onclick attribute; rows without one,
		// such as headers, are not matched.
		Matcher m = Pattern.compile("<tr onclick=\"[^\"]*\"><td>([^<]*)</td>").matcher(page);
		while (m.find()) {
			kodok.add(m.group(1));
		}
		return kodok;
	}
}
