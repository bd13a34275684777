package hu.gov.taltatia.ebt.dss;

import eu.europa.ec.markt.dss.signature.Document;
import eu.europa.ec.markt.dss.signature.MimeType;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * One named document, read into memory from the stream at construction; every openStream starts from the
 * beginning. The stream stays open for the caller to close.
 */
public class SingleDocument implements Document {

    private final byte[] content;
    private final String name;

    public SingleDocument(InputStream content, String name) throws IOException {
        this.content = IOUtils.toByteArray(content);
        this.name = name;
    }

    public InputStream openStream() {
        return new ByteArrayInputStream(content);
    }

    public String getName() {
        return name;
    }

    public MimeType getMimeType() {
        return MimeType.fromFileName(name);
    }
}
