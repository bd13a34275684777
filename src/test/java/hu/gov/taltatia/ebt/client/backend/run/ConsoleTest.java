/*
 * Starts Console as a separate java process, using this JVM's java binary and class path, once
 * with no arguments and once with an unknown word. Each time it expects exit code 10 and the usage
 * text on standard error. Both outputs go to files in the class-wide temporary folder, which is
 * also the process's working folder.
 */
package hu.gov.taltatia.ebt.client.backend.run;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Console as a user starts it, in its own JVM, in a working folder of its own. */
public class ConsoleTest {

    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void withoutOneKnownCommandWordItPrintsTheUsageAndExits10() throws Exception {
        assertUsageAndExit10();
        assertUsageAndExit10("nosuch");
    }

    private static void assertUsageAndExit10(String... args) throws Exception {
        List<String> command = new ArrayList<String>(Arrays.asList(
                new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), Console.class.getName()));
        command.addAll(Arrays.asList(args));
        File err = new File(folder.getRoot(), "stderr.txt");
        Process process = new ProcessBuilder(command).directory(folder.getRoot())
                .redirectOutput(new File(folder.getRoot(), "stdout.txt")).redirectError(err).start();
        // A process still running after two minutes is killed forcibly, so the test does not wait
        // forever here.
        if (!process.waitFor(2, TimeUnit.MINUTES)) {
            process.destroyForcibly();
        }
        // The argument list in the message tells which of the two runs gave the wrong code.
        assertEquals(Arrays.toString(args), 10, process.exitValue());
        assertTrue(FileUtils.readFileToString(err, StandardCharsets.UTF_8).contains("Hasznalat:"));
    }
}
