/*
 * Holds one Properties object per thread; get returns what the calling thread last passed to set,
 * or null.
 */
package vpop.kkk.kozvetito.utils;

import java.util.Properties;

public class PropertiesThreadLocal {

	private static ThreadLocal<Properties> propsHolder = new ThreadLocal<Properties>() {

	};

	public static Properties get() {
		return propsHolder.get();
	}

	/**
	 * 
	 * @param props
	 */
	public static void set(Properties props) {
		propsHolder.set(props);
	}
}
