package vpop.base.config;

import org.springframework.context.support.FileSystemXmlApplicationContext;

/**
 * beanok keresehez adott fajlnevu spring xmlt hasznal a /public_html/WEB-INF/
 * konyvtarbol, es annak beanjait elerhetove teszi.
 */
public class Configurator {
  
  private static FileSystemXmlApplicationContext bf = null;
  
  /**
   * Each call loads a new context from the file and replaces the shared one. getBean always reads
   * the latest.
   */
  public static Object initSpring(String configfile, String beanId) {
    bf = new FileSystemXmlApplicationContext("/public_html/WEB-INF/" + configfile);
    return bf.getBean(beanId);
  }
  
  public static Object getBean(String beanId) {
    // initSpring must have run at least once before this.
    if( bf == null ) {
      throw new RuntimeException("Spring not initialized!");
    }
    return bf.getBean(beanId);
  }

}
