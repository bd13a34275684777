package testsupport;

import java.net.InetSocketAddress;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * The web application of 007_vpop/src/main/webapp (its web.xml, root context and servlets) in an
 * embedded Jetty 9.4 on a free loopback port, its classes from the test class path. The database
 * is the given JDBC URL (setting kozvetito.jdbc.url, user kkk); WEB-INF/jetty-env.xml binds its
 * settings data source, as under jetty:run.
 */
public class KozvetitoWebApp {

	private final Server server;
	private final WebAppContext webapp;

	private KozvetitoWebApp(Server server, WebAppContext webapp) {
		this.server = server;
		this.webapp = webapp;
	}

	public static KozvetitoWebApp start(String jdbcUrl) throws Exception {
		System.setProperty("kozvetito.jdbc.url", jdbcUrl);
		Server server = new Server(new InetSocketAddress("127.0.0.1", 0));
		Configuration.ClassList.setServerDefault(server).addAfter("org.eclipse.jetty.webapp.FragmentConfiguration",
				"org.eclipse.jetty.plus.webapp.EnvConfiguration", "org.eclipse.jetty.plus.webapp.PlusConfiguration");
		WebAppContext webapp = new WebAppContext("007_vpop/src/main/webapp", "/");
		webapp.setParentLoaderPriority(true);
		webapp.setThrowUnavailableOnStartupException(true);
		server.setHandler(webapp);
		server.start();
		return new KozvetitoWebApp(server, webapp);
	}

	/** The root Spring context (applicationContext.xml). */
	public WebApplicationContext getRootContext() {
		return WebApplicationContextUtils.getRequiredWebApplicationContext(webapp.getServletContext());
	}

	/** http://127.0.0.1:port/ */
	public String getUrl() {
		return "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/";
	}

	public void stop() throws Exception {
		server.stop();
	}
}
