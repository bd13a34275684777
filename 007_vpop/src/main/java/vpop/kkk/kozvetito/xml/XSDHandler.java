/*
 * Builds javax.xml.validation Schema objects from XSD text held in Sema records and validates XML
 * streams against them. getSchema keys a shared cache by the ids and versions of the main, other
 * and include schemas. On a miss it calls loadSchema, which compiles the main and other XSDs
 * together and serves include and import references from an in-memory map through
 * DumbLSResourceResolver. validate runs a Validator whose MyHandler collects problems, and turns
 * any collected result or parse failure into InvalidMessageException. The cache is shared by every
 * caller of one instance, and its check-load-store steps lock on the Hashtable itself.
 */
package vpop.kkk.kozvetito.xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSInput;
import org.w3c.dom.ls.LSResourceResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import vpop.kkk.euc.dto.Sema;

public class XSDHandler {
	private static final Log log = LogFactory.getLog(XSDHandler.class);

	// validation
	static final String JAXP_SCHEMA_LANGUAGE = "http://java.sun.com/xml/jaxp/properties/schemaLanguage";
	static final String W3C_XML_SCHEMA = "http://www.w3.org/2001/XMLSchema";
	static final String JAXP_SCHEMA_SOURCE = "http://java.sun.com/xml/jaxp/properties/schemaSource";
	
	// figyelmeztetés stb esetén le kell-e állítani a validálást?
	private boolean haltOnWarnings = false;

	/**
	 * When false, getSchema compiles a fresh Schema on every call and neither reads nor fills
	 * schemaCache.
	 */
	private boolean xsdCachingEnabled = true;
	// ebbe cache-eljük a betoltott és osszeconcat-olt semakat
	private Hashtable<String, Schema> schemaCache = new Hashtable<String, Schema>();
	
	public void setXsdCachingEnabled( boolean xsdCachingEnabled ) {
		this.xsdCachingEnabled = xsdCachingEnabled;
	}
	
	public boolean isXsdCachingEnabled() {
		return xsdCachingEnabled;
	}

	/**
	 * Answers each include or import request from the schema compiler by looking up its systemId
	 * in includeMap, which maps file names to XSD text, so nothing is fetched from outside. An
	 * unknown systemId aborts compilation with WrongSchemaException naming the main schema.
	 */
	static class DumbLSResourceResolver implements LSResourceResolver {

		private Map includeMap = null;
		private DOMImplementation domImpl = null;
		private Sema foSema = null;

		DumbLSResourceResolver(Map includeMap, Sema foSema)
				throws ParserConfigurationException {
			this.includeMap = includeMap;
			this.foSema = foSema;
			// The DOM implementation is fetched once per resolver, so each resolveResource call
			// only needs the LS feature to create an LSInput.
			this.domImpl = DocumentBuilderFactory.newInstance().newDocumentBuilder().getDOMImplementation();
		}

		public LSInput resolveResource(final String type,
				final String namespaceURI, final String publicId,
				final String systemId, final String baseURI) {
			if (log.isDebugEnabled()) {
				log.debug("publicId: " + publicId + "; systemId: "
						+ systemId + "; baseURI: " + baseURI);
			}
			final DOMImplementationLS domImplLS = (DOMImplementationLS)domImpl.getFeature("LS", "3.0");
			LSInput lsInput = domImplLS.createLSInput();

			// The systemId handed over by the schema factory is compared with the filenev keys by
			// exact string equality.
			String xsd = (String) includeMap.get(systemId);
			if (xsd == null) {
				String err = "No schema found in include map for '" + systemId
						+ "', foSema: " + foSema.getNev();
				log.error(err);
				throw new WrongSchemaException(err);
			}
			// A character stream makes the parser read the XSD text as given, with no byte
			// decoding step.
			lsInput.setCharacterStream(new StringReader(xsd));
			return lsInput;
		}
	}
	
	/**
	 * Takes the same lock as the cache-miss path in getSchema, so a clear cannot interleave with a
	 * load-and-put.
	 */
	public void clearSchemaCache() {
		synchronized ( schemaCache ) {
			schemaCache.clear();
			log.info( "SchemaCache cleared." );
		}
	}
	
	/**
	 * Lists each cached key with the Schema's toString, separated by blank lines. The lock keeps
	 * the key set stable while it is iterated.
	 */
	public String printSchemaCacheContent() {
		synchronized ( schemaCache ) {
			if ( schemaCache.isEmpty() ) {
				return "The semaCache is empty!";
			}
			else {
				StringBuilder sb = new StringBuilder();
				for ( String s : schemaCache.keySet() ) {
					if ( sb.length() > 0 )
						sb.append("\n\n");
					sb.append( s.toString() ).append("=").append( schemaCache.get(s).toString() );
				}
				return sb.toString();
			}
		}
	}

