/*
 * Walks a zip stream entry by entry and gives each file entry's name and bytes to a ContentSaver.
 * Directory entries are only logged, and the input stream is left open for the caller to close.
 */
package hu.gov.taltatia.ebt.logic;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Logic to extract documents in zip.
 */
public class ZipExtractLogicImpl implements ZipExtractLogic {
    private static final Log log = LogFactory.getLog(ZipExtractLogicImpl.class);

    /** {@inheritDoc} */
    @Override
    public void extractZip(final InputStream input, final ContentSaver contentSaver) throws IOException {
        ZipEntry entry = null;

        final ZipInputStream zipStream = new ZipInputStream(input);
        while ((entry = zipStream.getNextEntry()) != null) {
            log.info("NextEntry: " + entry.getName() + ", isDir: " + entry.isDirectory());
            if (!entry.isDirectory()) {
                // The saver gets the ZipInputStream itself, which yields only the current entry's
                // bytes. The saver must not close it, because that would close the whole archive.
                contentSaver.handleContent(entry.getName(), zipStream);
                // Skips any bytes the saver did not read, so the next getNextEntry starts at a
                // clean entry boundary.
                zipStream.closeEntry();
            }
        }
    }
}
