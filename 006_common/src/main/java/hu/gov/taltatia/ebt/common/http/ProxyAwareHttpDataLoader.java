/*
 * Fetches bytes over HTTP GET or POST for a DSS validation HTTPDataLoader, using one lazily built,
 * shared commons-httpclient instance. Each request parses its URL, copies the client's host
 * configuration, switches HTTPS to the configured socket factory, lets the optional
 * HTTPClientProxyManager add a proxy and credentials, and then executes. Any response other than
 * 200, and any I/O or URL error, becomes a CannotFetchDataException. Successful bodies are read
 * fully into memory before the connection is released. Timeouts, the connection limit and the
 * socket factory are read when the client is first built, so they must be set before the first
 * request.
 */
package hu.gov.taltatia.ebt.common.http;

import eu.europa.ec.markt.dss.CannotFetchDataException;
import eu.europa.ec.markt.dss.validation.https.HTTPDataLoader;


import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.logging.Logger;

import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.InputStreamRequestEntity;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.RequestEntity;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.httpclient.protocol.ProtocolSocketFactory;
import org.apache.commons.httpclient.protocol.SSLProtocolSocketFactory;
import org.apache.commons.io.IOUtils;

public class ProxyAwareHttpDataLoader implements HTTPDataLoader {

    private static final Logger LOG = Logger.getLogger(ProxyAwareHttpDataLoader.class.getName());
    private HttpClient client;
    private ProtocolSocketFactory protocolSocketFactory;
    private String contentType;
    private HTTPClientProxyManager httpClientProxyManager;
    /**
     * Timeouts are in milliseconds and are applied to the connection manager's params, so 15000
     * means 15 seconds.
     */
    private int soTimeout = 15000;
    private int connectionTimeout = 15000;
    /**
     * A value of zero or less keeps the connection manager's own per-host limit; only a positive
     * value is applied.
     */
    private int maxConnectionsPerHost = -1;

    public ProxyAwareHttpDataLoader() {
        this(null);
    }

    public ProxyAwareHttpDataLoader(final String contentType) {
        this.contentType = contentType;
    }

    public int getMaxConnectionsPerHost() {
        return maxConnectionsPerHost;
    }

