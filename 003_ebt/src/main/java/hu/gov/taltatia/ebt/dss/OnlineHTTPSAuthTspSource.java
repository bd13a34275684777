package hu.gov.taltatia.ebt.dss;

import eu.europa.ec.markt.dss.validation.tsp.OnlineTSPSource;

import hu.gov.taltatia.ebt.common.http.HTTPClientProxyManager;
import hu.gov.taltatia.ebt.dss.ssl.AuthSSLProtocolSocketFactory;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.ByteArrayRequestEntity;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.RequestEntity;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import vpop.kkk.kozvetito.security.KeystoreManager;
import vpop.kkk.kozvetito.utils.StringUtils;

/**
 * {@link OnlineTSPSource} Implementation to authenticate on the TSP server using SSL certificates or with basic
 * authentication. HTTPS connections are set up with the configured keystores.
 * 
 * 
 */
public class OnlineHTTPSAuthTspSource extends OnlineTSPSource {
	
    /** logging */
    private static final Log log = LogFactory.getLog(OnlineHTTPSAuthTspSource.class);
	
    /** The KeystoreManager for SSL Certificate authentication */
    private KeystoreManager keystoreManager;
    
    /** The TruststoreManager for server certificate validation in SSL connection */
    private KeystoreManager truststoreManager;

    /** {@link AuthenticationMethod} to use for authentication. default is {@link AuthenticationMethod#CERTIFICATE} */
    private AuthenticationMethod authenticationMethod = AuthenticationMethod.CERTIFICATE;
    
    /** Username for basic authentication */
    private String basicAuthUsername;
    
    /** Password for basic authentication */
    private String basicAuthPassword;
    
    /** optional HTTPClientProxyManager for communication via HTTP Proxy server */
    private HTTPClientProxyManager httpClientProxyManager;
    
    /** 
     * <hr> 
     * The <code>SO_TIMEOUT</code>, which specifies <br>
     * the timeout for P-&gt;P communication<br>
     * <hr><br>&nbsp;
     */
    private int soTimeout = 15000;

    /**<hr> 
     * The <code>CONNECTION_TIMEOUT</code>, which specifies <br>
     * the timeout for connecting to the P-P hosts<br>
     * <hr><br>&nbsp;
     */
    private int connectionTimeout = 15000;
    
    /** Parsed URI for host assigned by the tspServer String */
    private URI hostUri;


    /**
     * Returns an {@link OnlineHTTPSAuthTspSource}
     * 
     * @param tspServer TSP server to authenticate to.
     */
    public OnlineHTTPSAuthTspSource(final String tspServer) {
    	// The URI is parsed once here and reused for every request. Invalid syntax fails at
    	// construction.
    	super(tspServer);
		log.debug("TspServer: " + tspServer);
		try {
			this.hostUri = new URI(getTspServer());
		} catch(URISyntaxException ex) {
			throw new IllegalArgumentException(ex.getMessage(), ex);
		}
    }
    
