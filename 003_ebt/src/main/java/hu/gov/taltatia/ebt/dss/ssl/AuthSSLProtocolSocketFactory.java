/*
 * Builds one TLS SSLContext from the key and trust stores given at construction and hands out
 * sockets from its factory to commons-httpclient. Every createSocket variant goes through
 * getSSLContext, so the context is made on the first socket request and reused afterwards. A
 * security failure there surfaces as an unchecked AuthSSLInitializationError, not as an
 * IOException.
 */
package hu.gov.taltatia.ebt.dss.ssl;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory;

/**
 * TLS sockets for commons-httpclient that authenticate with the key in the keystore (key password = keystore
 * password) and trust the certificates of the truststore. Without a keystore no client certificate is sent;
 * without a truststore the JVM's default trust applies.
 */
public class AuthSSLProtocolSocketFactory implements SecureProtocolSocketFactory {

    private final KeyStore keystore;
    private final String keystorePassword;
    private final KeyStore truststore;
    /**
     * Built on first use by getSSLContext and kept for every later socket.
     */
    private SSLContext sslcontext;

    public AuthSSLProtocolSocketFactory(final KeyStore keystore, final String keystorePassword,
            final KeyStore truststore, final String truststorePassword) {
        this.keystore = keystore;
        this.keystorePassword = keystorePassword;
        this.truststore = truststore;
    }

    /**
     * Synchronized so that concurrent first calls build the context only once. The field is set
     * only after init succeeds, so a failed attempt leaves it null and the next call tries again.
     */
    private synchronized SSLContext getSSLContext() {
        if (sslcontext == null) {
            try {
                KeyManager[] keymanagers = null;
                if (keystore != null) {
                    KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                    // The same keystore password unlocks the key; a null password is passed on as
                    // null.
                    kmf.init(keystore, keystorePassword == null ? null : keystorePassword.toCharArray());
                    keymanagers = kmf.getKeyManagers();
                }
                TrustManager[] trustmanagers = null;
                if (truststore != null) {
                    TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                    tmf.init(truststore);
                    trustmanagers = tmf.getTrustManagers();
                }
                SSLContext context = SSLContext.getInstance("TLS");
                // The null random source makes the context use the default SecureRandom.
                context.init(keymanagers, trustmanagers, null);
                sslcontext = context;
            } catch (GeneralSecurityException e) {
                throw new AuthSSLInitializationError("SSL initialization failed: " + e.getMessage());
            }
        }
        return sslcontext;
    }

    public Socket createSocket(final String host, final int port, final InetAddress localAddress, final int localPort,
            final HttpConnectionParams params) throws IOException {
        // A missing params object and a zero timeout both mean no connect timeout. For example, a
        // getConnectionTimeout() of 0 takes the four-argument path, which connects inside the
        // factory call.
        final int timeout = params == null ? 0 : params.getConnectionTimeout();
        if (timeout == 0) {
            return createSocket(host, port, localAddress, localPort);
        }
        // The socket is created unconnected so that connect can apply the timeout. Binding first
        // keeps the caller's local address and port.
        final Socket socket = getSSLContext().getSocketFactory().createSocket();
        socket.bind(new InetSocketAddress(localAddress, localPort));
        socket.connect(new InetSocketAddress(host, port), timeout);
        return socket;
    }

    public Socket createSocket(final String host, final int port, final InetAddress clientHost, final int clientPort)
            throws IOException {
        return getSSLContext().getSocketFactory().createSocket(host, port, clientHost, clientPort);
    }

    public Socket createSocket(final String host, final int port) throws IOException {
        return getSSLContext().getSocketFactory().createSocket(host, port);
    }

    /**
     * Layers TLS over a socket that is already connected. autoClose decides whether closing the
     * TLS socket also closes the underlying one.
     */
    public Socket createSocket(final Socket socket, final String host, final int port, final boolean autoClose)
            throws IOException {
        return getSSLContext().getSocketFactory().createSocket(socket, host, port, autoClose);
    }
}
