/*
 * Runs the client's connection test and sign test through a tinyproxy process on loopback, with
 * the proxy Spring profile of EbtStandIns. The test picks a free port, writes a tinyproxy
 * configuration, starts the proxy and sets client-proxy-port, and only then builds the context.
 * The proxy log must then show a CONNECT to the message handler's host and a POST to the timestamp
 * URL. Once the proxy is stopped, the connection test must report ENVIRONMENT_ERROR.
 */
package hu.gov.taltatia.ebt.common.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import hu.gov.taltatia.ebt.client.backend.BackendConstants.StatusCode;
import hu.gov.taltatia.ebt.client.backend.logic.ClientExample;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.junit.ClassRule;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import testsupport.EbtStandIns;

/** The proxy profile: the message handler and the timestamp server reached through tinyproxy on loopback. */
public class ProxyTest {

    @ClassRule
    public static EbtStandIns standIns = new EbtStandIns("EBT-TEST");

    @Test
    public void connAndSignTestGoThroughTheProxyAndConnIsAnEnvironmentErrorWhenItIsDown() throws Exception {
        int port;
        // Binding to port 0 makes the system choose a free port, and the socket is closed at once
        // so that tinyproxy can bind that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        File conf = new File(standIns.getDir(), "tinyproxy.conf");
        File log = new File(standIns.getDir(), "tinyproxy.log");
        FileUtils.writeStringToFile(conf, "Port " + port + "\nListen 127.0.0.1\nTimeout 60\nLogLevel Connect\n",
                StandardCharsets.UTF_8);
        // The -d flag keeps tinyproxy in the foreground, so this Process handle tracks it and
        // destroy stops it; its output goes to the log that the assertions read.
        Process proxy = new ProcessBuilder("tinyproxy", "-d", "-c", conf.getPath()).redirectErrorStream(true)
                .redirectOutput(log).start();
        // Set before context("proxy") is built, so the wiring picks up this port.
        standIns.set("client-proxy-port", String.valueOf(port));
        ClassPathXmlApplicationContext context = standIns.context("proxy");
        try {
            // Polls every 100 ms for at most 100 tries, about ten seconds, and fails at once if
            // the proxy process has died.
            for (int i = 0; !listening(port); i++) {
                assertTrue("tinyproxy does not listen", i < 100 && proxy.isAlive());
                Thread.sleep(100);
            }
            ClientExample client = context.getBean("clientExample", ClientExample.class);
            assertEquals(StatusCode.NO_ERROR, client.connectionTest());
            assertEquals(StatusCode.NO_ERROR, client.signTest());
            String requests = FileUtils.readFileToString(log, StandardCharsets.UTF_8);
            // The regex keeps what lies between the https scheme prefix and the first slash; for
            // example host h with port 8443 and path /x yields h:8443, which is what a CONNECT
            // line names.
            assertTrue(requests, requests.contains("CONNECT " + standIns.getServerUrl().replaceAll("https://(.*?)/.*", "$1")));
            assertTrue(requests, requests.contains("POST " + standIns.getTsaUrl()));

            proxy.destroy();
            // waitFor makes sure the proxy has exited before the next call, so this connection
            // test meets a closed port.
            proxy.waitFor();
            assertEquals(StatusCode.ENVIRONMENT_ERROR, client.connectionTest());
        } finally {
            // Runs again here so that the proxy is also stopped when an assertion fails;
            // destroying a process that has already ended has no effect.
            proxy.destroy();
            context.close();
        }
    }

    /**
     * Any exception, such as a refused connection, counts as not listening.
     */
    private static boolean listening(int port) {
        try (Socket socket = new Socket("127.0.0.1", port)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
