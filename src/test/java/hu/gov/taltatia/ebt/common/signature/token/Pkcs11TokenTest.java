/*
 * Checks signing with a key held on a PKCS#11 token. The first test prepares a SoftHSM2 token
 * directory and a SunPKCS11 provider configuration, initialises a token, and copies the
 * client-sign PKCS#12 key onto it with keytool. It then runs Console in a separate JVM with the st
 * argument and the pkcs11 profile, and every one of these steps must exit with 0. The second test
 * checks that EbtKSPrivateKeyEntry picks ECDSA for a key whose getAlgorithm answers EC.
 */
package hu.gov.taltatia.ebt.common.signature.token;

import static org.junit.Assert.assertEquals;

import eu.europa.ec.markt.dss.SignatureAlgorithm;
import hu.gov.taltatia.ebt.client.backend.run.Console;

import java.io.File;
import java.lang.ProcessBuilder.Redirect;
import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.junit.ClassRule;
import org.junit.Test;

import testsupport.EbtStandIns;

/**
 * The signing key on a PKCS#11 token (SoftHSM2 standing in for the card, its token folder named by SOFTHSM2_CONF),
 * loaded as the README says, and the console's sign/verify test with the pkcs11 profile.
 */
public class Pkcs11TokenTest {

    @ClassRule
    public static EbtStandIns standIns = new EbtStandIns("EBT-TEST");

    @Test
    public void signTestPassesWithTheKeyOnTheToken() throws Exception {
        File hsm = new File(standIns.getDir(), "softhsm");
        FileUtils.forceMkdir(new File(hsm, "tokens"));
        File conf = new File(hsm, "softhsm2.conf");
        // SoftHSM2 takes its token directory from this file, which run passes through
        // SOFTHSM2_CONF to each process it starts.
        FileUtils.writeStringToFile(conf, "directories.tokendir = " + hsm + "/tokens\n", StandardCharsets.UTF_8);
        File pkcs11Cfg = new File(hsm, "pkcs11.cfg");
        // SunPKCS11 reads the provider name and the module path from this file; the library entry
        // must point at the SoftHSM2 module.
        FileUtils.writeStringToFile(pkcs11Cfg, "name = SmartCard\nlibrary = /usr/lib/softhsm/libsofthsm2.so\n",
                StandardCharsets.UTF_8);

        // --free takes the first free slot; the user PIN 1234 set here is the destination store
        // password that keytool uses next.
        assertEquals(0, run(conf, Arrays.asList("softhsm2-util", "--init-token", "--free", "--label", "ebt",
                "--pin", "1234", "--so-pin", "4321")));
        // A destination keystore of NONE with type PKCS11 makes keytool write into the token that
        // the SunPKCS11 provider reaches through pkcs11.cfg.
        assertEquals(0, run(conf, Arrays.asList(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                "-importkeystore", "-srckeystore", standIns.getDir() + "/target/pki/client-sign.p12",
                "-srcstoretype", "PKCS12", "-srcstorepass", "changeit", "-destkeystore", "NONE",
                "-deststoretype", "PKCS11", "-addprovider", "SunPKCS11", "-providerArg", pkcs11Cfg.getPath(),
                "-deststorepass", "1234")));

        // the key file of the default wiring is out of reach: only the token can sign
        standIns.set("client-sign-keystoreFile", new File(hsm, "none.p12").getPath());
        List<String> console = standIns.java(Console.class.getName(), "st");
        // A -D option only takes effect ahead of the main class name, which is why the profile is
        // inserted near the front of the command.
        console.add(1, "-Dspring.profiles.active=pkcs11");
        assertEquals(0, run(conf, console));
    }

    @Test
    public void anEcKeyOfATokenSignsWithEcdsa() throws Exception {
        // a token's key names its algorithm, "EC", without the typed key interface
        EbtKSPrivateKeyEntry entry = new EbtKSPrivateKeyEntry(null, null, "token");
        entry.setPrivateKey(new PrivateKey() {
            public String getAlgorithm() {
                return "EC";
            }

            public String getFormat() {
                return null;
            }

            public byte[] getEncoded() {
                return null;
            }
        });
        assertEquals(SignatureAlgorithm.ECDSA, entry.getSignatureAlgorithm());
    }

    /**
     * Every step appends its output to one output.txt beside the SoftHSM2 configuration, and a
     * step that runs past three minutes is killed forcibly.
     */
    private static int run(File softhsmConf, List<String> command) throws Exception {
        ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true)
                .redirectOutput(Redirect.appendTo(new File(softhsmConf.getParentFile(), "output.txt")));
        builder.environment().put("SOFTHSM2_CONF", softhsmConf.getPath());
        Process process = builder.start();
        if (!process.waitFor(3, TimeUnit.MINUTES)) {
            process.destroyForcibly();
        }
        return process.exitValue();
    }
}
