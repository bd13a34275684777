/*
 * Stand-in for the old EU DSS signature library (not served by any registry): the members this project calls.
 */
package eu.europa.ec.markt.dss.validation.https;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.commons.io.IOUtils;

import eu.europa.esig.dss.spi.client.http.DataLoader;
import eu.europa.esig.dss.spi.exception.DSSExternalResourceException;

/** Lets the served DSS fetch CRLs and OCSP answers through an HTTPDataLoader. */
public class DataLoaderAdapter implements DataLoader {

    private final transient HTTPDataLoader loader;

    public DataLoaderAdapter(HTTPDataLoader loader) {
        this.loader = loader;
    }

    public byte[] get(String url) {
        try {
            return read(loader.get(url));
        } catch (RuntimeException e) {
            throw new DSSExternalResourceException("Cannot get " + url + ": " + e.getMessage(), e);
        }
    }

    public DataAndUrl get(List<String> urls) {
        DSSExternalResourceException last = new DSSExternalResourceException("No URL to get");
        for (String url : urls) {
            try {
                return new DataAndUrl(url, get(url));
            } catch (DSSExternalResourceException e) {
                last = e;
            }
        }
        throw last;
    }

    public byte[] post(String url, byte[] content) {
        try {
            return read(loader.post(url, new ByteArrayInputStream(content)));
        } catch (RuntimeException e) {
            throw new DSSExternalResourceException("Cannot post to " + url + ": " + e.getMessage(), e);
        }
    }

    /** The HTTPDataLoader's own settings decide the content type. */
    public void setContentType(String contentType) {
    }

    private static byte[] read(InputStream in) {
        try {
            return IOUtils.toByteArray(in);
        } catch (IOException e) {
            throw new DSSExternalResourceException(e);
        } finally {
            IOUtils.closeQuietly(in);
        }
    }
}
