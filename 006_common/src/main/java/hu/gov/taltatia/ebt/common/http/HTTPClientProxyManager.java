/*
 * Applies the first proxy that a ProxySelector chooses for a URI to a commons-httpclient
 * HostConfiguration. When that proxy is an EbtProxy with a username, it also registers proxy
 * credentials on the HttpState. Callers build the host configuration for one request and call
 * setProxy before executing it. With no selector set, nothing changes.
 */
package hu.gov.taltatia.ebt.common.http;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.util.List;
import java.util.logging.Logger;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.NTCredentials;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;

public class HTTPClientProxyManager {

    private static final Logger LOG = Logger.getLogger(HTTPClientProxyManager.class.getName());

    private ProxySelector proxySelector;

    public HTTPClientProxyManager() {

    }

    /**
     * Leaves hostConfig and httpState untouched when there is no selector, when the selector
     * returns an empty list, or when its first entry is NO_PROXY; only the first entry is ever
     * used.
     */
    public void setProxy(URI uri, HostConfiguration hostConfig, HttpState httpState) {
        if (getProxySelector() != null) {
            List<Proxy> proxies = getProxySelector().select(uri);

            if (proxies != null && proxies.size() > 0) {
                Proxy proxy = proxies.get(0);

                if (!proxy.equals(Proxy.NO_PROXY)) {
                    if (proxy.address() instanceof InetSocketAddress) {
                        InetSocketAddress address = (InetSocketAddress) proxy.address();

                        LOG.fine("Proxy host: " + address.getHostName());
                        LOG.fine("Proxy port: " + address.getPort());
                        
                        // getHostName on an unresolved address, as EbtProxySelector builds it,
                        // returns the configured name without a lookup.
                        hostConfig.setProxy(address.getHostName(), address.getPort());
                        
                        if (proxy instanceof EbtProxy) {
                            EbtProxy ebtProxy = (EbtProxy) proxy;
                            ProxyConfiguration proxyConfig = ebtProxy.getProxyConfiguration();
                            
                            // A null or blank username means no credentials are set, and the proxy
                            // is used without authentication.
                            if ((proxyConfig.getProxyUsername() != null) && (proxyConfig.getProxyUsername().trim().length() > 0)) {
                                Credentials credentials = null;

                                // A non-blank domain selects NTLM credentials, which also take the
                                // originating host name from getHostName; otherwise a plain
                                // username and password are used.
                                if ((proxyConfig.getDomain() != null) && (proxyConfig.getDomain().trim().length() > 0 )) {
                                    credentials = new NTCredentials(proxyConfig.getProxyUsername(), proxyConfig.getProxyPassword(), proxyConfig.getHostName(), proxyConfig.getDomain());                                       
                                } else {
                                    credentials = new UsernamePasswordCredentials(proxyConfig.getProxyUsername(), proxyConfig.getProxyPassword());
                                }
                                
                                // The scope is the proxy's host and port, so these credentials are
                                // offered only when that proxy asks for authentication.
                                httpState.setProxyCredentials(new AuthScope(address.getHostName(), address.getPort()), credentials);
                            } 
                        }
                    } else {
                        LOG.warning("Proxy.address should be instanceof InetSocketAddress!");
                    }
                }
            }
        } else {
            LOG.fine("Proxy server not configured");
        }
    }

    public void setProxySelector(ProxySelector proxySelector) {
        this.proxySelector = proxySelector;
    }

    public ProxySelector getProxySelector() {
        return proxySelector;
    }

}
