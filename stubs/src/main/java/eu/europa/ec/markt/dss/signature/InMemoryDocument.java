/*
 * Stand-in for the old EU DSS signature library (not served by any registry): the members this project calls.
 */
package eu.europa.ec.markt.dss.signature;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;

import eu.europa.ec.markt.dss.signature.melasz.MultiDocument;
import eu.europa.esig.dss.model.DSSDocument;

/** A document held in memory; each openStream starts from the beginning. */
public class InMemoryDocument implements Document {

    private final byte[] bytes;
    private final String name;

    public InMemoryDocument(byte[] bytes, String name) {
        this.bytes = bytes;
        this.name = name;
    }

    public InputStream openStream() {
        return new ByteArrayInputStream(bytes);
    }

    public String getName() {
        return name;
    }

    public MimeType getMimeType() {
        return MimeType.fromFileName(name);
    }

    /**
     * The document as documents of the served DSS, each read once, fully: every named document of a MultiDocument
     * (which keeps its loaded one, if any), else the document itself.
     */
    public static List<DSSDocument> readAll(Document document) throws IOException {
        List<DSSDocument> documents = new ArrayList<DSSDocument>();
        if (document instanceof MultiDocument) {
            MultiDocument multi = (MultiDocument) document;
            String loaded = multi.getName();
            for (String name : multi.listNames()) {
                multi.loadByName(name);
                documents.add(read(multi));
            }
            if (loaded != null) {
                multi.loadByName(loaded);
            }
        } else {
            documents.add(read(document));
        }
        return documents;
    }

    private static DSSDocument read(Document document) throws IOException {
        InputStream in = document.openStream();
        try {
            return new eu.europa.esig.dss.model.InMemoryDocument(IOUtils.toByteArray(in), document.getName());
        } finally {
            in.close();
        }
    }
}
