/*
 * Apache HttpClient socket factory that opens TLS sockets from one SSLContext built at
 * construction. The context combines the caller's key managers, which supply the client
 * certificate, with a CertCnTrustManager that checks the server against a saved certificate file
 * and an expected CN. HttpUtils.getHttpsScheme wraps it in an "https" Scheme, and the client then
 * calls createSocket and connectSocket, or the layered createSocket over an existing connection.
 */
package com.dralero.smartpos.util.net;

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
 * An SSL socket factory whose trust manager only checks that the server
 * certificate is signed by the saved certificate and that its cn field
 * matches, but doesn't check other fields such as period of validity etc. The
 * socket factory can be used when creating a standard HttpClient
 * 
 */
public class EasySSLSocketFactory implements LayeredSocketFactory,
		SocketFactory {

	private Loger log = Loger.getLogger(EasySSLSocketFactory.class);
	private SSLContext sslcontext = null;
	private KeyManagerFactory keyManagerFacoty;
	private String certifacetePath;
	private String cn;

	/**
	 * Constructs a new EasySSLSocketFactory.
	 * 
	 * @param keyManagerFacoty
	 *            The manager of key store
	 * @param certifacetePath
	 *            The path of the saved certificate
	 * @param cn
	 *            The expected cn field of the server certificate's subject
	 */

	public EasySSLSocketFactory(KeyManagerFactory keyManagerFacoty,
			String certifacetePath, String cn) {
		this.keyManagerFacoty = keyManagerFacoty;
		this.certifacetePath = certifacetePath;
		this.cn = cn;
		try {
			sslcontext = SSLContext.getInstance("TLS");
			// getKeyManagers requires the factory to be initialised first. The trust manager gets
			// a null key store, so only its client checks and issuer list use the platform
			// defaults. Checked exceptions here are only printed, and the constructor still
			// returns.
			sslcontext.init(this.keyManagerFacoty.getKeyManagers(),
					new TrustManager[] { new CertCnTrustManager(null,
							this.certifacetePath, this.cn) }, null);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (KeyManagementException e) {
			e.printStackTrace();
		} catch (KeyStoreException e) {
			e.printStackTrace();
		}
	}

	private SSLContext getSSLContext() throws IOException {
		return this.sslcontext;
	}

	/**
	 * @see SocketFactory#connectSocket(Socket, String, int, InetAddress, int,
	 *      HttpParams)
	 */
	public Socket connectSocket(Socket socket, String host, int port,
			InetAddress localAddress, int localPort, HttpParams params)
			throws IOException, UnknownHostException,
			ConnectTimeoutException {
		int connTimeout = HttpConnectionParams.getConnectionTimeout(params);
		int soTimeout = HttpConnectionParams.getSoTimeout(params);

		InetSocketAddress remoteAddress = new InetSocketAddress(host, port);
		// A socket supplied by the caller must already be an SSLSocket from this factory, or the
		// cast fails.
		SSLSocket sslsock = (SSLSocket) ((socket != null) ? socket
				: createSocket());

		// Binding happens only when a local address or a positive port is given. A negative port
		// paired with an address becomes 0, so the system picks one.
		if ((localAddress != null) || (localPort > 0)) {
			// we need to bind explicitly
			if (localPort < 0)
				localPort = 0; // indicates "any"
			InetSocketAddress isa = new InetSocketAddress(localAddress,
					localPort);
			sslsock.bind(isa);
		}

		// A timeout of 0 from the params means connect and reads wait without limit. The TLS
		// handshake, and with it the server trust check, runs on first use of the socket streams,
		// not here.
		sslsock.connect(remoteAddress, connTimeout);
		sslsock.setSoTimeout(soTimeout);
		return sslsock;

	}

	/**
	 * @see SocketFactory#createSocket()
	 */
	public Socket createSocket() throws IOException {
		return getSSLContext().getSocketFactory().createSocket();
	}

	/**
	 * @see SocketFactory#isSecure(Socket)
	 */
	public boolean isSecure(Socket socket) throws IllegalArgumentException {
		return true;
	}

	/**
	 * @see LayeredSocketFactory#createSocket(Socket, String, int, boolean)
	 */
	public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException,
			UnknownHostException {
		// Layers TLS over an already connected socket, such as a proxy tunnel; autoClose decides
		// whether closing the TLS socket also closes s.
		return getSSLContext().getSocketFactory().createSocket(s, host, port,
				autoClose);
	}

	@Override
	public boolean equals(Object obj) {
		// Every instance equals every other regardless of key managers, path or cn. This matches
		// hashCode, which depends only on the class.
		return ((obj != null) && obj.getClass().equals(EasySSLSocketFactory.class));
	}

	@Override
	public int hashCode() {
		return EasySSLSocketFactory.class.hashCode();
	}

}
