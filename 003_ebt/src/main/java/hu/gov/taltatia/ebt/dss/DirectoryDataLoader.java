/*
 * Serves CRL and OCSP requests from local files instead of the network. The URL's host and path
 * are appended to a base directory, and the resulting file is opened. Both get and post resolve
 * the same way, and post ignores the request body.
 */
package hu.gov.taltatia.ebt.dss;

import eu.europa.ec.markt.dss.CannotFetchDataException;
import eu.europa.ec.markt.dss.validation.https.HTTPDataLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * load CRL/OCSP data from directory.
 * the directory tree has to look like this:
 * 
 *    (base_directory)/(host-name1)/(url_filename1)
 *    (base_directory)/(host-name1)/(url_filename2)
 *    etc... 
 * 
 */
public class DirectoryDataLoader implements HTTPDataLoader {
	
    private static final Log log = LogFactory.getLog(DirectoryDataLoader.class);

    private String directory;

    public DirectoryDataLoader(String directory) {
	// Ensures one slash separates the base from the host. For example, base /data/crl with host h
	// and path /x.crl gives /data/crl/h/x.crl.
	this.directory = directory.endsWith("/") ? directory : directory +"/";
    }

    public InputStream get(String URL) throws CannotFetchDataException {
	return load(URL);
    }
    
    public InputStream post(String URL, InputStream content) throws CannotFetchDataException {
	return load(URL);
    }    

    private InputStream load(String url) {
	
	log.debug("Loading url: " + url);
	
	try {
            URL u = new URL(url);
            String host = u.getHost();
            String filepath = u.getPath();
            String file = directory + host +  filepath;
            log.debug("opening file: " + file);
            
            // Both paths are made canonical, so '..' segments and links are resolved before the
            // containment check.
            File base = new File(directory).getCanonicalFile();
            File target = new File(file).getCanonicalFile();
            if (!isInside(base, target)) {
                throw new IOException("File is outside of the directory: " + file);
            }
            
	    return new FileInputStream(target);
	} catch (IOException e) {
	    // Malformed URLs, files outside the base and missing files all end here and are rethrown
	    // as CannotFetchDataException.
	    log.error("Error while loading url: ", e);
	    throw new CannotFetchDataException(e, directory);
        }
    }

    private static boolean isInside(File base, File target) {
	String basePath = base.getPath();
	// The separator is added because canonical paths drop it. Without it, /data/crl2/x would match
	// the base /data/crl.
	if (!basePath.endsWith(File.separator)) {
	    basePath = basePath + File.separator;
	}
	return target.getPath().startsWith(basePath);
    }
}