	/**
	 * Double-checked lookup. The unlocked get serves hits cheaply, because Hashtable methods are
	 * synchronized on their own. The second get under the lock stops two threads that missed
	 * together from both compiling the same set. Compilation runs while the lock is held, so
	 * misses for different keys also wait for each other.
	 */
	public Schema getSchema(Sema foSema, List<Sema> egyebSemak, List<Sema> includeSemak)
		throws ParserConfigurationException {

		if ( xsdCachingEnabled ) {
			// Two calls whose Sema lists carry the same ids and versions share one cached Schema
			// even if their XSD text differs.
			String semaHash = getSemaHash(foSema, egyebSemak, includeSemak);
			Schema s = schemaCache.get(semaHash);
			if ( s != null ) {
				if ( log.isDebugEnabled() )
					log.debug("Returning schema from cache for " + foSema.getNev() + ", hash: " + semaHash);
				return s;
			}
			else {
				// kritikus resz
				synchronized ( schemaCache ) {
					// leellenorizzuk meg egyszer
					s = schemaCache.get(semaHash);
					if ( s != null ) {
						if ( log.isDebugEnabled() )
							log.debug("Returning schema from cache for " + foSema.getNev() + ", hash: " + semaHash);
						return s;
					}
	
					// If loadSchema throws, nothing is stored, so the next call tries the
					// compilation again.
					Schema schema = loadSchema( foSema, egyebSemak, includeSemak );
					schemaCache.put( semaHash, schema );
					if ( log.isDebugEnabled() )
						log.debug("Schema cached for " + foSema.getNev() + ", hash: " + semaHash);
					return schema;
				}
			}
		}
		else {
			return loadSchema( foSema, egyebSemak, includeSemak );
		}
	}
	/**
	 * Compiles foSema first and then egyebSemak in list order into one Schema. The includeSemak
	 * are not sources themselves and are reachable only through the resolver. A SAXException from
	 * compilation, such as a malformed XSD, is rethrown as WrongSchemaException.
	 */
	protected Schema loadSchema( Sema foSema, List<Sema> egyebSemak, List<Sema> includeSemak)
	throws ParserConfigurationException {
		try {
			// One slot for the main schema plus one for each other schema. For example, two other
			// schemas give an array of length 3 with the main XSD at index 0.
			StreamSource[] sources = new StreamSource[egyebSemak.size() + 1];
	
			sources[0] = new StreamSource(new StringReader(foSema.getXsd()));
	
			for (int i = 0; i < egyebSemak.size(); i++) {
				sources[i + 1] = new StreamSource(new StringReader(egyebSemak.get(i).getXsd()));
			}
	
			// If two include Semas share a filenev, the later one overwrites the earlier one here.
			HashMap includeMap = new HashMap();
			for (Sema includeSema : includeSemak) {
				includeMap.put(includeSema.getFilenev(), includeSema.getXsd());
			}
	
			SchemaFactory factory = SchemaFactory.newInstance(W3C_XML_SCHEMA);
			// A new resolver is made for each compilation, bound to this call's include map.
			factory.setResourceResolver(new DumbLSResourceResolver(includeMap, foSema));
			if (log.isDebugEnabled()) {
				log.debug("sources.length: " + sources.length);
			}
			return factory.newSchema(sources);
		} catch (SAXException saxEx) {
			throw new WrongSchemaException(saxEx);
		}
	}

	/**
	 * MyHandler gathers validation problems instead of stopping at the first. A non-null
	 * getResult, a SAXException or an IOException becomes InvalidMessageException. The method
	 * returns normally only when the document passes, and it reads inp but does not close it here.
	 */
	public void validate(Schema schemaDoc, InputStream inp) {
		Validator validator = null;
		String res = null;
		try {
			MyHandler tracer = new MyHandler();
			tracer.setHaltOnWarnings( isHaltOnWarnings() );

			validator = schemaDoc.newValidator();
			// The empty value forbids fetching external DTDs during validation.
			validator.setProperty( XMLConstants.ACCESS_EXTERNAL_DTD, "" );
			validator.setErrorHandler( tracer );
			
			InputSource inpSource = new InputSource( inp );
			SAXSource source = new SAXSource( inpSource );
			
			validator.validate( source );
			
			// a tracer objektum gyujti a hibakat, figyelmezetteteseket valamint
			// a hibas elemet es xml-path-ot
			// ezek lekerdezese a getResult metodussal
			res = tracer.getResult();

			if (res != null) {
				if ( log.isDebugEnabled() ) {
					log.debug("Errors detected during validation: " + res);
				}
				throw new InvalidMessageException(res);
			}
			if ( log.isDebugEnabled() )
				log.debug("No errors detected during validation, validator: " + validator.getClass().getName() );
		} catch (org.xml.sax.SAXException e) {
			log.error("Parse problem.", e);
			// Joins any result text already gathered with the exception message, so neither is
			// lost.
			res = res == null ? e.getMessage() : res + "\n" + e.getMessage();
			throw new InvalidMessageException(res, e);
		} catch (java.io.IOException e) {
			log.error("IO problem.", e);
			throw new InvalidMessageException(e);
		}
	}

	public void setHaltOnWarnings(boolean haltOnWarnings) {
		this.haltOnWarnings = haltOnWarnings;
	}

	public boolean isHaltOnWarnings() {
		return haltOnWarnings;
	}
	
	/**
	 * Cache-ben hasznalt hash.
	 * 
	 * @param foSema
	 * @param egyebSemak
	 * @param includeSemak
	 * @return
	 */
	protected String getSemaHash(Sema foSema, List<Sema> egyebSemak, List<Sema> includeSemak) {
		// Key format is the main schema's id.version, then '#id.version' for each other schema and
		// '##id.version' for each include, in list order. For example, main 10 v2, envelope 3 v1
		// and include 7 v4 give '10.2#3.1##7.4'. List order counts, so the same Semas in another
		// order make a separate cache entry.
		StringBuilder sb = new StringBuilder();
		
		sb.append( foSema.getAzon() ).append(".").append( foSema.getVerzio() );
		for ( Sema s : egyebSemak )
			sb.append("#").append( s.getAzon() ).append(".").append( s.getVerzio() );
		// include semak hash-ben
		for (Sema s : includeSemak )
			sb.append("##").append( s.getAzon() ).append(".").append( s.getVerzio() );
		
		return sb.toString();
	}
	
}
