/*
 * Wraps a SOAP message-handler web service behind five client operations: connection test, upload,
 * download, delete and certificate listing. Each public call builds a fresh stub through
 * getMessageHandlerSoap, sends its request header and stream, then parses the status from the
 * first element of the response SOAP header and hands it to checkBusinessFault, which throws a
 * typed exception for any status other than AllOK. Every exception raised inside a call is routed
 * to checkException, which maps HTTP response codes and keystore errors to SDK exceptions.
 * afterPropertiesSet must run before any call, because it rejects an empty service URL and fills
 * in the default timeouts that the stub setup unboxes.
 */
package hu.gov.taltatia.ebt.client.sdk.logic;

import hu.gov.taltatia.ebt.client.sdk.SdkConstants;
import hu.gov.taltatia.ebt.client.sdk.exception.SdkInternalException;
import hu.gov.taltatia.ebt.client.sdk.exception.SdkUserException;
import hu.gov.taltatia.ebt.client.sdk.exception.ServerHttpEnvironmentException;
import hu.gov.taltatia.ebt.client.sdk.exception.ServerHttpUserException;
import hu.gov.taltatia.ebt.client.sdk.exception.ServerStatusEnvironmentException;
import hu.gov.taltatia.ebt.client.sdk.exception.ServerStatusInternalException;
import hu.gov.taltatia.ebt.client.sdk.exception.ServerStatusMessageException;
import hu.gov.taltatia.ebt.client.sdk.exception.ServerStatusUserException;
import hu.gov.taltatia.ebt.client.sdk.exception.base.BaseException;
import hu.gov.taltatia.ebt.client.sdk.model.DownloadResponse;
import hu.gov.taltatia.ebt.client.sdk.model.EnvelopeContainer;
import hu.gov.taltatia.ebt.client.sdk.model.UploadResponse;
import hu.gov.taltatia.ebt.client.sdk.utils.WSUtils;
import hu.gov.taltatia.ebt.common.http.EbtProxy;
import hu.gov.taltatia.ebt.common.http.ProxyConfiguration;
import hu.gov.taltatia.ebt.dss.ssl.AuthSSLProtocolSocketFactory;
import hu.gov.taltatia.soap.kkk.messagehandler._2_0.MessageHandlerStub;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketException;
import java.net.URI;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.activation.DataHandler;
import javax.xml.namespace.QName;

import org.apache.axiom.soap.SOAPHeader;
import org.apache.axis2.AxisFault;
import org.apache.axis2.Constants;
import org.apache.axis2.addressing.EndpointReference;
import org.apache.axis2.builder.unknowncontent.InputStreamDataSource;
import org.apache.axis2.client.Options;
import org.apache.axis2.client.ServiceClient;
import org.apache.axis2.context.MessageContext;
import org.apache.axis2.context.OperationContext;
import org.apache.axis2.transport.http.HTTPConstants;
import org.apache.axis2.transport.http.HttpTransportProperties;
import org.apache.axis2.wsdl.WSDLConstants;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;
import org.apache.commons.httpclient.params.HttpMethodParams;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.MessageSource;

import vpop.kkk.kozvetito.security.KeystoreManager;

/**
 * Spring bean: the setters are the injection points, and InitializingBean makes the container call
 * afterPropertiesSet once they are all applied.
 */
public class WsClientLogicImpl implements WsClientLogic, InitializingBean {

	private static final Log log = LogFactory.getLog(WsClientLogicImpl.class);
	private static final String PROTOCOL_HTTPS = "https";
	
	/**
	 * Receives the start and end lines of each call, the endpoint and certificate details, every
	 * server status and every exception; the other logger only gets debug detail and a few
	 * warnings.
	 */
	private static Log webserviceLogger = LogFactory.getLog("webservice");
	
	/**
	 * Server status ID that delete treats as a skipped warning instead of a fault, so deleting an
	 * already deleted message does not throw.
	 */
	private static final int St_CommonDB_MessageAlreadyDeleted = 10506;
	/**
	 * Server status ID that upload treats as a skipped warning, reported through
	 * UploadResponse.success = false instead of an exception.
	 */
	private static final int St_CommonDB_MessageGuidAlreadyExists = 10507;
	/**
	 * Used for both the socket read timeout and the connect timeout when neither was injected, in
	 * milliseconds.
	 */
	private static final int DEFAULT_TIMEOUT_MS = 15000;

	/** controlled by setter injection */
	private String navWebServiceUrl;
	/**
	 * Both timeouts stay null until afterPropertiesSet replaces a missing value with
	 * DEFAULT_TIMEOUT_MS.
	 */
	private Integer soTimeout;
	private Integer connectionTimeout;
	
	/**
	 * Either manager may be left unset; getMessageHandlerSoap then passes null key store and
	 * password to the SSL socket factory.
	 */
	private KeystoreManager keystoreManager;
	private KeystoreManager truststoreManager;
	private MessageSource messageSource;
	/**
	 * Optional; when null, setProxy only logs and the request goes out without proxy properties.
	 */
	private ProxySelector proxySelector;
	/**
	 * HTTP response codes kept as strings because checkException compares them with the string
	 * that WSUtils extracts from an AxisFault.
	 */
	private Set<String> USER_FAULT_CODES = new HashSet<>();
	private Set<String> ENVIRONMENT_FAULT_CODES;

