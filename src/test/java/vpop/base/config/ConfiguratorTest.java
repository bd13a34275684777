package vpop.base.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Job 21: Configurator reads public_html/WEB-INF/ of the folder the program runs in; here a
 * program started in a folder holding a context file there.
 */
public class ConfiguratorTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** The program: prints the bean initSpring returns and whether getBean then gives it too. */
	public static void main(String[] args) {
		Object bean = Configurator.initSpring(args[0], args[1]);
		System.out.print("bean=" + bean + " getBean=" + (Configurator.getBean(args[1]) == bean));
	}

	@Test
	public void initSpringReturnsTheBeanOfAContextFileUnderPublicHtml() throws Exception {
		FileUtils.writeStringToFile(new File(folder.newFolder("public_html", "WEB-INF"), "beallitas.xml"),
				"<beans xmlns=\"http://www.springframework.org/schema/beans\""
				+ " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\""
				+ "http://www.springframework.org/schema/beans http://www.springframework.org/schema/beans/spring-beans.xsd\">"
				+ "<bean id=\"alrendszer\" class=\"java.lang.String\"><constructor-arg value=\"VPOP\"/></bean></beans>",
				"UTF-8");
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"), ConfiguratorTest.class.getName(), "beallitas.xml",
				"alrendszer").directory(folder.getRoot()).redirectErrorStream(true).start();
		String out = IOUtils.toString(p.getInputStream(), "UTF-8");
		assertEquals(out, 0, p.waitFor());
		assertTrue(out, out.endsWith("bean=VPOP getBean=true"));
	}
}
