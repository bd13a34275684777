package vpop.kkk.kozvetito.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.Test;

public class InputStreamMultiplierTest {

    @Test
    public void mainCopiesTheTwoLimitedPrefixes() throws Exception {
        byte[] input = IOUtils.toByteArray(getClass().getClassLoader().getResourceAsStream("egyablak/input/KENG_semahibas.xml"));
        File out = new File("out.bin");
        File out2 = new File("out2.bin");
        try {
            InputStreamMultiplier.main(new String[0]);
            assertPrefix(input, FileUtils.readFileToByteArray(out), 5000);
            assertPrefix(input, FileUtils.readFileToByteArray(out2), 1000);
        } finally {
            out.delete();
            out2.delete();
        }
    }

    private static void assertPrefix(byte[] input, byte[] copy, int limit) {
        assertTrue("copy length " + copy.length, copy.length > limit && copy.length < input.length);
        assertArrayEquals(Arrays.copyOf(input, copy.length), copy);
    }
}
