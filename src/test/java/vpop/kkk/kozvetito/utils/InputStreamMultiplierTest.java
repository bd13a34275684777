/*
 * Tests InputStreamMultiplier, which feeds one input stream to several streams from
 * createNewStream. Each stream is read by an InputStreamCopier built before startProcessors is
 * called; waitForFinish then waits for the copies. Every test checks only that each copy is an
 * exact prefix of the input: main's two files, a copy across a read that fails once, and a copy
 * that is cut short when a sibling copier fails.
 */
package vpop.kkk.kozvetito.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.Test;

public class InputStreamMultiplierTest {

    @Test
    public void mainCopiesTheTwoLimitedPrefixes() throws Exception {
        byte[] input = IOUtils.toByteArray(getClass().getClassLoader().getResourceAsStream("egyablak/input/KENG_semahibas.xml"));
        // main writes these files in the working directory; finally deletes them even when an
        // assert fails.
        File out = new File("out.bin");
        File out2 = new File("out2.bin");
        try {
            InputStreamMultiplier.main(new String[0]);
            // A copy must be longer than its limit but shorter than the input. For example, with
            // limit 1000 a 1200-byte copy passes only if it equals the first 1200 input bytes.
            assertPrefix(input, FileUtils.readFileToByteArray(out), 5000);
            assertPrefix(input, FileUtils.readFileToByteArray(out2), 1000);
        } finally {
            out.delete();
            out2.delete();
        }
    }

    @Test
    public void aFailedRefillIsNotCopiedAsTheOldChunkAgain() throws Exception {
        // Each byte holds its index modulo 256, so a chunk written twice shows up as bytes out of
        // sequence.
        final byte[] input = new byte[900];
        for (int i = 0; i < input.length; i++) {
            input[i] = (byte) i;
        }
        final ByteArrayInputStream data = new ByteArrayInputStream(input);
        InputStream failingOnce = new InputStream() {
            private boolean failed;

            public int read() {
                return data.read();
            }

            public int read(byte[] b, int off, int len) throws IOException {
                // The first bulk read passes because nothing has been consumed yet. The next bulk
                // read throws once, and failed keeps every later read working.
                if (data.available() < input.length && !failed) {
                    failed = true;
                    throw new IOException("read failed");
                }
                return data.read(b, off, len);
            }
        };
        InputStreamMultiplier multiplier = new InputStreamMultiplier(failingOnce);
        ByteArrayOutputStream copy = new ByteArrayOutputStream();
        // The copier is only constructed here; the test relies on startProcessors to run it.
        new InputStreamCopier(multiplier.createNewStream(), copy, 128, 0);
        multiplier.startProcessors(InputStreamMultiplier.ActionOnFailure.FINISH_OTHERS_ON_FAILURE);
        multiplier.waitForFinish();
        // The copy's length is not checked; whatever it reached must equal the same-length prefix
        // of the input.
        assertArrayEquals(Arrays.copyOf(input, copy.size()), copy.toByteArray());
    }

    @Test
    public void aFailedCopyStopsTheOthers() throws Exception {
        byte[] input = IOUtils.toByteArray(getClass().getClassLoader().getResourceAsStream("egyablak/input/KENG_semahibas.xml"));
        InputStreamMultiplier multiplier = new InputStreamMultiplier(new ByteArrayInputStream(input));
        // Only write(int) is overridden, and OutputStream's bulk write calls it, so every write
        // fails.
        OutputStream full = new OutputStream() {
            public void write(int b) throws IOException {
                throw new IOException("no space left");
            }
        };
        new InputStreamCopier(multiplier.createNewStream(), full, 128, 0);
        ByteArrayOutputStream copy = new ByteArrayOutputStream();
        new InputStreamCopier(multiplier.createNewStream(), copy, 128, 0);
        multiplier.startProcessors(InputStreamMultiplier.ActionOnFailure.STOP_OTHERS_ONFAILURE);
        multiplier.waitForFinish();
        // With STOP_OTHERS_ONFAILURE, the healthy copy is expected to stop before holding the
        // whole input.
        assertTrue("copy length " + copy.size(), copy.size() < input.length);
    }

    private static void assertPrefix(byte[] input, byte[] copy, int limit) {
        // The copy's length must lie strictly between the limit and the input length.
        assertTrue("copy length " + copy.length, copy.length > limit && copy.length < input.length);
        assertArrayEquals(Arrays.copyOf(input, copy.length), copy);
    }
}
