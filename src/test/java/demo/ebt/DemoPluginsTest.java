/*
 * Builds the Spring context from EbtStandIns under one profile per test and checks that the
 * profile's own bean is the one in use: settings read from a database table,
 * ExternalDemoDecrypterFactory as decrypter factory, or ExternalSignatureConnection as signature
 * connection. Each test then runs one ClientExample job and expects NO_ERROR. The context field is
 * set only by client and closed after every test, so each test must call client before it ends.
 */
package demo.ebt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import demo.ebt.crypto.ExternalDemoDecrypterFactory;
import demo.ebt.signature.ExternalSignatureConnection;
import hu.gov.taltatia.ebt.client.backend.BackendConstants.StatusCode;
import hu.gov.taltatia.ebt.client.backend.logic.ClientExample;
import hu.gov.taltatia.ebt.logic.DecrypterLogicImpl;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.support.PropertiesLoaderUtils;

import testsupport.EbtStandIns;
import testsupport.TestDatabase;

/** The three plug-ins of 002_ebt, each switched on by its profile of the shipped applicationContext.xml. */
public class DemoPluginsTest {

    /**
     * Class rule, so it is created once and shared by the three tests.
     */
    @ClassRule
    public static EbtStandIns standIns = new EbtStandIns("EBT-TEST");

    @ClassRule
    public static TestDatabase db = new TestDatabase();

    private ClassPathXmlApplicationContext context;

    @After
    public void close() {
        context.close();
    }

    private ClientExample client(String profile) {
        context = standIns.context(profile);
        return context.getBean("clientExample", ClientExample.class);
    }

    /** No settings file in this profile: what the system properties leave open comes from the table alone. */
    @Test
    public void settingsFromTheDatabaseTable() throws Exception {
        // The same URL, with its user parameter, is later handed to the client through
        // client-db-url, so the table filled here is the one the db-settings profile is pointed
        // at.
        String url = db.getUrl() + "?user=kkk";
        Connection connection = DriverManager.getConnection(url);
        try {
            // Runs db/ebt_client_settings.sql as a single statement, so the table exists before
            // the inserts below.
            connection.createStatement().execute(IOUtils.toString(
                    new ClassPathResource("db/ebt_client_settings.sql").getInputStream(), StandardCharsets.UTF_8));
            PreparedStatement insert = connection.prepareStatement(
                    "insert into ebt_client_settings (name, value) values (?, ?)");
            // One row per entry of config.properties, key and value as strings, so the table
            // carries every setting that the system properties leave open.
            for (Map.Entry<Object, Object> setting : PropertiesLoaderUtils.loadProperties(
                    new ClassPathResource("config.properties")).entrySet()) {
                insert.setString(1, setting.getKey().toString());
                insert.setString(2, setting.getValue().toString());
                insert.executeUpdate();
            }
        } finally {
            connection.close();
        }
        // Must be set before client builds the context below, so that the profile is pointed at
        // the database just filled.
        standIns.set("client-db-url", url);
        assertEquals(StatusCode.NO_ERROR, client("db-settings").downloadCertificates());
    }

    @Test
    public void encryptTestDecryptsThroughOpensslCms() {
        ClientExample client = client("openssl-decrypt");
        // The factory type shows that the openssl-decrypt profile's decrypter factory is the one
        // encryptTest goes through.
        assertTrue(context.getBean("decrypterLogic", DecrypterLogicImpl.class).getDecrypterFactory()
                instanceof ExternalDemoDecrypterFactory);
        assertEquals(StatusCode.NO_ERROR, client.encryptTest());
    }

    @Test
    public void signTestSignsThroughOpensslPkeyutl() {
        ClientExample client = client("openssl-sign");
        // The same check for signing: the bean named signatureTokenConnection must be the
        // profile's ExternalSignatureConnection.
        assertTrue(context.getBean("signatureTokenConnection") instanceof ExternalSignatureConnection);
        assertEquals(StatusCode.NO_ERROR, client.signTest());
    }
}
