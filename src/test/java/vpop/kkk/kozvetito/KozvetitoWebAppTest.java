/*
 * Starts the intermediary web application once for the class, on a fresh database loaded with
 * example workflow and adapter definitions and with data. The tests then drive it over JMX,
 * through Spring beans taken from its root context, and with direct JDBC checks. Methods run in
 * name order because they share the running application. The job13 test stops, removes, shuts down
 * and reloads services, and the later tests rely on the reload at its end. Workflows run
 * asynchronously, so the message tests poll the stored state history until the expected number of
 * states appears.
 */
package vpop.kkk.kozvetito;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static testsupport.KozvetitoPelda.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.Inflater;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.apache.commons.io.IOUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.springframework.jdbc.core.JdbcTemplate;

import testsupport.KozvetitoPelda;
import testsupport.KozvetitoWebApp;
import testsupport.TestDatabase;
import vpop.kkk.kozvetito.adapter.AdapterServiceHelper;
import vpop.kkk.kozvetito.dto.CsatolmanyDTO;
import vpop.kkk.kozvetito.dto.HKPUzenetDTO;
import vpop.kkk.kozvetito.dto.UzenetAllapotDTO;
import vpop.kkk.kozvetito.dto.UzenetDTO;
import vpop.kkk.kozvetito.dto.UzenetXmlDTO;
import vpop.kkk.kozvetito.jms.PollingThread;
import vpop.kkk.kozvetito.logic.AdapterLogic;
import vpop.kkk.kozvetito.logic.UzenetLogic;
import vpop.kkk.kozvetito.logic.WorkflowLogic;
import vpop.kkk.kozvetito.service.ServiceManagerImpl;
import vpop.kkk.kozvetito.utils.UUIDUtils;
import vpop.kkk.kozvetito.utils.XmlDefLoaderCommand;
import vpop.kkk.kozvetito.workflow.engine.ConverterAkcioRunner;
import vpop.kkk.kozvetito.xml.ParsingContext;
import vpop.kkk.kozvetito.xml.xpath.AxiomDocumentBuilderFactory;
import vpop.kkk.kozvetito.xml.xpath.AxiomXPathEvaluator;

