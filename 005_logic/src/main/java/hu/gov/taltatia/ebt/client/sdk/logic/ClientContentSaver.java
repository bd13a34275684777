package hu.gov.taltatia.ebt.client.sdk.logic;

import hu.gov.taltatia.ebt.client.sdk.exception.SdkMessageException;
import hu.gov.taltatia.ebt.client.sdk.model.Attachment;
import hu.gov.taltatia.ebt.client.sdk.model.ZipBackedMultiDocument;
import hu.gov.taltatia.ebt.logic.ContentSaver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.activation.DataSource;
import javax.activation.FileDataSource;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * Writes the entries of a signed ASiC zip into the work directory's extract folder (read back by
 * ZipBackedMultiDocument) and tells which of them is the signature, the content and the
 * attachments.
 */
public class ClientContentSaver implements ContentSaver {

    private static final String SIGNATURE_NAME = "META-INF/signatures.xml";
    private static final String CONTENT_NAME = "content.xml";
    private static final String MIMETYPE_NAME = "mimetype";
    private static final String META_INF_PREFIX = "META-INF/";

    private final File root;
    private final List<String> names = new ArrayList<String>();

    public ClientContentSaver(String workDir) {
        root = new File(workDir, ZipBackedMultiDocument.EXTRACT_FOLDER);
    }

    /**
     * Copies one entry to its file. The stream is the zip's shared stream and stays open. An
     * entry name leading outside the folder, such as "../x", is refused.
     */
    @Override
    public void handleContent(final String nev, final InputStream streamReader) throws IOException {
        File target = resolveInside(nev);
        FileUtils.forceMkdir(target.getParentFile());
        OutputStream out = new FileOutputStream(target);
        try {
            IOUtils.copy(streamReader, out);
        } finally {
            out.close();
        }
        names.add(nev);
    }

    private File resolveInside(String name) throws IOException {
        String base = root.getCanonicalPath() + File.separator;
        File target = new File(root, name);
        if (!target.getCanonicalPath().startsWith(base)) {
            throw new IOException("Invalid zip entry name: " + name);
        }
        return target;
    }

    /** The signature file, META-INF/signatures.xml. */
    public DataSource getSignature() {
        return entry(SIGNATURE_NAME);
    }

    /** The signed business content, content.xml. */
    public DataSource getContent() {
        return entry(CONTENT_NAME);
    }

    /**
     * An entry's file. Reading one the zip did not hold is a fault of the message, not of the
     * client, so it throws a MessageException.
     */
    private DataSource entry(final String name) {
        return new FileDataSource(new File(root, name)) {
            @Override
            public InputStream getInputStream() throws IOException {
                if (!getFile().isFile()) {
                    throw new SdkMessageException("The signed zip holds no " + name, "sdk_clientcontentsaver.missing_entry");
                }
                return super.getInputStream();
            }
        };
    }

    /** Every other extracted entry except mimetype and META-INF, named by its entry name. */
    public List<Attachment> getAttachments() {
        List<Attachment> attachments = new ArrayList<Attachment>();
        for (String name : names) {
            if (CONTENT_NAME.equals(name) || MIMETYPE_NAME.equals(name) || name.startsWith(META_INF_PREFIX)) {
                continue;
            }
            Attachment attachment = new Attachment();
            attachment.setFileName(name);
            attachment.setContentStream(new FileDataSource(new File(root, name)));
            attachments.add(attachment);
        }
        return attachments;
    }
}