	// ===============================================================================
	// LIFECYCLE
	// ===============================================================================
	public WsClientLogicImpl() {
		// 4xx codes that checkException turns into ServerHttpUserException; any code outside both
		// sets, such as 404, falls through to the generic environment exception.
		USER_FAULT_CODES.add("400");
		USER_FAULT_CODES.add("401");
		USER_FAULT_CODES.add("403");
		USER_FAULT_CODES.add("407");
		USER_FAULT_CODES.add("413");
		
		ENVIRONMENT_FAULT_CODES = new HashSet<>();
		// 5xx codes that checkException turns into ServerHttpEnvironmentException.
		ENVIRONMENT_FAULT_CODES.add("500");
		ENVIRONMENT_FAULT_CODES.add("502");
		ENVIRONMENT_FAULT_CODES.add("503");
		ENVIRONMENT_FAULT_CODES.add("504");
	}
	
	public void setMessageSource(MessageSource messageSource) {
		this.messageSource = messageSource;
	}
	
	public MessageSource getMessageSource() {
		return this.messageSource;
	}
	
	public void setNavWebServiceUrl(String navWebServiceUrl) {
		this.navWebServiceUrl = navWebServiceUrl;
	}

	public String getNavWebServiceUrl() {
		return navWebServiceUrl;
	}

	public void setKeystoreManager(KeystoreManager keystoreManager) {
		this.keystoreManager = keystoreManager;
	}

	public KeystoreManager getKeystoreManager() {
		return keystoreManager;
	}

	public void setTruststoreManager(KeystoreManager truststoreManager) {
		this.truststoreManager = truststoreManager;
	}

	public KeystoreManager getTruststoreManager() {
		return truststoreManager;
	}

	public void setSoTimeout(Integer soTimeout) {
		this.soTimeout = soTimeout;
	}

	public Integer getSoTimeout() {
		return soTimeout;
	}

	public void setConnectionTimeout(Integer connectionTimeout) {
		this.connectionTimeout = connectionTimeout;
	}

	public Integer getConnectionTimeout() {
		return connectionTimeout;
	}

	public void setProxySelector(ProxySelector proxySelector) {
		this.proxySelector = proxySelector;
	}

	public ProxySelector getProxySelector() {
		return proxySelector;
	}

	/**
	 * messageSource must already be set here, since the missing-URL error text is looked up
	 * through it.
	 */
	public void afterPropertiesSet() {
		// Both null and the empty string count as unset, and the bean then fails to start with
		// SdkInternalException.
		if (StringUtils.isEmpty(navWebServiceUrl)) {
			throw new SdkInternalException(messageSource.getMessage("error.property_not_set", new Object[] { "navWebServiceUrl" }, Locale.getDefault()), "error.property_not_set");
		}
		// Fill in defaults so the later unboxing in getMessageHandlerSoap cannot hit null.
		if (soTimeout == null) {
			soTimeout = DEFAULT_TIMEOUT_MS;
		}
		if (connectionTimeout == null) {
			connectionTimeout = DEFAULT_TIMEOUT_MS;
		}
	}
	
	// ===============================================================================
	// PRIVATE METHODS
	// ===============================================================================
	private void setProxy(URI uri, Options options) {

		// Asks the injected selector which proxy applies to the service URI and copies the first
		// answer into the Axis2 options.
		if (getProxySelector() != null) {

			List<Proxy> proxies = getProxySelector().select(uri);

			// Only the first proxy in the list is used; an empty or null list leaves the options
			// untouched.
			if (proxies != null && proxies.size() > 0) {
				Proxy proxy = proxies.get(0);

				// NO_PROXY means a direct connection, so no proxy property is set.
				if (!proxy.equals(Proxy.NO_PROXY)) {

					// Host and port can only be read from an InetSocketAddress; any other address
					// type is logged at debug level and ignored.
					if (proxy.address() instanceof InetSocketAddress) {

						InetSocketAddress address = (InetSocketAddress) proxy.address();

						final String proxyHost = address.getHostName();
						final int proxyPort = address.getPort();

						if (webserviceLogger.isInfoEnabled()) {
							webserviceLogger.info("  T\u0171zfal/proxy IP c\u00edme: [" + proxyHost + ":" + proxyPort + "] ");
						}

						HttpTransportProperties.ProxyProperties proxyProperties = new HttpTransportProperties.ProxyProperties();
						proxyProperties.setProxyName(proxyHost);
						proxyProperties.setProxyPort(proxyPort);
						// The proxy properties are registered under HTTPConstants.PROXY, which is
						// where the Axis2 HTTP transport reads them.
						options.setProperty(HTTPConstants.PROXY, proxyProperties);

						// Only EbtProxy carries credentials, so a plain Proxy yields an
						// unauthenticated proxy setting.
						if (proxy instanceof EbtProxy) {
							final ProxyConfiguration proxyConfig = ((EbtProxy) proxy).getProxyConfiguration();
							proxyProperties.setUserName(proxyConfig.getProxyUsername());
							proxyProperties.setPassWord(proxyConfig.getProxyPassword());
							// The domain is set only when it is non-empty; an empty domain leaves
							// the property at its default.
							if (StringUtils.isNotEmpty(proxyConfig.getDomain())) {
								proxyProperties.setDomain(proxyConfig.getDomain());
							}
						}

					} else {
						if (log.isDebugEnabled()) {
							log.debug("Proxy.address should be instanceof InetSocketAddress!");
						}
					}

				}
			}

		} else {
			if (log.isDebugEnabled()) {
				log.debug("Proxy server not configured");
			}
		}
	}

