/*
 * Supplies a PKCS#11 security provider, either by configuring SunPKCS11 with a native library path
 * or by looking up an already registered provider by name. The first getProvider call checks that
 * exactly one of the two settings is non-blank, then obtains and caches the provider; later calls
 * return the cached one without checking again. close unregisters the provider only when it was
 * built from a path, then clears the cache so the next getProvider starts over. Both methods are
 * synchronized on the instance.
 */
package hu.gov.taltatia.ebt.common.signature.token;

import eu.europa.ec.markt.dss.ConfigurationException;

import java.security.Provider;
import java.security.ProviderException;
import java.security.Security;

public class Pkcs11Provider {

    private Provider _pkcs11Provider;
    private String pkcs11Path;
    private String pkcs11ProviderName;
    
    /**
     * Only either pkcs11Path or pkcs11ProviderName can have any value!
     * 
     * @param pkcs11Path
     * @param pkcs11ProviderName
     */
    public Pkcs11Provider(String pkcs11Path, String pkcs11ProviderName) {
        this.pkcs11Path = pkcs11Path;
        this.pkcs11ProviderName = pkcs11ProviderName;
    }

    /**
     * @return the pkcs11Provider
     */
    public synchronized Provider getProvider() {
        String msg = "Only either pkcs11Path or pkcs11ProviderName should be given!";
        try {
            // The either/or check runs only while nothing is cached. Both set or both blank throws
            // IllegalArgumentException, which is not wrapped by the catch below.
            if (_pkcs11Provider == null) {
                // BEGIN CHECK
                if((isEmpty(pkcs11Path))){
                    if(isEmpty(pkcs11ProviderName)){
                        throw new IllegalArgumentException(msg);                                
                    }
                } else {
                    if(!isEmpty(pkcs11ProviderName)){
                        throw new IllegalArgumentException(msg);                        
                    }
                }
                // END CHECK

                if (!isEmpty(pkcs11Path)) { 
                    String aPKCS11LibraryFileName = getPkcs11Path();                    
                    String pkcs11ConfigSettings = "name = SmartCard\nlibrary = "+aPKCS11LibraryFileName;                    
                    // JDK 9+: the SunPKCS11 template is configured, "--" marks the text as the
                    // configuration itself rather than a file name.
                    _pkcs11Provider = Security.getProvider("SunPKCS11").configure("--" + pkcs11ConfigSettings);
                    // Registers the configured provider JVM-wide so it can be found by name, and
                    // so close can remove it again.
                    Security.addProvider(_pkcs11Provider);
                } else {
                    _pkcs11Provider = Security.getProvider(pkcs11ProviderName);
                    if (_pkcs11Provider == null) {
                        throw new RuntimeException("Provider '" + pkcs11ProviderName + "' not registered"); 
                    }
                }
            }
            return _pkcs11Provider;
        } catch (ProviderException ex) {
            // Only ProviderException, for example a library file that cannot be loaded, becomes a
            // ConfigurationException. The "not registered" RuntimeException passes through
            // unchanged.
            throw new ConfigurationException(ConfigurationException.MSG.NOT_PKCS11_LIB);
        }
    }

    /**
     * @return the pkcs11Path
     */
    private String getPkcs11Path() {
        return pkcs11Path;
    }

    public synchronized void close() {
        // A provider found by name is left registered, because it was not added here.
        if (_pkcs11Provider != null && !isEmpty(pkcs11Path)) {
            try {
                Security.removeProvider(_pkcs11Provider.getName());
            } catch(Exception ex) {
                ex.printStackTrace();
            }
        }
        _pkcs11Provider = null;
    }

    private boolean isEmpty(String str) {
        // Whitespace-only text counts as empty, so a path of "  " is treated as not given.
        return str == null || str.trim().length() == 0;
    }
}
