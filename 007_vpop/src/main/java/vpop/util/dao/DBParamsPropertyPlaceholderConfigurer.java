/*
 * Spring placeholder configurer that merges parameters read from a database with property files.
 * loadProperties puts the rows returned by sqlSelect from dbParamsDataSource into the target
 * first, then lets the superclass load its locations into the same object. setLocations puts files
 * named by system properties listed in systemConfigs ahead of the given locations. setLocation is
 * routed through setLocations, so a single location gets the same handling.
 */
package vpop.util.dao;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.config.PropertyPlaceholderConfigurer;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;

public class DBParamsPropertyPlaceholderConfigurer extends PropertyPlaceholderConfigurer {

	private static final Log log = LogFactory.getLog(DBParamsPropertyPlaceholderConfigurer.class);
	private String dbParamsDataSource;
    private String sqlSelect;
    private Set protectedProperties;
    private List systemConfigs;
    
    @Override
    protected void loadProperties(Properties props) throws IOException {
    	// Any failure while reading the database, including lookup or SQL errors, is only logged,
    	// and loading continues with the file locations alone.
    	try {
    		DBParamsLoader loader = new DBParamsLoader(getProtectedProperties());
    		Properties dbParams = loader.readParams(dbParamsDataSource, getSqlSelect());
    		props.putAll(dbParams);
    	} catch (Exception ex) {
    		log.error("Unable to load properties from database", ex);
    	}
    	// The superclass fills the same object afterwards, so a file entry with a key also
    	// returned by the database replaces the database value.
    	super.loadProperties(props);
    }
	
    
    @Override
    public void setLocation(Resource location) {
    	// Wrapping the single location in a one-element array sends it through the systemConfigs
    	// handling below.
    	Resource[] loc = new Resource[1];
    	loc[0] = location;
    	setLocations(loc);
    }
    
    @Override
    public void setLocations(Resource[] locations) {
        log.debug("setLocations called!!!!!!!!!!!!!");
    	for (Object key : System.getProperties().keySet()) {
    		if (log.isDebugEnabled()) {
    			log.debug(">>>"+key+">>>>"+System.getProperty(key.toString()));
    		}
    	}        
       	// Ha be van allitva, a systemConfigs elemek
		// beincludeolasa
    	if (getSystemConfigs() != null) {
	       	ArrayList<Resource> loc = new ArrayList<Resource>();
	       	int i = 0;
	       	for (i = 0; i < getSystemConfigs().size(); i++) {
	       		String prop = getSystemConfigs().get(i).toString();
	       		// Each list element is the name of a system property whose value is a file path.
	       		// For example, one such name with its property set, plus two given locations,
	       		// yields three resources with that file first.
	       		String file = System.getProperty(prop);
	       		if (file != null) {
	       			loc.add(new FileSystemResource(file));
	       			log.debug("Adding FileSystemResource: "+file+" for property: "+prop);
	       		} else {
	       			log.debug("No system property found for "+prop);
	       		}
	       	}
	       	// Given locations are appended after the system-property files, so they are loaded
	       	// later.
	       	loc.addAll(Arrays.asList(locations));
	       	super.setLocations(loc.toArray(new Resource[0]));
    	} else {
    		super.setLocations(locations);
    	}
    }

    // Getters and setters

    public void setDbParamsDataSource(String dbParamsDataSource) {
		this.dbParamsDataSource = dbParamsDataSource;
	}

	public String getDbParamsDataSource() {
		return dbParamsDataSource;
	}


	public void setSqlSelect(String sqlSelect) {
		this.sqlSelect = sqlSelect;
	}


	public String getSqlSelect() {
		return sqlSelect;
	}


	public void setProtectedProperties(Set protectedProperties) {
		this.protectedProperties = protectedProperties;
	}


	public Set getProtectedProperties() {
		return protectedProperties;
	}


	public void setSystemConfigs(List systemConfigs) {
        log.debug("setSystemConfig called!!!!!!!!!!!!!");
		this.systemConfigs = systemConfigs;
	}


	public List getSystemConfigs() {
		return systemConfigs;
	}
	
}