/**
 * Jobs 13-16: the message intermediary started as its web application in Jetty on a throwaway
 * database with the example definitions (stored by the loader command) and data; job 23's XPath
 * evaluator.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class KozvetitoWebAppTest {

	@ClassRule
	public static TestDatabase db = new TestDatabase();

	private static KozvetitoWebApp app;
	/**
	 * This is taken from the running application's root context, so updates made through it reach
	 * the same database the workflow engines use.
	 */
	private static UzenetLogic uzenetLogic;
	private static JdbcTemplate jdbc;
	private static final MBeanServer mbeans = ManagementFactory.getPlatformMBeanServer();

	@BeforeClass
	public static void start() throws Exception {
		// Workflow definitions are stored before the application starts, so the engines can find
		// them when they load.
		for (String f : new String[] { "workflow-teljes", "workflow-valasz", "workflow-boritek", "workflow-darabok" }) {
			XmlDefLoaderCommand.load(db.getDataSource(), "workflow", DIR + f + ".xml");
		}
		XmlDefLoaderCommand.load(db.getDataSource(), "adapter", DIR + "adapter-fajl.xml");
		// The example data is loaded after the definitions.
		KozvetitoPelda.load(db.getDataSource());
		jdbc = new JdbcTemplate(db.getDataSource());
		// This setting has to be in the settings table before startup. The job13 test then reads
		// FAJL_BE back from the adapter service helper.
		jdbc.update("INSERT INTO kozv_beallitas (technev, ertek) VALUES (?, ?)", "kozvetito.adapters.testRunningAdapters",
				"FAJL_BE");
		app = KozvetitoWebApp.start(db.getUrl());
		uzenetLogic = app.getRootContext().getBean("uzenetLogic", UzenetLogic.class);
	}

	@AfterClass
	public static void stop() throws Exception {
		// If startup failed, app is still null and there is nothing to stop.
		if (app != null) {
			app.stop();
		}
	}

	@Test
	public void job13ServicesRunInChildContextsManagedOverJmx() throws Exception {
		ObjectName manager = new ObjectName("kozvetito:type=ServiceManager,name=WorkflowEngines");
		ObjectName engine = new ObjectName("kozvetito:type=WorkflowEngine,name=BEJOVO");
		// The adapter's MBean shows that the FAJL_BE adapter was started.
		assertTrue(mbeans.isRegistered(new ObjectName("kozvetito:type=Adapter,name=FAJL_BE")));
		String[] running = (String[]) mbeans.getAttribute(manager, "RunningServices");
		// The attribute's order is not fixed, so the array is sorted before it is compared.
		Arrays.sort(running);
		assertArrayEquals(new String[] { "BEJOVO", "KIMENO" }, running);
		assertEquals(Boolean.TRUE, mbeans.getAttribute(engine, "Running"));
		// The root context lacks the workflow process manager, which shows that it lives in each
		// service's child context.
		assertFalse(app.getRootContext().containsBean("workflowProcessManager"));
		// a setting from the settings table
		ServiceManagerImpl adapters = app.getRootContext().getBean("adapterServiceManager", ServiceManagerImpl.class);
		assertEquals("FAJL_BE", ((AdapterServiceHelper) adapters.getServiceHelper()).getTestRunningAdapters());

		operation(manager, "stopService", "BEJOVO");
		assertEquals(Boolean.FALSE, mbeans.getAttribute(engine, "Running"));
		operation(manager, "startService", "BEJOVO");
		assertEquals(Boolean.TRUE, mbeans.getAttribute(engine, "Running"));
		// Removing a service unregisters its MBean and drops it from RunningServices, unlike
		// stopping it.
		operation(manager, "removeService", "BEJOVO");
		assertFalse(mbeans.isRegistered(engine));
		assertArrayEquals(new String[] { "KIMENO" }, (String[]) mbeans.getAttribute(manager, "RunningServices"));

		// shutdown: the polls in progress (each waits up to 2 s for an event), of the removed
		// engine too, end before it returns
		operation(manager, "shutdownServices");
		// All PollingThread instances alive in the JVM are collected, including those of the
		// removed BEJOVO engine, so they can be checked again after the reload.
		List<PollingThread> pollers = new ArrayList<PollingThread>();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t instanceof PollingThread) {
				pollers.add((PollingThread) t);
				assertFalse(t.getName(), ((PollingThread) t).isExecuting());
			}
		}
		// After shutdown, the KIMENO engine's MBean is unregistered as well.
		assertFalse(mbeans.isRegistered(new ObjectName("kozvetito:type=WorkflowEngine,name=KIMENO")));

		// Loading recreates the services from their definitions, so BEJOVO comes back even though
		// it was removed.
		operation(manager, "loadServices");
		operation(manager, "startServices");
		assertEquals(Boolean.TRUE, mbeans.getAttribute(engine, "Running"));
		for (PollingThread t : pollers) {
			// Each old poller has up to 5 s to end. A thread still alive means shutdown left a
			// poll behind.
			t.join(5000);
			assertFalse(t.isAlive());
		}
	}

	@Test
	public void job14EnvelopeRemovalKeepsWholeHeaderValues() throws Exception {
		UzenetXmlDTO xml = new UzenetXmlDTO();
		// The OnBehalfOf value is split between a CDATA section and plain text, so both parts must
		// be joined.
		xml.setXml(("<vp:VPEnvelope xmlns:vp='http://schemas.vam.gov.hu/VPEnvelope/1.0'><vp:Header><vp:OnBehalfOf>"
				+ "<![CDATA[Kiss & Fia]]> Kft</vp:OnBehalfOf></vp:Header><vp:Body><b:Bevallas xmlns:b='urn:pelda:bevallas'/>"
				+ "</vp:Body></vp:VPEnvelope>").getBytes(StandardCharsets.UTF_8));
		UzenetDTO uzenet = new UzenetDTO();
		uzenet.setUzenetXml(xml);
		ParsingContext pcontext = new ParsingContext(uzenet);
		// The message processor is given an in-memory stream under this property name to write its
		// new XML into.
		pcontext.getMessageProperties().put("NewXmlOutputStream", new ByteArrayOutputStream());
		app.getRootContext().getBean("converterAkcioRunner", ConverterAkcioRunner.class).getEventMessageProcessorImpl()
				.processMessage(pcontext, null, true);
		// The CDATA content and the following text come back as one value, with the ampersand kept
		// literal.
		assertEquals("Kiss & Fia Kft", pcontext.getHeaderMap().get("OnBehalfOf"));
	}

	@Test
	public void job14QueuedMessagesRunThroughTheirWorkflows() throws Exception {
		// This valid declaration has tax number 12345678 and one item line. The failing messages
		// below use the tax numbers abc and 12.
		String bevallas = bevallas("12345678", "<b:Tetel><b:Megnevezes>Ado</b:Megnevezes><b:Osszeg>100</b:Osszeg></b:Tetel>");
		HKPUzenetDTO varakozo = new HKPUzenetDTO();
		// The first message is stored as an HKPUzenetDTO with class type hkp. The other messages
		// are plain UzenetDTOs.
		varakozo.setUzenetOsztalyTipus("hkp");
		long m1 = queue(varakozo, PELDA, "BE", BEVALLAS, bevallas);
		long hibas = queue(new UzenetDTO(), PELDA, "BE", BEVALLAS, bevallas("abc", ""));
		long rossz = queue(new UzenetDTO(), PELDA, "BE", ROSSZ, "<r:Rossz xmlns:r='urn:pelda:rossz'/>");

		UzenetDTO csatolmanyos = new UzenetDTO();
		// The attachments must exist before the workflow is started, so this message is stored and
		// its workflow queued by hand instead of through queue.
		store(csatolmanyos, CSATOLMANYOS, "BE", bevallas);
		attach(csatolmanyos.getId(), 1, "XML", "text/xml", "<melleklet>1</melleklet>".getBytes(StandardCharsets.UTF_8));
		attach(csatolmanyos.getId(), 2, "BINARY", "application/octet-stream", new byte[] { 0, 1, 2, (byte) 255 });
		uzenetLogic.initializeWorkflow(CSATOLMANYOS, null, 0, BEVALLAS, 0, csatolmanyos.getId(), csatolmanyos.getBekuldesTS());
		long csatHibas = queue(new UzenetDTO(), CSATOLMANYOS, "BE", BEVALLAS, bevallas("12", ""));
		long csatRossz = queue(new UzenetDTO(), CSATOLMANYOS, "BE", ROSSZ, "<r:Rossz xmlns:r='urn:pelda:rossz'/>");

		// This message is queued on DARABOLT alone, with no order tag.
		long sablonNelkul = queue(new UzenetDTO(), DARABOLT, "BE", BEVALLAS, bevallas);
		String tag = UUIDUtils.newUUID();
		UzenetDTO darab1 = new UzenetDTO();
		darab1.setOrderTag(tag);
		darab1.setOrdinal(1);
		// The first piece is stored but gets no workflow of its own. Only the last piece is
		// queued, and it carries both pieces' content.
		store(darab1, DARABOLT, "KI", bevallas);
		UzenetDTO darab2 = new UzenetDTO();
		darab2.setOrderTag(tag);
		darab2.setOrdinal(2);
		// Both pieces share an order tag and have ordinals 1 and 2. Only the second is marked as
		// the last message.
		darab2.setLastMessage(Boolean.TRUE);
		long utolso = queue(darab2, DARABOLT, "KI", BEVALLAS,
				"<b:Bevallas xmlns:b='urn:pelda:bevallas'><b:Tetel><b:Megnevezes>Illetek</b:Megnevezes>"
						+ "<b:Osszeg>7</b:Osszeg></b:Tetel></b:Bevallas>");

		// TELJES: envelope, re-read, schema check, business id, To, addressing check, the stored
		// procedure's outcome Varakozik: the message waits
		assertStates(m1, 1101, 1102, 1103, 1104, 1105, 1106, 1107);
		// The business id table holds the tax number from the body under the message's id.
		assertEquals("12345678", jdbc.queryForObject("SELECT ertek FROM kozv_uzenet_uzleti_azon WHERE kozv_uzenet_id = ?",
				String.class, m1));
		assertEquals("PELDA", uzenetLogic.getUzenet(m1).getCimzett());
		// A message that fails a check gets its own final state instead of the next step.
		assertStates(hibas, 1101, 1102, 1190);
		assertStates(rossz, 1101, 1102, 1191);
		// BORITEK: attachments and a zipped body, checked by the experimental schema check
		assertStates(csatolmanyos.getId(), 3101, 3102, 3103);
		String boritek = new String(uzenetLogic.getUzenet(csatolmanyos.getId()).getUzenetXml().getXml(), StandardCharsets.UTF_8);
		// The rebuilt envelope must embed the binary attachment's content as BinaryData text and
		// record a Compression transformation for the body.
		assertTrue(boritek, boritek.contains("<ae:AttachmentContent attachmentID=\"2\"><ae:BinaryData>AAEC/w==")
				&& boritek.contains("<vp:Transformation name=\"Compression\">"));
		assertStates(csatHibas, 3101, 3102, 3190);
		assertStates(csatRossz, 3101, 3102, 3191);
		// the stored procedure's outcome Siker: no waiting; no PDF template on DARABOLT
		assertStates(sablonNelkul, 1101, 1102, 1103, 1104, 1105, 1106, 1108, 1194);
		// the pieces of the order tag joined into one envelope
		assertStates(utolso, 4101);
		String osszefuzott = new String(uzenetLogic.getUzenetXml(utolso, 2).getXml(), StandardCharsets.UTF_8);
		// The piece with ordinal 1, holding Ado, must come before the piece holding Illetek in the
		// joined document.
		assertTrue(osszefuzott, osszefuzott.indexOf("Ado</b:Megnevezes>") < osszefuzott.indexOf("Illetek"));

		// a reply (RelatesTo the waiting message) activates it; it goes on to its PDF
		UzenetDTO valasz = new UzenetDTO();
		// The reply takes its reference from the waiting message's GUID, which links the two.
		valasz.setRefGuid(uzenetLogic.getUzenet(m1).getGuid());
		long v = queue(valasz, PELDA, "KI", BEVALLAS, bevallas);
		assertStates(v, 2101);
		// The waiting message's history grows by one state, 1109, after the reply has been
		// processed.
		assertStates(m1, 1101, 1102, 1103, 1104, 1105, 1106, 1107, 1109);
		UzenetXmlDTO pdf = uzenetLogic.getUzenet(m1).getUzenetXml();
		assertEquals("application/pdf", pdf.getContentType());
		// PDF content streams show text as parenthesised literals, so (Ado) shows the item name
		// from the body was rendered.
		assertTrue(pdfText(pdf.getXml()), pdfText(pdf.getXml()).contains("(Ado)"));
	}

	@Test
	public void job15ExampleAdapterTransfersOnSchedule() throws Exception {
		ObjectName adapter = new ObjectName("kozvetito:type=Adapter,name=FAJL_BE");
		// The count is read first, so the check below holds however many transfers happened before
		// this test.
		int before = (Integer) mbeans.getAttribute(adapter, "SumTransferred");
		File inbox = new File("target/kozvetito-inbox");
		inbox.mkdirs();
		File file = new File(inbox, "bevallas.xml");
		Files.copy(new File(DIR + "bevallas.xml").toPath(), file.toPath());
		// The file is polled for up to 100 × 100 ms = 10 s. It disappears when the scheduled
		// adapter has picked it up.
		for (int i = 0; i < 100 && file.exists(); i++) {
			Thread.sleep(100);
		}
		assertFalse(file.exists());
		assertEquals(before + 1, mbeans.getAttribute(adapter, "SumTransferred"));
		assertNotNull(mbeans.getAttribute(adapter, "LastTransferredDate"));
		// The highest id with sender FAJL_BE is the message the adapter has just created.
		Long id = jdbc.queryForObject("SELECT max(id) FROM kozv_uzenet WHERE kuldo = 'FAJL_BE'", Long.class);
		assertEquals(PELDA, uzenetLogic.getUzenet(id).getCsatornaAzon());
		// no represented client: its envelope's OnBehalfOf is empty
		assertStates(id, 1101, 1102, 1103, 1104, 1105, 1106, 1107);
	}

	@Test
	public void job16LoaderCommandStoresDefinitionsAndRefusesMalformedOnes() throws Exception {
		assertEquals("FileInboxAdapter", app.getRootContext().getBean(AdapterLogic.class).getAdapter(1).getJavaOsztaly());
		WorkflowLogic workflowLogic = app.getRootContext().getBean("workflowLogic", WorkflowLogic.class);
		// The first workflow definition was stored with eight actions, and the third was stored
		// with ERKEZETT as its start state.
		assertEquals(8, workflowLogic.getWorkflow(1).getAkciok().size());
		assertEquals("ERKEZETT", workflowLogic.getWorkflow(3).getKezdoAllapot().getTechnev());

		File rossz = File.createTempFile("adapter", ".xml");
		// This adapter definition has no NEV element, which the loader must refuse.
		Files.write(rossz.toPath(), "<ADAPTER id=\"2\"><TECHNEV>X</TECHNEV></ADAPTER>".getBytes(StandardCharsets.UTF_8));
		// The loader runs as a separate JVM, with the same class path and the test database URL as
		// a system property, so its exit status and console output can be checked.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), "-Dkozvetito.jdbc.url=" + db.getUrl(),
				XmlDefLoaderCommand.class.getName(), "adapter", rossz.getPath()).redirectErrorStream(true).start();
		// Standard error is merged into this stream, and the output is read to its end before
		// waitFor so the child cannot block on a full pipe.
		String out = IOUtils.toString(p.getInputStream(), StandardCharsets.UTF_8);
		assertEquals(out, 1, p.waitFor());
		assertTrue(out, out.contains("is refused") && out.contains("NEV"));
		// The channel-adapter table still holds only the one row from startup, so the refused
		// definition stored nothing.
		assertEquals(1, (int) jdbc.queryForObject("SELECT count(*) FROM kozv_csatorna_adapter", Integer.class));
		rossz.delete();
	}

	@Test
	public void job23XPathEvaluatorGivesTheSelectedNodesText() throws Exception {
		Object root = new AxiomDocumentBuilderFactory().buildDocumentElement(bevallas("12345678", ""));
		AxiomXPathEvaluator evaluator = new AxiomXPathEvaluator();
		// The braces in front of the path declare the namespace prefix. Selecting an element and
		// selecting its text node must both give the element's text.
		assertEquals("12345678", evaluator.evaluateExpression("{xmlns:b='urn:pelda:bevallas'} /b:Bevallas/b:Adoszam", root));
		assertEquals("12345678", evaluator.evaluateExpression("{xmlns:b='urn:pelda:bevallas'} /b:Bevallas/b:Adoszam/text()", root));
	}

	/** The PDF's text: its inflated streams. */
	private static String pdfText(byte[] pdf) throws Exception {
		// ISO-8859-1 maps each byte to exactly one character, so an index in raw is also the byte
		// offset into pdf.
		String raw = new String(pdf, StandardCharsets.ISO_8859_1);
		assertTrue(raw.startsWith("%PDF"));
		StringBuilder text = new StringBuilder();
		for (int start = raw.indexOf(">>stream\n"); start >= 0; start = raw.indexOf(">>stream\n", start + 1)) {
			Inflater inflater = new Inflater();
			// The compressed data begins after the 9 characters of the stream marker, which are >>
			// and stream followed by a newline.
			inflater.setInput(pdf, start + 9, pdf.length - start - 9);
			// Only the first 64 KiB of each inflated stream is kept, which is enough for the small
			// example PDF.
			byte[] out = new byte[65536];
			text.append(new String(out, 0, inflater.inflate(out), StandardCharsets.ISO_8859_1));
		}
		return text.toString();
	}

	private static String bevallas(String adoszam, String tetel) {
		// The item markup is inserted as given, so an empty string leaves only the tax number.
		return "<?xml version='1.0' encoding='UTF-8'?><b:Bevallas xmlns:b='urn:pelda:bevallas'><b:Adoszam>" + adoszam
				+ "</b:Adoszam>" + tetel + "</b:Bevallas>";
	}

	private static void store(UzenetDTO uzenet, int csatorna, String irany, String xml) {
		// The id is set to -1 before updateUzenet. Afterwards getId is read back and used as the
		// key for the XML row and for every later lookup.
		uzenet.setId(-1);
		uzenet.setCsatornaAzon(csatorna);
		uzenet.setFelhasznaloAzon(7);
		uzenet.setTranszferIrany(irany);
		uzenet.setGuid(UUIDUtils.newUUID());
		uzenet.setBekuldesTS(System.currentTimeMillis());
		// Every stored message gets the same represented client.
		uzenet.setKepviseltUgyfel(ONBEHALFOF);
		uzenetLogic.updateUzenet(uzenet);
		UzenetXmlDTO uzenetXml = new UzenetXmlDTO();
		uzenetXml.setUzenetId(uzenet.getId());
		uzenetXml.setXml(xml.getBytes(StandardCharsets.UTF_8));
		uzenetXml.setContentType("text/xml");
		uzenetLogic.updateUzenetXml(uzenetXml);
	}

	/** Stores the message and queues the start of its workflow, found by its type. */
	private static long queue(UzenetDTO uzenet, int csatorna, String irany, String tipus, String xml) {
		store(uzenet, csatorna, irany, xml);
		// The workflow is looked up by channel and message type, and the message id and send time
		// link it to the stored message.
		uzenetLogic.initializeWorkflow(csatorna, null, 0, tipus, 0, uzenet.getId(), uzenet.getBekuldesTS());
		return uzenet.getId();
	}

	private static void attach(long uzenetId, int pozicio, String formatum, String mimeType, byte[] content) {
		CsatolmanyDTO csatolmany = new CsatolmanyDTO();
		csatolmany.setUzenetId(uzenetId);
		csatolmany.setPozicio(pozicio);
		csatolmany.setFormatum(formatum);
		csatolmany.setMimeType(mimeType);
		// The name is built from the position. For example, position 2 gives melleklet2.
		csatolmany.setNev("melleklet" + pozicio);
		csatolmany.setCsatolmany(content);
		uzenetLogic.insertCsatolmany(csatolmany);
	}

	private static void assertStates(long uzenetId, Integer... expected) throws InterruptedException {
		// Comparing whole lists means a message with too many or too few states also fails, and
		// the failure message shows the actual history.
		assertEquals(Arrays.asList(expected), waitForStates(uzenetId, expected.length));
	}

	/** The message's state ids, once it has at least the given number of them (30 s at most). */
	private static List<Integer> waitForStates(long uzenetId, int count) throws InterruptedException {
		List<Integer> states = new ArrayList<Integer>();
		// 300 polls 100 ms apart. If time runs out, the last and shorter list is returned and the
		// caller's comparison fails.
		for (int i = 0; i < 300; i++) {
			states.clear();
			for (UzenetAllapotDTO allapot : uzenetLogic.getUzenetAllapotok(uzenetId)) {
				states.add(allapot.getAllapotId());
			}
			if (states.size() >= count) {
				break;
			}
			Thread.sleep(100);
		}
		return states;
	}

	private static Object operation(ObjectName name, String operation, String... args) throws Exception {
		// MBeanServer.invoke needs the parameter type names. Every argument is given the String
		// type, so only operations whose parameters are all Strings can be called this way.
		String[] signature = new String[args.length];
		Arrays.fill(signature, String.class.getName());
		return mbeans.invoke(name, operation, args, signature);
	}
}
