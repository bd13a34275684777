/*
 * Chooses a proxy for each URI from a map of ProxyConfiguration entries keyed by URI scheme, and
 * uses the entry under "other" when the scheme has none. The chosen configuration then decides
 * from the URI's host whether to use a proxy. If it does, select returns an HTTP EbtProxy that
 * holds that configuration; otherwise it returns NO_PROXY. setProxies must be called before
 * select.
 */
package hu.gov.taltatia.ebt.common.http;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

public class EbtProxySelector extends ProxySelector {

    private static final Logger LOG = Logger.getLogger(EbtProxySelector.class.getName());

    public static final String OTHER_SCHEMES = "other";

    /**
     * Keyed by the scheme exactly as URI.getScheme returns it, e.g. "https", plus the
     * OTHER_SCHEMES key as the fallback.
     */
    Map<String, ProxyConfiguration> proxies;

    public EbtProxySelector() {
        super();
    }

    @Override
    public List<Proxy> select(URI uri) {
        if (uri == null) {
            throw new IllegalArgumentException("URI can't be null.");
        }
        // Every path through select returns exactly one entry, either an EbtProxy or NO_PROXY.
        ArrayList<Proxy> proxyList = new ArrayList<Proxy>();

        String protocol = uri.getScheme();
        ProxyConfiguration proxyConfig = proxies.get(protocol);
        
        if (proxyConfig == null) {
            LOG.fine("No proxyConfig found for protocol: " + protocol + ", using 'other' proxyConfig if available.");
            proxyConfig = proxies.get(EbtProxySelector.OTHER_SCHEMES);
            
            if (proxyConfig == null) {
                proxyList.add(Proxy.NO_PROXY);
                LOG.fine("No proxy config for URI: " + uri);
                return proxyList;
            }
        }

        boolean needed = proxyConfig.isProxyNeeded(uri.getHost());

        Proxy proxy = null;
        if (needed) {

            // The address is created unresolved, so no DNS lookup of the proxy host happens here
            // and the name is passed on as configured.
            InetSocketAddress saddr = InetSocketAddress.createUnresolved(proxyConfig.getProxyHost(), proxyConfig.getProxyPort());
            proxy = new EbtProxy(Proxy.Type.HTTP, saddr, proxyConfig);
            proxyList.add(proxy);
        } else {
            LOG.fine("No proxy required for URI: " + uri);
            proxyList.add(Proxy.NO_PROXY);
        }

        return proxyList;
    }

    @Override
    public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
        // This method only checks its arguments; a failed connection changes nothing, so the next
        // select for the same URI returns the same proxy.
        if ((uri == null) || (sa == null) || (ioe == null)) {
            throw new IllegalArgumentException("Arguments can't be null.");
        }

        return;
    }

    public Map<String, ProxyConfiguration> getProxies() {
        return proxies;
    }

    public void setProxies(Map<String, ProxyConfiguration> proxies) {
        this.proxies = proxies;
    }

}