	/**
	 * Lists the subject distinguished names of the key entries of a keystore as strings.
	 * 
	 * @return never <code>null</code>, but maybe an empty list
	 */
	private List<String> listKeySubjectDNs(final KeyStore keyStore) throws KeyStoreException {

		List<String> dns = new ArrayList<>();

		// A null key store, as passed when keystoreManager is unset, gives an empty list.
		if (keyStore != null) {
			for (Enumeration<String> aliases = keyStore.aliases(); aliases.hasMoreElements();) {

				final String alias = aliases.nextElement();
				// Only key entries are listed, so trusted-certificate entries in the same store
				// are skipped.
				if (keyStore.isKeyEntry(alias)) {

					final Certificate certificate = keyStore.getCertificate(alias);
					// Certificates of any other type are skipped; getName returns the RFC 2253
					// form, for example "CN=Client,O=Example".
					if (certificate instanceof X509Certificate) {
						final String dn = ((X509Certificate) certificate).getSubjectX500Principal().getName();
						dns.add(dn);
					}
				}
			}
		}

		return dns;
	}

	/**
	 * Reads the list of all IP addresses belonging to the local machine's active network interfaces.
	 */
	private static List<String> getLocalIPAddresses() {

		// The result feeds only the log line in getMessageHandlerSoap.
		final List<String> addrList = new ArrayList<>();

		try {
			final Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			while (interfaces.hasMoreElements()) {

				final NetworkInterface ifc = interfaces.nextElement();
				// Interfaces that are down are skipped; addresses of every up interface are
				// listed, loopback and IPv6 ones included.
				if (ifc.isUp()) {

					final Enumeration<InetAddress> addresses = ifc.getInetAddresses();
					while (addresses.hasMoreElements()) {
						InetAddress addr = addresses.nextElement();
						addrList.add(addr.getHostAddress());
					}
				}
			}
		} catch (SocketException se) {
			log.error("Unable to detect local IP addresses!", se);
		}

		return addrList;
	}

	/**
	 * Builds a new stub, HTTP client and connection manager on every call, so nothing is shared
	 * between calls or threads.
	 */
	private MessageHandlerStub getMessageHandlerSoap() throws Exception {

		// The subject DNs are gathered for logging only; the key store itself is passed to the
		// socket factory below.
		final List<String> dns = listKeySubjectDNs(keystoreManager == null ? null : keystoreManager.getKeyStore());
		if (webserviceLogger.isInfoEnabled()) {
			webserviceLogger.info("  Url: [" + navWebServiceUrl + "]"
					+ "\t Client certificate: [" + Arrays.toString(dns.toArray()) + "] \t Client IP: [" + Arrays.toString(getLocalIPAddresses().toArray()) + "]");
		}

		// Registers a custom "https" protocol whose socket factory presents the client key and
		// checks the server against the trust store, with 443 as the default port.
		final Protocol sslProtocol = new Protocol(PROTOCOL_HTTPS, new AuthSSLProtocolSocketFactory(
				keystoreManager == null ? null : keystoreManager.getKeyStore(),
				keystoreManager == null ? null : keystoreManager.getKeystorePassword(),
				truststoreManager == null ? null : truststoreManager.getKeyStore(),
				truststoreManager == null ? null : truststoreManager.getKeystorePassword()),
				443);

		// The pool allows one connection per host, which is enough because each stub serves a
		// single call.
		final MultiThreadedHttpConnectionManager connectionManager = new MultiThreadedHttpConnectionManager();
		HttpConnectionManagerParams connectionManagerParams = new HttpConnectionManagerParams();
		connectionManagerParams.setDefaultMaxConnectionsPerHost(1);
		// getSoTimeout and getConnectionTimeout return Integer and are unboxed to int here, so
		// afterPropertiesSet must have run or this throws NullPointerException.
		connectionManagerParams.setSoTimeout(getSoTimeout());
		connectionManagerParams.setConnectionTimeout(getConnectionTimeout());
		connectionManager.setParams(connectionManagerParams);
		
		// A malformed URL throws URISyntaxException here, which the callers' catch wraps as the
		// generic unknown-exception error.
		final URI wsURI = new URI(navWebServiceUrl);

		// The host configuration binds this client to the service host with the custom SSL
		// protocol instead of the default one.
		HttpClient httpClient = new HttpClient(connectionManager);
		httpClient.getHostConfiguration().setHost(wsURI.getHost(), wsURI.getPort(), sslProtocol);
		httpClient.getParams().setParameter(HttpMethodParams.USER_AGENT, "ebt_client;7;2013. 06. 25. 17:52;NAV INIT ");

		final MessageHandlerStub stub = new MessageHandlerStub(navWebServiceUrl);
		final ServiceClient serviceClient = stub._getServiceClient();
		final Options options = new Options();
		// Replaces the stub's options with fresh ones before any properties are set on them.
		serviceClient.setOptions(options);
		final EndpointReference targetEPR = new EndpointReference(navWebServiceUrl);
		options.setTo(targetEPR);
		options.setProperty(HTTPConstants.CUSTOM_PROTOCOL_HANDLER, sslProtocol);
		options.setProperty(HTTPConstants.CHUNKED, Boolean.TRUE);
		// REUSE_HTTP_CLIENT together with CACHED_HTTP_CLIENT below makes Axis2 send through the
		// HttpClient configured above instead of creating its own.
		options.setProperty(HTTPConstants.REUSE_HTTP_CLIENT, Boolean.TRUE);
		options.setProperty(HTTPConstants.USER_AGENT, "ebt_client;7;2013. 06. 25. 17:52;NAV INIT ");

		serviceClient.getServiceContext().getConfigurationContext().setProperty(HTTPConstants.CACHED_HTTP_CLIENT, httpClient);
		// With auto-release off, the connection stays held after the response so its stream can
		// still be read; each caller releases it through cleanupTransport in its finally block.
		options.setProperty(HTTPConstants.AUTO_RELEASE_CONNECTION, Boolean.FALSE);

		setProxy(wsURI, options);

		// MTOM is switched on only when the URL ends with exactly "mtom" or "MTOM":
		// ".../MessageHandler/mtom" enables it, ".../Mtom" does not.
		if (navWebServiceUrl.matches(".*(mtom|MTOM)$")) {
			if (log.isDebugEnabled()) {
				log.debug("enabling MTOM access");
			}
			options.setProperty(Constants.Configuration.ENABLE_MTOM, Constants.VALUE_TRUE);
		}

		return stub;
	}

