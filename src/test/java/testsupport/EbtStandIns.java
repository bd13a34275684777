package testsupport;

import hu.gov.taltatia.ebt.client.sdk.logic.EbtTransfer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.junit.rules.ExternalResource;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.support.PropertiesLoaderUtils;

import standin.kkk.MessageHandlerServer;
import standin.pki.TestPki;
import standin.tsa.TimestampServer;

/**
 * The test PKI, the timestamp server and the message handler stand-in for one channel, laid out in a folder as
 * config.properties lays them out in the working folder (target/pki, target/ebt/...), with the client's settings
 * pointed at them: as system properties of this JVM, or as java -D arguments for a client in a JVM of its own.
 * Use as {@code @ClassRule public static EbtStandIns standIns = new EbtStandIns("EBT-TEST");}
 */
public class EbtStandIns extends ExternalResource {

    private final String channel;
    private File dir;
    private TimestampServer tsa;
    private MessageHandlerServer server;
    private final Map<String, String> settings = new LinkedHashMap<String, String>();

    public EbtStandIns(String channel) {
        this.channel = channel;
    }

    @Override
    protected void before() throws Exception {
        start(Files.createTempDirectory("ebt-standins").toFile());
    }

    /** Makes the PKI in dir/target/pki, starts the two servers on free ports and sets the settings. */
    public void start(File dir) {
        this.dir = dir;
        File pki = new File(dir, "target/pki");
        TestPki.generate(pki, null);
        tsa = TimestampServer.start(pki, 0);
        server = MessageHandlerServer.start(pki, 0, tsa.getUrl(), channel, folder("navQueue"));
        set("client-ws-navWebServiceUrl", server.getUrl());
        set("client-tsp-url", tsa.getUrl());
        try {
            for (Map.Entry<Object, Object> setting : PropertiesLoaderUtils.loadProperties(
                    new ClassPathResource("config.properties")).entrySet()) {
                if (setting.getValue().toString().startsWith("target/")) {
                    set(setting.getKey().toString(), new File(dir, setting.getValue().toString()).getPath());
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sets one setting, here and for the clients started later. */
    public void set(String name, String value) {
        settings.put(name, value);
        System.setProperty(name, value);
    }

    @Override
    protected void after() {
        stopServer();
        tsa.stop();
        for (String name : settings.keySet()) {
            System.clearProperty(name);
        }
        FileUtils.deleteQuietly(dir);
    }

    public void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    public File getDir() {
        return dir;
    }

    /** A folder of the client (target/ebt/name of config.properties, under the stand-ins' folder). */
    public File folder(String name) {
        return new File(dir, "target/ebt/" + name);
    }

    public String getServerUrl() {
        return settings.get("client-ws-navWebServiceUrl");
    }

    public String getTsaUrl() {
        return tsa.getUrl();
    }

    /** The shipped applicationContext.xml with these profiles active, its certificate cache emptied. */
    public ClassPathXmlApplicationContext context(String profiles) {
        System.setProperty("spring.profiles.active", profiles);
        try {
            ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("/applicationContext.xml");
            context.getBean("ebtTransfer", EbtTransfer.class).clearCertificateCache();
            return context;
        } finally {
            System.clearProperty("spring.profiles.active");
        }
    }

    /** The command that starts mainClass in a JVM of its own with these settings, then the arguments. */
    public List<String> java(String mainClass, String... args) {
        List<String> command = new ArrayList<String>(Arrays.asList(
                new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path")));
        for (Map.Entry<String, String> setting : settings.entrySet()) {
            command.add("-D" + setting.getKey() + "=" + setting.getValue());
        }
        command.add(mainClass);
        command.addAll(Arrays.asList(args));
        return command;
    }
}
