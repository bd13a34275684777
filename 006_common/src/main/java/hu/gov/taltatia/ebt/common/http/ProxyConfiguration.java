/*
 * Holds one proxy's address and credentials plus a list of no-proxy host patterns, and decides for
 * each host whether that proxy should be used. setNoProxyHosts splits its string on '|' and
 * compiles each lowercased piece into a regular expression. isProxyNeeded lowercases the host and
 * skips the proxy when any pattern matches the whole host name.
 */
package hu.gov.taltatia.ebt.common.http;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class ProxyConfiguration {

    private static final Logger LOG = Logger.getLogger(ProxyConfiguration.class.getName());

    private String proxyHost;
    private int proxyPort;
    private String noProxyHosts;
    private String proxyUsername;
    private String proxyPassword;
    private String hostName;
    private String domain;
    /**
     * Filled only by setNoProxyHosts, and each call to it appends to this list.
     */
    private List<Pattern> noProxyPatterns = new ArrayList<Pattern>();

    public ProxyConfiguration() {

    }

    public void setProxyHost(String proxyHost) {
        this.proxyHost = proxyHost;
    }

    public String getProxyHost() {
        return proxyHost;
    }

    public void setProxyPort(int proxyPort) {
        this.proxyPort = proxyPort;
    }

    public int getProxyPort() {
        return proxyPort;
    }

    public String getProxyUsername() {
        return proxyUsername;
    }

    public void setProxyUsername(String proxyUsername) {
        this.proxyUsername = proxyUsername;
    }

    public String getProxyPassword() {
        return proxyPassword;
    }

    public void setProxyPassword(String proxyPassword) {
        this.proxyPassword = proxyPassword;
    }

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setNoProxyHosts(String noProxyHosts) {
        this.noProxyHosts = noProxyHosts;
        if (noProxyHosts != null) {
            // Empty pieces are dropped, e.g. "localhost||.*\.local" gives two patterns, localhost
            // and .*\.local.
            StringTokenizer st = new StringTokenizer(noProxyHosts, "|", false);
            String p = null;
            try {
                while (st.hasMoreTokens()) {
                    p = st.nextToken().toLowerCase();
                    LOG.fine("Compiling pattern : " + p);
                    noProxyPatterns.add(Pattern.compile(p));
                }
            } catch (PatternSyntaxException ex) {
                LOG.log(Level.SEVERE, "Wrong pattern syntax: " + p, ex);
            }
        }
    }

    public String getNoProxyHosts() {
        return noProxyHosts;
    }

    public boolean isProxyNeeded(String host) {

        LOG.fine("Checking proxy for host: " + host);
        
        // Without a proxy host the proxy is never needed, whatever the patterns say.
        if ((getProxyHost() == null) || (getProxyHost().trim().length() == 0)) {
            return false;
        }
        
        // This tests the raw string, not the pattern list: an empty or all-separator string passes
        // this check, compiles nothing, and so still yields true below.
        if (getNoProxyHosts() == null) {
            return true;
        }

        String urlhost = host.toLowerCase();
        for (Pattern p : noProxyPatterns) {
            // matches requires the whole host to fit, e.g. host "Intra.Example.org" becomes
            // "intra.example.org", which .*\.example\.org matches but example\.org does not.
            if (p.matcher(urlhost).matches()) {
                LOG.fine("Host " + host + " matches pattern " + p.pattern());
                return false;
            }
        }

        LOG.fine("No pattern found for host " + host);
        return true;
    }

    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder();

        // The password is not included.
        sb.append("proxyHost=").append(getProxyHost());
        sb.append(", proxyPort=").append(getProxyPort());
        sb.append(", proxyUsername=").append(getProxyUsername());
        sb.append(", hostName=").append(getHostName());
        sb.append(", domain=").append(getDomain());
        sb.append(", noProxyHosts=").append(getNoProxyHosts());

        return sb.toString();
    }

}