	// ===============================================================================
	// PUBLIC METHODS
	// ===============================================================================

	@Override
	public void connectionTest() {
		if (webserviceLogger.isInfoEnabled()) {
			webserviceLogger.info("connectionTest() started.");
		}

		try {
			// Exceptions from both the call and checkBusinessFault are caught by the outer catch
			// and go to checkException.
			MessageHandlerStub mh = getMessageHandlerSoap();
			ServiceClient serviceClient = mh._getServiceClient();
			try {
				MessageHandlerStub.ConnectionTestRequestHeader inHeaderInner = new MessageHandlerStub.ConnectionTestRequestHeader();
				MessageHandlerStub.ConnectionTestRequestHeaderE inHeaderOuter = new MessageHandlerStub.ConnectionTestRequestHeaderE();
				inHeaderOuter.setConnectionTestRequestHeader(inHeaderInner);

				mh.connectionTest(inHeaderOuter);

				// The response status is read from the incoming message of the last operation;
				// without an operation or incoming message context no status is checked and the
				// call ends normally.
				OperationContext operationContext = serviceClient.getLastOperationContext();
				if (operationContext != null) {
					MessageContext inMessageContext = operationContext.getMessageContext(WSDLConstants.MESSAGE_LABEL_IN_VALUE);
					if (inMessageContext != null) {
						SOAPHeader soapOutHeader = inMessageContext.getEnvelope().getHeader();
						// Assumes the first element of the response SOAP header is the operation's
						// response header.
						MessageHandlerStub.ConnectionTestResponseHeaderE outHeaderOuter = MessageHandlerStub.ConnectionTestResponseHeaderE.Factory.parse(soapOutHeader.getFirstElement()
								.getXMLStreamReaderWithoutCaching());
						MessageHandlerStub.ConnectionTestResponseHeader outHeaderInner = outHeaderOuter.getConnectionTestResponseHeader();
						MessageHandlerStub.Status status = outHeaderInner.getStatus();
						checkBusinessFault(status);
					}
				}
			} finally {
				// Releases the connection held because AUTO_RELEASE_CONNECTION is off, whether the
				// call succeeded or failed.
				serviceClient.cleanupTransport();
			}
		} catch (Exception e) {
			checkException(e);
		} finally {
			if (webserviceLogger.isInfoEnabled()) {
				webserviceLogger.info("connectionTest() ended.");
			}
		}
	}

