package hu.gov.taltatia.ebt.logic;

import java.io.IOException;
import java.io.InputStream;

/**
 * Logic to extract documents in zip.
 */
public interface ZipExtractLogic {
    /**
     * Loop through documents in zip and pass each to the content saver.
     *
     * @param input
     * @param contentSaver
     * @throws IOException
     */
    void extractZip(final InputStream input, final ContentSaver contentSaver) throws IOException;
}
