package hu.gov.taltatia.ebt.client.sdk.model;

import eu.europa.ec.markt.dss.signature.MimeType;
import eu.europa.ec.markt.dss.signature.melasz.MultiDocument;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.IOUtils;

/**
 * The signed documents of an ASiC zip that ClientContentSaver extracted under a work directory:
 * every extracted file except "mimetype" and those under "META-INF/", named by their zip entry
 * names. The Document methods serve the loaded document, at first "content.xml"; each openStream
 * gives a new stream from the file's start, and close() closes them all.
 */
public class ZipBackedMultiDocument implements MultiDocument {

    /** Folder, under the work directory, that holds the extracted zip entries. */
    public static final String EXTRACT_FOLDER = "zip";

    private static final String CONTENT_NAME = "content.xml";
    private static final String MIMETYPE_NAME = "mimetype";
    private static final String META_INF = "META-INF";

    private final File root;
    private final List<String> names = new ArrayList<String>();
    private final List<InputStream> openedStreams = new ArrayList<InputStream>();
    private String loadedName;

    public ZipBackedMultiDocument(String workDir) {
        root = new File(workDir, EXTRACT_FOLDER);
        collect(root, "");
        Collections.sort(names);
        if (names.contains(CONTENT_NAME)) {
            loadedName = CONTENT_NAME;
        } else if (!names.isEmpty()) {
            loadedName = names.get(0);
        }
    }

    private void collect(File dir, String prefix) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = prefix + file.getName();
            if (file.isDirectory()) {
                if (!META_INF.equals(name)) {
                    collect(file, name + "/");
                }
            } else if (!MIMETYPE_NAME.equals(name)) {
                names.add(name);
            }
        }
    }

    @Override
    public InputStream openStream() throws IOException {
        if (loadedName == null) {
            throw new IOException("No signed document in " + root);
        }
        InputStream in = new FileInputStream(new File(root, loadedName));
        openedStreams.add(in);
        return in;
    }

    @Override
    public String getName() {
        return loadedName;
    }

    @Override
    public MimeType getMimeType() {
        return MimeType.fromFileName(loadedName);
    }

    @Override
    public List<String> listNames() {
        return new ArrayList<String>(names);
    }

    /**
     * An unknown name throws and leaves the loaded document unchanged.
     */
    @Override
    public void loadByName(String name) {
        if (!names.contains(name)) {
            throw new IllegalArgumentException("No such document: " + name);
        }
        loadedName = name;
    }

    public void close() {
        for (InputStream in : openedStreams) {
            IOUtils.closeQuietly(in);
        }
        openedStreams.clear();
    }
}