	@Override
	public void delete(EnvelopeContainer envelopeContainer, EnvelopeContainer proofOfDeliveryContainer) {
		// The empty string is used only in the log line when no proof of delivery is given.
		final String proofOfDeliveryRaw = (proofOfDeliveryContainer == null) ? "" : proofOfDeliveryContainer.getMessageIDRaw();

		if (webserviceLogger.isInfoEnabled()) {
			webserviceLogger.info("delete() started. messageID: [" + envelopeContainer.getMessageIDRaw() + "], proofOfDeliveryID: [" + proofOfDeliveryRaw + "]");
		}

		try {
			MessageHandlerStub mh = getMessageHandlerSoap();
			ServiceClient serviceClient = mh._getServiceClient();
			// Declared outside the inner try so the finally block can close it.
			InputStream in = null;
			try {
				// The request always carries a stream body, even when there is no proof of
				// delivery to send.
				MessageHandlerStub.ProofOfDeliveryStream proofOfDeliveryStream = new MessageHandlerStub.ProofOfDeliveryStream();
				MessageHandlerStub.StreamBody streamBody = new MessageHandlerStub.StreamBody();
				proofOfDeliveryStream.setProofOfDeliveryStream(streamBody);

				MessageHandlerStub.MessageInfo proofOfDeliveryInfo = null;
				// Without a proof-of-delivery container the header's proof info stays null and an
				// empty stream is sent.
				if (proofOfDeliveryContainer != null) {
					proofOfDeliveryInfo = new MessageHandlerStub.MessageInfo();
					proofOfDeliveryInfo.setID(proofOfDeliveryContainer.getMessageIDRaw());
					proofOfDeliveryInfo.setCreatedAt(proofOfDeliveryContainer.getCreated());

					// A container without content still gets an empty stream rather than no body.
					if (proofOfDeliveryContainer.getContentStream() != null) {
						in = proofOfDeliveryContainer.getContentStream().getInputStream();
					} else {
						in = new ByteArrayInputStream(new byte[0]);
					}
				} else {
					in = new ByteArrayInputStream(new byte[0]);
				}

				// The input stream is wrapped lazily and read by Axis2 while the request is sent,
				// so it must stay open until mh.delete returns.
				streamBody.setBase64Binary(new DataHandler(new InputStreamDataSource(in)));

				MessageHandlerStub.DeleteRequestHeader inHeaderInner = new MessageHandlerStub.DeleteRequestHeader();
				MessageHandlerStub.DeleteRequestHeaderE inHeaderOuter = new MessageHandlerStub.DeleteRequestHeaderE();
				inHeaderOuter.setDeleteRequestHeader(inHeaderInner);
				inHeaderInner.setMessageID(envelopeContainer.getMessageIDRaw());
				inHeaderInner.setProofOfDeliveryInfo(proofOfDeliveryInfo);

				mh.delete(proofOfDeliveryStream, inHeaderOuter);

				OperationContext operationContext = serviceClient.getLastOperationContext();
				if (operationContext != null) {
					MessageContext inMessageContext = operationContext.getMessageContext(WSDLConstants.MESSAGE_LABEL_IN_VALUE);
					if (inMessageContext != null) {
						SOAPHeader soapOutHeader = inMessageContext.getEnvelope().getHeader();
						MessageHandlerStub.DeleteResponseHeaderE outHeaderOuter = MessageHandlerStub.DeleteResponseHeaderE.Factory.parse(soapOutHeader.getFirstElement()
								.getXMLStreamReaderWithoutCaching());
						MessageHandlerStub.DeleteResponseHeader outHeaderInner = outHeaderOuter.getDeleteResponseHeader();
						MessageHandlerStub.Status status = outHeaderInner.getStatus();
						// The already-deleted status is logged and skipped, so a repeated delete
						// of the same message finishes without an exception; any other status goes
						// through checkBusinessFault.
						if (status.getID() == St_CommonDB_MessageAlreadyDeleted) {
							logStatusToSecurityLog(status);
							log.warn(String.format("The webservice sent status warning, but skipped. message:%s id:%s messagedIdRaw:%s", status.getMessage(), status.getID(), envelopeContainer
									.getMessageIDRaw()));
						} else {
							checkBusinessFault(status);
						}
					}
				}
			} finally {
				serviceClient.cleanupTransport();
				// closeQuietly accepts the null in that remains when the request setup failed
				// early.
				IOUtils.closeQuietly(in);
			}
		} catch (Exception e) {
			checkException(e);
		} finally {
			if (webserviceLogger.isInfoEnabled()) {
				webserviceLogger.info("delete() ended.");
			}
		}
	}

