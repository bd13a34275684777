/*
 * Builds and refreshes a Spring GenericApplicationContext from an XML bean definition file,
 * optionally under a parent context. getBean first stores the given properties in
 * PropertiesThreadLocal for the current thread. A placeholder configurer that reads that
 * thread-local, such as ThreadLocalPropertyPlaceholderConfigurer, can then substitute them when
 * refresh runs on the same thread.
 */
package vpop.kkk.kozvetito.utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.core.io.Resource;
import org.springframework.core.io.ResourceLoader;
import org.xml.sax.InputSource;

/**
 * A Spring bean-ek konfiguralasa.
 *
 */
public class SpringBeanLoader {

	private static final Log log=LogFactory.getLog( SpringBeanLoader.class );
	
    private ClassLoader classLoader;

    /**
     * 
     * @param classLoader
     */
	public SpringBeanLoader(ClassLoader classLoader) {
		this.classLoader = classLoader;
	}
	/**
	 * 
	 * @param parentContext
	 * @param resourceLoader
	 * @param xmlPath
	 * @param props
	 * @return GenericApplicationContext a feltoltott bean-ekkel
	 */
	public GenericApplicationContext getBean( ApplicationContext parentContext, ResourceLoader resourceLoader, String xmlPath, Properties props ) {
		// This must come before initialization, because placeholders are resolved during refresh;
		// the properties stay set on this thread afterwards.
		PropertiesThreadLocal.set(props);
		return initApplicationContext(parentContext, resourceLoader, xmlPath, classLoader);
	}

	protected GenericApplicationContext initApplicationContext( ApplicationContext parentContext,
		ResourceLoader resourceLoader, String xmlPath, ClassLoader classLoader) {
		
		try {
			log.debug("Loading bean definition from path: "+xmlPath);
			Resource resource = resourceLoader.getResource(xmlPath);
			log.debug("Resource: "+resource);
			if ( resource == null ) {
				throw new IOException( "Resource is null, unable to load file '"+xmlPath+"'" );
			}
			log.debug("Resource exists: "+resource.exists());
			InputStream springxmlStream = resource.getInputStream();
            log.debug("InputStream: "+springxmlStream);
			if ( springxmlStream == null )
				throw new IOException("Unable to load file '"+xmlPath+"'");
			GenericApplicationContext ctx = null;
			if(parentContext==null)
				ctx = new GenericApplicationContext();
			else
				ctx = new GenericApplicationContext(parentContext);
			XmlBeanDefinitionReader xmlReader = new XmlBeanDefinitionReader(ctx);
			// Validation is turned off, so the definitions are parsed without DTD or schema
			// checks.
			xmlReader.setValidationMode( XmlBeanDefinitionReader.VALIDATION_NONE );
			try {
				xmlReader.loadBeanDefinitions( new InputSource( springxmlStream ));
			} finally {
				springxmlStream.close();
			}
			// The class loader is set before refresh so that bean classes are loaded through it.
			ctx.setClassLoader(classLoader);
			ctx.refresh();
			return ctx;
		}
		catch ( Throwable t ) {
			t.printStackTrace();
			log.error( t );
			throw new RuntimeException( t );
		}
	}
}