    /* (non-Javadoc)
     * @see eu.europa.ec.markt.dss.validation.tsp.OnlineTSPSource#getTSAResponse(byte[])
     */
	@Override
	protected byte[] getTSAResponse(final byte[] requestBytes) throws IOException {
		log.debug("getTSAResponse");

		// A new client is built for each request, so setter changes apply to the next timestamp.
		final HttpClient client = createHttpClient(hostUri);

        // Build the request path from the URI path, query and fragment
        final String fragment = hostUri.getFragment();
        final String query = hostUri.getQuery();
        final String path = hostUri.getPath();
		// For example, path "/ts" and query "a=1" give "/ts?a=1". A missing or empty path gives an
		// empty prefix.
		final String search = (path != null ? path : "")
					+ (query != null ? "?" + query : "")
					+ (fragment != null ? "#" + fragment : "");
		final PostMethod httpmethod = new PostMethod(search);
		httpmethod.setDoAuthentication(true);
		
		// These headers mark the body as a raw RFC 3161 timestamp request.
		httpmethod.setRequestHeader("Content-Type", "application/timestamp-query");
		httpmethod.setRequestHeader("Content-Transfer-Encoding", "binary");
		final RequestEntity requestEntity = new ByteArrayRequestEntity(requestBytes);
		httpmethod.setRequestEntity(requestEntity);

		byte[] respBytes = null;
        try {
        	final int status = client.executeMethod(httpmethod);           
        	// Any status other than 200 is treated as failure before the body is read.
        	if (status != HttpStatus.SC_OK) {
	            throw new IOException("Tsp server sent http error " + status);
	        }
        
            respBytes = httpmethod.getResponseBody();
        	log.debug("Timestamp response length: " + respBytes.length + " bytes");
        	
        } finally {
            // The connection is released even when the status check throws.
            httpmethod.releaseConnection();
        }
       
        // The Content-Encoding header is checked only after the raw body has been read.
        final Header respEnc = httpmethod.getResponseHeader("Content-Encoding");
        final String encoding = respEnc != null ? respEnc.getValue() : null;
        
        //response can be base64 encoded, decode it if so
        if(encoding != null && "base64".equalsIgnoreCase(encoding)) {
        	respBytes = new Base64().decode(respBytes);
        }
        
		log.debug("getTSAResponse finished");
		return respBytes;
	}
	
	/**
	 * Create a {@link HttpClient} configured for the desired authentication method, setup timeouts and proxy configuration.
	 * If the URI scheme is https, set up the SSL connection with the set keystores.
	 * 
	 * @param uri address and other protocol parameters for the connection
	 * @return The {@link HttpClient} created
	 * @throws IOException
	 */
	public HttpClient createHttpClient(final URI uri) throws IOException {
		log.debug("createHttpClient, uri: " + uri.toString());
		
		final HttpClient client = new HttpClient();

		// The scheme is compared case-insensitively, so "HTTPS" also gets the keystore-backed
		// socket factory.
		if(uri.getScheme() != null && "https".equals(uri.getScheme().toLowerCase())) {
			//https connection needs to be configured
        	if (AuthenticationMethod.CERTIFICATE.equals(getAuthenticationMethod())) {
	            // Certificate authentication needs a client keystore, given either as a file or as
	            // a provider.
	            if (keystoreManager == null || (StringUtils.isEmpty(keystoreManager.getKeystoreFile()) && StringUtils.isEmpty(keystoreManager.getProvider()))) {
	                throw new IllegalArgumentException("Neither KeystoreManager nor [Keystore or provider] may be null");
	            }       
    		}
        	
            // With no keystore or truststore configured, the factory receives null for that store.
            // 443 is the protocol's default port, used when the URI has no port.
            final Protocol authhttps = new Protocol("https",
                                      new AuthSSLProtocolSocketFactory(
                                          keystoreManager != null && (!StringUtils.isEmpty(keystoreManager.getKeystoreFile()) || !StringUtils.isEmpty(keystoreManager.getProvider())) ? keystoreManager.getKeyStore() : null, 
                                          keystoreManager == null ? null : keystoreManager.getKeystorePassword(),
                                          truststoreManager != null && !StringUtils.isEmpty(truststoreManager.getKeystoreFile()) ? truststoreManager.getKeyStore() : null, 
                                          truststoreManager == null ? null : truststoreManager.getKeystorePassword()),
                                      443);

            if(log.isDebugEnabled()) {
    	        log.debug("Host: " + uri.getHost());
    	        log.debug("Port: " + uri.getPort());
    	        log.debug("Path: " + uri.getPath());
            }
            
            //configure client to use this https connection
            client.getHostConfiguration().setHost(uri.getHost(), uri.getPort(), authhttps);
		} else {
			//configure client to use the base scheme configured (http)
			client.getHostConfiguration().setHost(uri.getHost(), uri.getPort());
		}
		
		//set credentials
    	if (AuthenticationMethod.BASIC.equals(getAuthenticationMethod())) {
            // Credentials are scoped to this host and port. A missing URI port (-1) means any
            // port.
            client.getState().setCredentials(
                new AuthScope(uri.getHost(), uri.getPort()),
                new UsernamePasswordCredentials(getBasicAuthUsername(), getBasicAuthPassword()));
    	}
		
		//set the timeouts
        client.getHttpConnectionManager().getParams().setSoTimeout(getSoTimeout());
        // Both timeouts are in milliseconds; the 15000 defaults are 15 seconds.
        client.getHttpConnectionManager().getParams().setConnectionTimeout(getConnectionTimeout());
       
        //set the Proxy if set
        if (getHttpClientProxyManager()!=null) {
        	// The proxy is applied last so it can adjust the host configuration already set above.
        	getHttpClientProxyManager().setProxy(uri, client.getHostConfiguration(), client.getState());
        }

		return client;
	}
	
	
	/**
	 * @param keystoreManager the keystoreManager to set
	 */
	public void setKeystoreManager(KeystoreManager keystoreManager) {
		this.keystoreManager = keystoreManager;
	}