	@Override
	public DownloadResponse download(String channelName) {
		if (webserviceLogger.isInfoEnabled()) {
			webserviceLogger.info("download() started. channelName: [" + channelName + "]");
		}

		// Created before the try so the finally block can log its message ID; it is returned
		// without an envelope container when the server sends no message info.
		DownloadResponse response = new DownloadResponse();
		try {
			MessageHandlerStub mh = getMessageHandlerSoap();
			ServiceClient serviceClient = mh._getServiceClient();
			try {
				MessageHandlerStub.DownloadRequestHeader inHeaderInner = new MessageHandlerStub.DownloadRequestHeader();
				MessageHandlerStub.DownloadRequestHeaderE inHeaderOuter = new MessageHandlerStub.DownloadRequestHeaderE();
				inHeaderOuter.setDownloadRequestHeader(inHeaderInner);
				inHeaderInner.setChannelName(channelName);

				// The response body handler is fetched before the header is parsed, but it is
				// attached to the response only when message info is present.
				MessageHandlerStub.MessageStream streamBody = mh.download(inHeaderOuter);
				MessageHandlerStub.StreamBody responseStreamBody = streamBody.getMessageStream();
				DataHandler handler = responseStreamBody.getBase64Binary();

				OperationContext operationContext = serviceClient.getLastOperationContext();
				if (operationContext != null) {
					MessageContext inMessageContext = operationContext.getMessageContext(WSDLConstants.MESSAGE_LABEL_IN_VALUE);
					if (inMessageContext != null) {
						SOAPHeader soapOutHeader = inMessageContext.getEnvelope().getHeader();
						MessageHandlerStub.DownloadResponseHeaderE outHeaderOuter = MessageHandlerStub.DownloadResponseHeaderE.Factory.parse(soapOutHeader.getFirstElement()
								.getXMLStreamReaderWithoutCaching());
						MessageHandlerStub.DownloadResponseHeader outHeaderInner = outHeaderOuter.getDownloadResponseHeader();
						MessageHandlerStub.Status status = outHeaderInner.getStatus();
						// A non-OK status throws here, before any envelope container is attached
						// to the response.
						checkBusinessFault(status);

						// üzenet letöltve
						MessageHandlerStub.MessageInfo messageInfo = outHeaderInner.getMessageInfo();
						// No message info leaves response.getEnvelopeContainer() null, which is
						// how callers can tell that nothing was downloaded.
						if (messageInfo != null) {
							if (log.isDebugEnabled()) {
								log.debug("downloading message. messageId: " + messageInfo.getID());
							}
							EnvelopeContainer envelopeContainer = new EnvelopeContainer();
							response.setEnvelopeContainer(envelopeContainer);
							// The container receives the handler's data source instead of a copy
							// of the bytes; a null handler leaves the content stream unset.
							if (handler != null) {
								envelopeContainer.setContentStream(handler.getDataSource());
							}
							// The receipt flag comes from the server's message info, not from this
							// client.
							response.setReceiptRequired(messageInfo.getReceiptRequired());
							envelopeContainer.setMessageIDRaw(messageInfo.getID());
						}
					}
				}
			} finally {
				serviceClient.cleanupTransport();
			}
		} catch (Exception e) {
			checkException(e);
		} finally {
			// Runs on both success and failure; when checkException has thrown, the log line still
			// shows the ID gathered so far, or an empty string.
			final String messageID = (response.getEnvelopeContainer() == null) ? "" : response.getEnvelopeContainer().getMessageIDRaw();
			if (webserviceLogger.isInfoEnabled()) {
				webserviceLogger.info("download() ended. messageID: [" + messageID + "]");
			}
		}

		return response;
	}

	@Override
	public UploadResponse upload(EnvelopeContainer envelopeContainer) {
		if (webserviceLogger.isInfoEnabled()) {
			webserviceLogger.info("upload() started. messageID: [" + envelopeContainer.getMessageIDRaw() + "]");
		}

		// Returned only when no exception escapes; success is decided from the response status
		// below.
		UploadResponse response = new UploadResponse();
		try {
			MessageHandlerStub mh = getMessageHandlerSoap();
			ServiceClient serviceClient = mh._getServiceClient();
			InputStream in = null;
			try {
				MessageHandlerStub.UploadRequestHeader inHeaderInner = new MessageHandlerStub.UploadRequestHeader();
				MessageHandlerStub.UploadRequestHeaderE inHeaderOuter = new MessageHandlerStub.UploadRequestHeaderE();
				inHeaderOuter.setUploadRequestHeader(inHeaderInner);

				MessageHandlerStub.MessageInfo messageInfo = new MessageHandlerStub.MessageInfo();
				messageInfo.setID(envelopeContainer.getMessageIDRaw());
				// The creation time is the client's current time, and a receipt is always
				// requested.
				messageInfo.setCreatedAt(new GregorianCalendar());
				messageInfo.setReceiptRequired(true);
				inHeaderInner.setMessageInfo(messageInfo);

				MessageHandlerStub.MessageStream messageStream = new MessageHandlerStub.MessageStream();
				MessageHandlerStub.StreamBody streamBody = new MessageHandlerStub.StreamBody();
				messageStream.setMessageStream(streamBody);

				in = envelopeContainer.getContentStream().getInputStream();
				streamBody.setBase64Binary(new DataHandler(new InputStreamDataSource(in)));

				MessageHandlerStub.ProofOfReceiptStream proofOfReceiptStream = mh.upload(messageStream, inHeaderOuter);
				MessageHandlerStub.StreamBody streamBodyResponse = proofOfReceiptStream.getProofOfReceiptStream();
				DataHandler handler = streamBodyResponse.getBase64Binary();

				OperationContext operationContext = serviceClient.getLastOperationContext();
				if (operationContext != null) {
					MessageContext inMessageContext = operationContext.getMessageContext(WSDLConstants.MESSAGE_LABEL_IN_VALUE);
					if (inMessageContext != null) {
						SOAPHeader soapOutHeader = inMessageContext.getEnvelope().getHeader();
						MessageHandlerStub.UploadResponseHeaderE outHeaderOuter = MessageHandlerStub.UploadResponseHeaderE.Factory.parse(soapOutHeader.getFirstElement()
								.getXMLStreamReaderWithoutCaching());
						MessageHandlerStub.UploadResponseHeader outHeaderInner = outHeaderOuter.getUploadResponseHeader();
						MessageHandlerStub.Status status = outHeaderInner.getStatus();

						// A duplicate GUID is reported as success = false and logged, not thrown;
						// the proof of receipt below is still read if the server sends one.
						if (status.getID() == St_CommonDB_MessageGuidAlreadyExists) {
							response.setSuccess(false);
							logStatusToSecurityLog(status);
							log.warn(String.format("The webservice sent status warning, but skipped. message:%s id:%s messagedIdRaw:%s", status.getMessage(), status.getID(), envelopeContainer
									.getMessageIDRaw()));
						} else {
							// Success is set before the status check; when checkBusinessFault
							// throws, the response is never returned, so the true value has no
							// effect.
							response.setSuccess(true);
							checkBusinessFault(status);
						}

						MessageHandlerStub.MessageInfo proofOfReceiptInfo = outHeaderInner.getProofOfReceiptInfo();
						// The proof-of-receipt container is created only when the header carries
						// its info, and gets the response stream's data source when one was sent.
						if (proofOfReceiptInfo != null) {
							EnvelopeContainer proofOfReceiptContainer = new EnvelopeContainer();
							response.setProofOfReceiptContainer(proofOfReceiptContainer);
							if (handler != null) {
								proofOfReceiptContainer.setContentStream(handler.getDataSource());
							}
							proofOfReceiptContainer.setMessageIDRaw(proofOfReceiptInfo.getID());
						}
					}
				}
			} finally {
				serviceClient.cleanupTransport();
				IOUtils.closeQuietly(in);
			}
		} catch (Exception e) {
			checkException(e);
		} finally {
			// Empty string when no proof of receipt was recorded, for example after a duplicate
			// GUID without receipt info or after a failure.
			final String proofOfReceiptID = (response.getProofOfReceiptContainer() == null) ? "" : response.getProofOfReceiptContainer().getMessageIDRaw();
			if (webserviceLogger.isInfoEnabled()) {
				webserviceLogger.info("upload() ended. proofOfReceiptID: [" + proofOfReceiptID + "]");
			}
		}

		return response;
	}

