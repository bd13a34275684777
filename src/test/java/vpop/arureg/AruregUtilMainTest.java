package vpop.arureg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.apache.commons.io.IOUtils;
import org.junit.Test;

/**
 * Job 21: AruregUtil.main, run on its own as the README runs it, logs its parsed date through the
 * shipped log4j.properties.
 */
public class AruregUtilMainTest {

	@Test
	public void mainLogsTheParsedDate() throws Exception {
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"), AruregUtil.class.getName())
				.redirectErrorStream(true).start();
		String out = IOUtils.toString(p.getInputStream(), "UTF-8");
		assertEquals(out, 0, p.waitFor());
		assertTrue(out, out.matches("\\S+ ERROR \\[main\\] Util - Date: Thu Jul 22 00:00:00 \\S+ 2004\\s*"));
	}
}