    public void setMaxConnectionsPerHost(int maxConnectionsPerHost) {
        this.maxConnectionsPerHost = maxConnectionsPerHost;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    /**
     * Sets an alternate protocol socket factory.
     *
     * @param protocolSocketFactory
     */
    public void setProtocolSocketFactory(final ProtocolSocketFactory protocolSocketFactory) {
        this.protocolSocketFactory = protocolSocketFactory;
    }

    /**
     * Synchronized so that concurrent first requests build a single client; the
     * MultiThreadedHttpConnectionManager lets that one client serve several threads.
     */
    private synchronized HttpClient getClient() {
        if (client == null) {

            if (protocolSocketFactory == null) {
                LOG.warning("HTTPS TrustStore undefined, using default");
                // Filling the field here matters because executeMethod reads protocolSocketFactory
                // after calling getClient, so the field is non-null by then.
                protocolSocketFactory = new SSLProtocolSocketFactory();
            }

            final MultiThreadedHttpConnectionManager connectionManager = new MultiThreadedHttpConnectionManager();
            client = new HttpClient();
            client.setHttpConnectionManager(connectionManager);
            client.getHttpConnectionManager().getParams().setSoTimeout(getSoTimeout());
            client.getHttpConnectionManager().getParams().setConnectionTimeout(getConnectionTimeout());

            if (getMaxConnectionsPerHost() > 0) {
                connectionManager.getParams().setMaxConnectionsPerHost(client.getHostConfiguration(), getMaxConnectionsPerHost());
            }
        }

        return client;
    }

    private void executeMethod(String url, HttpMethod method) throws IOException {
        URI uri = null;

        try {
            uri = new URI(url);
        } catch (URISyntaxException uriEx) {
            // A malformed URL is reported as a fetch failure that carries the URL, and it never
            // reaches the client.
            throw new CannotFetchDataException(new IOException(uriEx), url);
        }

        HttpClient c = getClient();
        // The clone keeps per-request host and proxy settings out of the shared client's own
        // configuration, so concurrent requests for different hosts do not overwrite each other.
        HostConfiguration hostConfig = (HostConfiguration) c.getHostConfiguration().clone();

        if ("https".equals(uri.getScheme())) {
            // 443 is the default port: for a URL without a port, getPort() returns -1 and the host
            // falls back to 443.
            Protocol myhttps = new Protocol("https", protocolSocketFactory, 443);
            hostConfig.setHost(uri.getHost(), uri.getPort(), myhttps);
        }
        
        if (getHttpClientProxyManager() != null) {
            getHttpClientProxyManager().setProxy(uri, hostConfig, c.getState());
        }
                
        // Credentials set by the proxy manager go into the client's shared state, so they stay
        // available to later requests through the same proxy.
        c.executeMethod(hostConfig, method);
    }

    public int getSoTimeout() {
        return soTimeout;
    }

    public void setSoTimeout(int soTimeout) {
        this.soTimeout = soTimeout;
    }

    public int getConnectionTimeout() {
        return connectionTimeout;
    }

    public void setConnectionTimeout(int connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }

    @Override
    public InputStream get(final String URL) throws CannotFetchDataException {
        GetMethod get = null;
        try {
            LOG.fine("Fetching data from url " + URL);
            get = new GetMethod(URL);

            executeMethod(URL, get);

            // Any status other than exactly 200, e.g. 201 or 404, counts as a failure, and the
            // response body is attached to the exception.
            if (get.getStatusCode() != HttpStatus.SC_OK) {
                throw new CannotFetchDataException(URL, get.getStatusCode(), get.getResponseBody());
            }

            // The body is copied into memory because the finally block releases the connection,
            // which would otherwise cut off a returned stream.
            final byte[] buffer = IOUtils.toByteArray(get.getResponseBodyAsStream());
            return new ByteArrayInputStream(buffer);
        } catch (UnknownHostException e) {
            // For an unknown host, the exception carries that exception's message instead of the
            // URL.
            throw new CannotFetchDataException(e, e.getMessage());
        } catch (IOException ex) {
            throw new CannotFetchDataException(ex, URL);
        } finally {
            if (get != null) {
                get.releaseConnection();
            }
        }

    }

    @Override
    public InputStream post(final String URL, final InputStream content) throws CannotFetchDataException {
        PostMethod post = null;
        try {
            LOG.fine("Post data to url " + URL);
            post = new PostMethod(URL);

            // The caller's content stream is read while the request is sent.
            RequestEntity requestEntity = new InputStreamRequestEntity(content);
            post.setRequestEntity(requestEntity);

            // The Content-Type header is sent only on POST, and only when a type was given, e.g.
            // through the one-argument constructor.
            if (contentType != null) {
                post.setRequestHeader("Content-Type", contentType);
            }

            executeMethod(URL, post);

            // The same status rule and in-memory copy apply here as in get, for the same reasons.
            if (post.getStatusCode() != HttpStatus.SC_OK) {
                throw new CannotFetchDataException(URL, post.getStatusCode(), post.getResponseBody());
            }

            final byte[] buffer = IOUtils.toByteArray(post.getResponseBodyAsStream());
            return new ByteArrayInputStream(buffer);
        } catch (UnknownHostException e) {
            throw new CannotFetchDataException(e, e.getMessage());
        } catch (IOException ex) {
            throw new CannotFetchDataException(ex, URL);
        } finally {
            if (post != null) {
                post.releaseConnection();
            }
        }

    }

    public HTTPClientProxyManager getHttpClientProxyManager() {
        return httpClientProxyManager;
    }

    public void setHttpClientProxyManager(HTTPClientProxyManager httpClientProxyManager) {
        this.httpClientProxyManager = httpClientProxyManager;
    }

}