	@Override
	public List<Collection<X509Certificate>> listCertificates(String channelName, SdkConstants.CERT_REQUEST_TYPE type) {
		if (webserviceLogger.isInfoEnabled()) {
			webserviceLogger.info(String.format("listCertificates() started. channelName: [%s], type: [%s]", channelName, type));
		}

		// One inner collection per certificate entry returned by the server.
		List<Collection<X509Certificate>> certificates = new ArrayList<Collection<X509Certificate>>();
		try {
			MessageHandlerStub mh = getMessageHandlerSoap();
			ServiceClient serviceClient = mh._getServiceClient();
			try {
				MessageHandlerStub.ListCertificatesRequestHeaderE inHeaderOuter = new MessageHandlerStub.ListCertificatesRequestHeaderE();
				MessageHandlerStub.ListCertificatesRequestHeader inHeaderInner = new MessageHandlerStub.ListCertificatesRequestHeader();
				inHeaderOuter.setListCertificatesRequestHeader(inHeaderInner);
				inHeaderInner.setChannelName(channelName);
				// The request type is sent as the enum constant's toString value.
				inHeaderInner.setType(type.toString());

				mh.listCertificates(inHeaderOuter);

				OperationContext operationContext = serviceClient.getLastOperationContext();
				if (operationContext != null) {
					MessageContext inMessageContext = operationContext.getMessageContext(WSDLConstants.MESSAGE_LABEL_IN_VALUE);
					if (inMessageContext != null) {
						SOAPHeader soapOutHeader = inMessageContext.getEnvelope().getHeader();
						MessageHandlerStub.ListCertificatesResponseHeaderE outHeaderOuter = MessageHandlerStub.ListCertificatesResponseHeaderE.Factory.parse(soapOutHeader.getFirstElement()
								.getXMLStreamReaderWithoutCaching());
						MessageHandlerStub.ListCertificatesResponseHeader outHeaderInner = outHeaderOuter.getListCertificatesResponseHeader();
						MessageHandlerStub.Status status = outHeaderInner.getStatus();
						checkBusinessFault(status);

						MessageHandlerStub.ArrayOfCertificate aCert = outHeaderInner.getCertificates();
						if (aCert != null) {
							if (log.isDebugEnabled()) {
								log.debug("Parsing certificates");
							}
							MessageHandlerStub.Certificate[] certs = aCert.getCertificate();
							CertificateFactory certFactory = CertificateFactory.getInstance("X.509");

							for (MessageHandlerStub.Certificate cert : certs) {
								// Entries without certificate data are skipped and add nothing to
								// the result.
								if (cert.getCertificate() != null) {
									if (log.isDebugEnabled()) {
										log.debug("----------------------");
										log.debug(cert.getIssuer());
										log.debug("----------------------");
									}

									// One entry's bytes may decode to several certificates, so
									// each entry becomes its own collection in the list.
									Collection<X509Certificate> certList = (Collection<X509Certificate>) certFactory.generateCertificates(new ByteArrayInputStream(cert.getCertificate().getBytes()));
									certificates.add(certList);
								}
							}
						}
					}
				}
			} finally {
				serviceClient.cleanupTransport();
			}

			// An empty result becomes SdkUserException, which the catch below hands to
			// checkException; the method returns only a non-empty list.
			if (CollectionUtils.isEmpty(certificates)) {
				throw new SdkUserException(messageSource.getMessage("error.sdk_wsclientlogic.listcertificates_no_certificates_assigned", new Object[] { channelName, type }, Locale
						.getDefault()), "sdk_wsclientlogic.listcertificates_no_certificates_assigned");
			}

		} catch (Exception e) {
			checkException(e);
		} finally {
			if (webserviceLogger.isInfoEnabled()) {
				webserviceLogger.info("listCertificates() ended.");
			}
		}

		return certificates;
	}

