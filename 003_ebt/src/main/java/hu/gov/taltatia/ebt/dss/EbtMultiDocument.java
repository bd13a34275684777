/*
 * Holds several named input streams and treats one of them, chosen by name, as the current
 * document for the MultiDocument calls. loadByName switches the choice, and openStream, getName
 * and getMimeType all follow it.
 */
package hu.gov.taltatia.ebt.dss;

import eu.europa.ec.markt.dss.signature.MimeType;
import eu.europa.ec.markt.dss.signature.melasz.MultiDocument;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EbtMultiDocument implements MultiDocument {

    private HashMap<String, InputStream> files = new HashMap<String, InputStream>();
    private String loadedName;
    
    public EbtMultiDocument(String loadedName, InputStream loadedContent) {
	files.put(loadedName, loadedContent);
	this.loadedName = loadedName;
    }

    public void addFile(String name, InputStream content) {
	// Adding a name that already exists replaces its stream.
	files.put(name, content);
    }
    
    /* (non-Javadoc)
     * @see eu.europa.ec.markt.dss.signature.Document#openStream()
     */
    public InputStream openStream() throws IOException {
	// Returns the stored stream object itself, so a second call gets the same stream, which may
	// already be consumed.
	return files.get(loadedName);
    }
	
    /* (non-Javadoc)
     * @see eu.europa.ec.markt.dss.signature.Document#getName()
     */
    public String getName() {
	return loadedName;
    }
	
    /* (non-Javadoc)
     * @see eu.europa.ec.markt.dss.signature.Document#getMimeType()
     */
    public MimeType getMimeType() {
	return MimeType.fromFileName(loadedName);
    }

    public List<String> listNames() {
	// The order comes from the HashMap, not from insertion order.
	return new ArrayList<String>(files.keySet());
    }

    public void loadByName(String name) {
	// An unknown name throws and leaves the current document unchanged.
	if (!files.containsKey(name)) {
	    throw new IllegalArgumentException("No such document: " + name);
	}
	loadedName = name;
    }
    

}
