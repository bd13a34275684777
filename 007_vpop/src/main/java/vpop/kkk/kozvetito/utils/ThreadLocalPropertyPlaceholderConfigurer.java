package vpop.kkk.kozvetito.utils;

import java.io.IOException;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.config.PropertyPlaceholderConfigurer;

/**
 * PropertyPlaceholderConfigurer allowing properties to be inserted into Spring properties
 * in Spring's XML ApplicationContext definition. This version will read properties from
 * a thread-local and use them during XML parsing.
 */
public class ThreadLocalPropertyPlaceholderConfigurer extends PropertyPlaceholderConfigurer {

	private static final Log log=LogFactory.getLog( ThreadLocalPropertyPlaceholderConfigurer.class );
	
	public ThreadLocalPropertyPlaceholderConfigurer() {
	}

	@Override
  	protected void loadProperties(Properties props) throws IOException {
		// Set by SpringBeanLoader.getBean on the thread that refreshes the context. If it is null,
		// putAll throws NullPointerException.
		props.putAll( PropertiesThreadLocal.get() );
		// Loads the configured locations into the same object afterwards, so their keys overwrite
		// equal thread-local keys.
		super.loadProperties(props);
	}
}