	// ===============================================================================
	// PRIVATE
	// ===============================================================================
	private void checkException(Exception exception) {

		// Always ends by throwing, so callers never continue past it; the full exception is logged
		// first.
		webserviceLogger.error("  Exception occured while calling KKK-WEB EBT webservice!", exception);

		if (exception instanceof AxisFault) {
			AxisFault axisFault = (AxisFault) exception;
			// Example: a response code of "503" becomes ServerHttpEnvironmentException with the
			// transport message, while "404" matches neither set and drops to the generic
			// exception at the end.
			String reponseCode = WSUtils.getReponseCodeFromAxisFault(axisFault);
			String transportMessage = WSUtils.getTransportMessageFromAxisFault(axisFault);
			String faultAction = axisFault.getFaultAction();
			QName faultCode = axisFault.getFaultCode();
			webserviceLogger.error(String.format("  reponseCode: [%s], faultCode: [%s], faultAction: [%s], transportMessage: [%s]", reponseCode, faultCode, faultAction, transportMessage));

			if (StringUtils.isNotEmpty(reponseCode)) {
				if (USER_FAULT_CODES.contains(reponseCode)) {
					throw new ServerHttpUserException(transportMessage, reponseCode, exception);
				}

				if (ENVIRONMENT_FAULT_CODES.contains(reponseCode)) {
					throw new ServerHttpEnvironmentException(transportMessage, reponseCode, exception);
				}
			}
		} else if (exception instanceof KeyStoreException) {
			throw new SdkUserException(messageSource.getMessage("error.sdk_ebttransfer.keystore_exception", null, Locale.getDefault()), "sdk_ebttransfer.keystore_exception", exception);
		}
		// BaseException subclasses, such as the status exceptions from checkBusinessFault and the
		// empty-list SdkUserException, are rethrown unchanged so their type and codes survive.
		if (exception instanceof BaseException) {
			throw (BaseException) exception;
		} else {
			throw new ServerHttpEnvironmentException(messageSource.getMessage("error.sdk_wsclientlogic.checkexception_unknown_exception", null, Locale.getDefault()),
					"sdk_wsclientlogic.checkexception_unknown_exception", exception);
		}
	}

	/**
	 * Logs the status, then maps its type to an exception class with the server's message and code
	 * and the status ID as sub-code; AllOK returns normally.
	 */
	private void checkBusinessFault(MessageHandlerStub.Status status) {
		logStatusToSecurityLog(status);

		final int id = status.getID();
		final String code = status.getCode();
		final String message = status.getMessage();
		final MessageHandlerStub.StatusType statusType = status.getType();
		BaseException exception = null;
		if (MessageHandlerStub.StatusType.AllOK.equals(statusType)) {
			return;
		} else if (MessageHandlerStub.StatusType.ClientProgramError.equals(statusType)) {
			exception = new ServerStatusInternalException(message, code);
			exception.setSubCodeId(id);
			throw exception;
		} else if (MessageHandlerStub.StatusType.UserError.equals(statusType)) {
			exception = new ServerStatusUserException(message, code);
			exception.setSubCodeId(id);
			throw exception;
		} else if (MessageHandlerStub.StatusType.MessageError.equals(statusType)) {
			exception = new ServerStatusMessageException(message, code);
			exception.setSubCodeId(id);
			throw exception;
		} else if (MessageHandlerStub.StatusType.EnvironmentError.equals(statusType)) {
			exception = new ServerStatusEnvironmentException(message, code);
			exception.setSubCodeId(id);
			throw exception;
		} else {
			throw new ServerStatusInternalException(messageSource.getMessage("error.sdk_wsclientlogic.checkbusinessfault_unknown_status_type", new Object[] { statusType }, Locale.getDefault()),
					"sdk_wsclientlogic.checkbusinessfault_unknown_status_type");
		}
	}

	private void logStatusToSecurityLog(MessageHandlerStub.Status status) {
		String message = String.format("  status.type: [%s], status.id: [%d], status.code: [%s], status.message: [%s]", status.getType(), status.getID(), status.getCode(), status.getMessage());
		// ID 0 is logged at info level and any other ID at error level, so the skipped warning IDs
		// 10506 and 10507 also reach the error log.
		if (status.getID() == 0) {
			if (webserviceLogger.isInfoEnabled()) {
				webserviceLogger.info(message);
			}
		} else {
			if (webserviceLogger.isErrorEnabled()) {
				webserviceLogger.error(message);
			}
		}
	}
}