	/**
	 * @return the keystoreManager
	 */
	public KeystoreManager getKeystoreManager() {
		return keystoreManager;
	}

	/**
	 * @param truststoreManager the truststoreManager to set
	 */
	public void setTruststoreManager(KeystoreManager truststoreManager) {
		this.truststoreManager = truststoreManager;
	}

	/**
	 * @return the truststoreManager
	 */
	public KeystoreManager getTruststoreManager() {
		return truststoreManager;
	}

	/**
	 * @param soTimeout the soTimeout to set
	 */
	public void setSoTimeout(final int soTimeout) {
		this.soTimeout = soTimeout;
	}

	/**
	 * @return the soTimeout
	 */
	public int getSoTimeout() {
		return soTimeout;
	}

	/**
	 * @param connectionTimeout the connectionTimeout to set
	 */
	public void setConnectionTimeout(final int connectionTimeout) {
		this.connectionTimeout = connectionTimeout;
	}

	/**
	 * @return the connectionTimeout
	 */
	public int getConnectionTimeout() {
		return connectionTimeout;
	}
	
	/**
	 * @param httpClientProxyManager the httpClientProxyManager to set
	 */
	public void setHttpClientProxyManager(final HTTPClientProxyManager httpClientProxyManager) {
		this.httpClientProxyManager = httpClientProxyManager;
	}

	/**
	 * @return the httpClientProxyManager
	 */
	public HTTPClientProxyManager getHttpClientProxyManager() {
		return httpClientProxyManager;
	}

	/**
	 * @param basicAuthUsername the basicAuthUsername to set
	 */
	public void setBasicAuthUsername(final String basicAuthUsername) {
		this.basicAuthUsername = basicAuthUsername;
	}

	/**
	 * @return the basicAuthUsername
	 */
	public String getBasicAuthUsername() {
		return basicAuthUsername;
	}

	/**
	 * @param basicAuthPassword the basicAuthPassword to set
	 */
	public void setBasicAuthPassword(final String basicAuthPassword) {
		this.basicAuthPassword = basicAuthPassword;
	}

	/**
	 * @return the basicAuthPassword
	 */
	public String getBasicAuthPassword() {
		return basicAuthPassword;
	}

	/**
	 * @param authenticationMethod the {@link AuthenticationMethod} to set
	 */
	public void setAuthenticationMethod(final AuthenticationMethod authenticationMethod) {
		this.authenticationMethod = authenticationMethod;
	}

	/**
	 * @return the {@link AuthenticationMethod}
	 */
	public AuthenticationMethod getAuthenticationMethod() {
		return authenticationMethod;
	}    

}
