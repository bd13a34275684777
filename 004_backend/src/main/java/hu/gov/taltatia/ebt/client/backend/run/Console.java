/*
 * Command-line entry point for the client. It takes exactly one command word, loads a Spring
 * context from the classpath, fetches the clientExample bean and calls the client method that
 * matches the word. The StatusCode value returned by that method becomes the process exit code. A
 * wrong argument count, or anything thrown while the command runs, ends the process with code 10
 * instead.
 */
package hu.gov.taltatia.ebt.client.backend.run;

import hu.gov.taltatia.ebt.client.backend.BackendConstants;
import hu.gov.taltatia.ebt.client.backend.logic.ClientExample;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class Console {

	private static final Log log = LogFactory.getLog(Console.class);

	/**
	 * Exit code used both for a wrong argument count and for any Throwable caught while a command
	 * runs.
	 */
	private static Integer FATAL_ERROR = 10;

	private static final String HELP = "EBT kliens\n\nHasznalat:\n\nKapcsolati teszt:\t\t\tconn\nLetoltes:\t\t\t\tdown\n"
			+ "Letoltott uzenet feldolgozasa:\t        proc\nUzenet elokeszitese feltoltesre:\tprep\nFeltoltes:\t\t\t\tup\n"
			+ "Alairas/ellenorzes teszt:\t\tst\nTitkositas/feloldas teszt:\t\tet\nTanusitvanyok letoltese:\t\tdc";

	/**
	 * Each is compared with the single argument using equalsIgnoreCase, so "UP" or "Up" selects
	 * the same branch as "up".
	 */
	private static final String COMMAND_CONNTESZT = "conn", COMMAND_UPLOAD = "up", COMMAND_DOWNLOAD = "down", COMMAND_PREPARE = "prep", COMMAND_PROCESS = "proc",
			COMMAND_SIGNTEST = "st", COMMAND_ENCRYPTTEST = "et", COMMAND_DOWNLOADCERTS = "dc";

	public static void main(String[] args) {
		if (args.length != 1) {
			System.err.println(HELP);
			System.exit(FATAL_ERROR);
		}

		ClassPathXmlApplicationContext ctx = new ClassPathXmlApplicationContext("/applicationContext.xml");

		// The bean named clientExample must be a ClientExample; otherwise the cast throws before
		// the try block and its catch.
		ClientExample clientLogic = (ClientExample) ctx.getBean("clientExample");
		String command = args[0];
		BackendConstants.StatusCode statusCode = null;

		try {
			if (COMMAND_CONNTESZT.equalsIgnoreCase(command)) {
				statusCode = clientLogic.connectionTest();
			} else if (COMMAND_UPLOAD.equalsIgnoreCase(command)) {
				statusCode = clientLogic.upload();
			} else if (COMMAND_DOWNLOAD.equalsIgnoreCase(command)) {
				statusCode = clientLogic.download();
			} else if (COMMAND_PREPARE.equalsIgnoreCase(command)) {
				statusCode = clientLogic.prepareForUpload();
			} else if (COMMAND_PROCESS.equalsIgnoreCase(command)) {
				statusCode = clientLogic.processDownloaded();
			} else if (COMMAND_SIGNTEST.equalsIgnoreCase(command)) {
				statusCode = clientLogic.signTest();
			} else if (COMMAND_ENCRYPTTEST.equalsIgnoreCase(command)) {
				statusCode = clientLogic.encryptTest();
			} else if (COMMAND_DOWNLOADCERTS.equalsIgnoreCase(command)) {
				statusCode = clientLogic.downloadCertificates();
			} else {
				System.err.println(HELP);
			}

			// An unrecognised command prints the usage text and leaves statusCode null, so this
			// throws a NullPointerException and the catch below exits with 10.
			System.exit(statusCode.getValue());
		} catch (Throwable e) {
			// Catching Throwable means Errors as well as exceptions are logged and mapped to exit
			// code 10.
			log.error("Nem várt hiba történt!", e);
			System.exit(FATAL_ERROR);
		} finally {
			if (ctx != null) {
				ctx.close();
			}
		}
	}

}
