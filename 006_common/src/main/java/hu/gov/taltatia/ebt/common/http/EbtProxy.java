/*
 * Carries a ProxyConfiguration alongside a standard java.net.Proxy, so code that receives the
 * proxy from a selector can read its credentials and settings.
 */
package hu.gov.taltatia.ebt.common.http;

import java.net.Proxy;
import java.net.SocketAddress;

public class EbtProxy extends Proxy {
        
    private ProxyConfiguration proxyConfiguration;
    

    public EbtProxy(Type type, SocketAddress sa, ProxyConfiguration proxyConfiguration) {
        super(type, sa);
        
        this.proxyConfiguration = proxyConfiguration;
    }
 
    public ProxyConfiguration getProxyConfiguration() {
        return proxyConfiguration;
    }       
    
}
