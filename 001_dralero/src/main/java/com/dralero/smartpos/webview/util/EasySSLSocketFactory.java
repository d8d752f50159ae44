/*
 * Socket factory for the Apache HTTP client that opens TLS sockets from one SSLContext built in
 * the constructor. That context offers the client keys from the given KeyManagerFactory and judges
 * servers through EasyX509TrustManager, which checks the server certificate against a certificate
 * file and an expected CN. connectSocket creates or reuses a socket, binds it locally if asked,
 * and connects it with the timeouts from the HttpParams. createSocket(Socket, ...) layers TLS over
 * a connection that is already open.
 */
package com.dralero.smartpos.webview.util;

import com.dralero.smartpos.bean.Loger;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * TLS socket factory using the given client keys and a trust manager that
 * pins the server certificate to a local certificate file and CN.
 */
public class EasySSLSocketFactory implements LayeredSocketFactory, SocketFactory {

    private Loger log = Loger.getLogger(EasySSLSocketFactory.class);
    private SSLContext sslcontext = null;
    private KeyManagerFactory keyManagerFacoty;
    private String certifacetePath;
    private String cn;

    private SSLContext getSSLContext() throws IOException {
        return this.sslcontext;
    }

    /**
     * @param keyManagerFacoty client key managers
     * @param certifacetePath  path of the certificate the server must be signed with
     * @param cn               expected CN of the server certificate
     */
    public EasySSLSocketFactory(KeyManagerFactory keyManagerFacoty, String certifacetePath, String cn) {
        this.keyManagerFacoty = keyManagerFacoty;
        this.certifacetePath = certifacetePath;
        this.cn = cn;
        try {
            sslcontext = SSLContext.getInstance("TLS");
            // A null KeyStore makes the trust manager's inner default manager use the platform
            // trust store, which it only consults for client checks and accepted issuers; a null
            // SecureRandom lets the provider choose its source.
            sslcontext.init(this.keyManagerFacoty.getKeyManagers(), new TrustManager[]{new EasyX509TrustManager(null, this.certifacetePath, this.cn)}, null);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        }

    }

    @Override
    public Socket connectSocket(Socket socket, String host, int port, InetAddress localAddress, int localPort, HttpParams params) throws IOException, UnknownHostException,
            ConnectTimeoutException {
        int connTimeout = HttpConnectionParams.getConnectionTimeout(params);
        int soTimeout = HttpConnectionParams.getSoTimeout(params);

        InetSocketAddress remoteAddress = new InetSocketAddress(host, port);
        // When the caller supplies no socket, an unconnected one from createSocket() is used; the
        // cast requires a socket created by an SSL socket factory.
        SSLSocket sslsock = (SSLSocket) ((socket != null) ? socket : createSocket());

        // Binds only when a local address or a positive local port is requested; if an address
        // comes with a negative port, the port becomes 0, which means any free port.
        if ((localAddress != null) || (localPort > 0)) {
            if (localPort < 0) {
                localPort = 0;
            }
            InetSocketAddress isa = new InetSocketAddress(localAddress,
                    localPort);
            sslsock.bind(isa);
        }
        // A connTimeout of 0 waits without limit; the read timeout is set after connecting, so it
        // applies to traffic rather than to the connect.
        sslsock.connect(remoteAddress, connTimeout);
        sslsock.setSoTimeout(soTimeout);
        return sslsock;
    }

    @Override
    public Socket createSocket() throws IOException {
        return getSSLContext().getSocketFactory().createSocket();
    }

    @Override
    public boolean isSecure(Socket arg0) throws IllegalArgumentException {
        // Every socket from this factory is a TLS socket, so the argument is not inspected.
        return true;
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException {
        return getSSLContext().getSocketFactory().createSocket(socket, host, port, autoClose);
    }

    @Override
    public boolean equals(Object obj) {
        // Any two instances compare equal whatever their keys, certificate path or CN, and
        // hashCode stays consistent with that by hashing the class.
        if ((obj != null) && obj.getClass().equals(EasySSLSocketFactory.class)) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return EasySSLSocketFactory.class.hashCode();
    }

}
