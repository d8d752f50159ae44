/*
 * Builds HTTP clients and connections that present a client certificate over TLS, loading PKCS12
 * key stores through ExCertificateUtil. getHttpsSchemeBoth and getSSLContext take both the client
 * keys and the trusted certificates from the same file. getHttpsScheme instead trusts only a
 * server that matches a certificate file and CN, through EasySSLSocketFactory. Schemes from
 * getHttpScheme and the https builders are registered in getHttpClient. The URL connection helpers
 * route through the Android default proxy when one is set, and the https one installs the given
 * SSLContext.
 */
package com.dralero.smartpos.webview.util;

import com.dralero.smartpos.util.sign.ExCertificateUtil;

import android.net.Proxy;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;

public class HttpsUtil {
    public static final String SECURITY_MTMS_AGREEMENT = "TLS";
    public static final String SECURITY_MANAGER_ALGORITHM = "X509";
    public static final String SECURITY_KEYSTORE_TYPE = "PKCS12";

    /**
     * @param httpScheme  Scheme
     * @param httpsScheme Scheme, may be null
     * @param numberPort  used as connection and socket timeout
     * @return DefaultHttpClient
     */
    public static DefaultHttpClient getHttpClient(Scheme httpScheme, Scheme httpsScheme, int numberPort) {
        // httpScheme is always registered; the https scheme is optional, so a null httpsScheme
        // gives a client that knows only the first scheme.
        SchemeRegistry schemRegistry = new SchemeRegistry();
        schemRegistry.register(httpScheme);
        if (httpsScheme != null) {
            schemRegistry.register(httpsScheme);
        }

        // The first client exists only to supply default HttpParams; the real client shares those
        // params with a single-connection manager, so it serves one connection at a time.
        DefaultHttpClient tempHttpClient = new DefaultHttpClient();
        SingleClientConnManager ccm = new SingleClientConnManager(tempHttpClient.getParams(), schemRegistry);
        DefaultHttpClient httpsClient = new DefaultHttpClient(ccm, tempHttpClient.getParams());
        //设置http 连接超时
        httpsClient.getParams().setParameter("http.connection.timeout", numberPort);
        //设置http socket 超时
        httpsClient.getParams().setParameter("http.socket.timeout", numberPort);
        // numberPort is taken as milliseconds for both the connect and read timeouts, and 0 means
        // no limit.
        return httpsClient;
    }

    /**
     * 构造http 连接
     *
     * @param port int
     * @return Scheme
     */
    public static Scheme getHttpScheme(int port) {
        // Plain, unencrypted sockets, with port as the default used for http URLs that name no
        // port.
        return new Scheme("http", PlainSocketFactory.getSocketFactory(), port);
    }

    /**
     * https scheme using the same pkcs12 store for client keys and trusted certificates
     */
    public static Scheme getHttpsSchemeBoth(String pkcsPath, String storepass, int numPortHttps) throws Exception {
        SSLSocketFactory sf = null;
        // 获取KeyManagerFactory
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(SECURITY_MANAGER_ALGORITHM);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance("X509");

        //pkcs12 证书
        KeyStore kst = ExCertificateUtil.getKeyStore(pkcsPath, SECURITY_KEYSTORE_TYPE, storepass);

        // The same PKCS12 file is loaded a second time as the trust store, so only certificates
        // held in it are trusted for the server.
        KeyStore subtsk = ExCertificateUtil.getKeyStore(pkcsPath, SECURITY_KEYSTORE_TYPE, storepass);
        kmf.init(kst, storepass.toCharArray());
        tmf.init(subtsk);
        // This constructor builds its own key and trust managers from kst and subtsk; the null
        // arguments leave the SecureRandom and the host name resolver at their defaults.
        sf = new SSLSocketFactory(SECURITY_MTMS_AGREEMENT, kst, storepass, subtsk, null, null);

        // Hostnames are still checked against the server certificate, using the browser-compatible
        // rule.
        sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        Scheme sch = new Scheme("https", sf, numPortHttps);
        return sch;
    }

    /**
     * https scheme whose server certificate is checked against a local certificate and CN
     *
     * @return Scheme
     * @throws Exception
     */
    public static Scheme getHttpsScheme(String pkcsStorePath, String storepass, int numPortHttps, String cerfiticatePath, String cn) throws Exception {
        // Only the client keys come from the PKCS12 store here; trust is left to the certificate
        // file and CN given to EasySSLSocketFactory.
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(SECURITY_MANAGER_ALGORITHM);
        KeyStore kst = ExCertificateUtil.getKeyStore(pkcsStorePath, SECURITY_KEYSTORE_TYPE, storepass);
        kmf.init(kst, storepass.toCharArray());
        EasySSLSocketFactory sf = new EasySSLSocketFactory(kmf, cerfiticatePath, cn);
        Scheme sch = new Scheme("https", sf, numPortHttps);
        return sch;
    }

    /**
     * @param url URL
     * @return HttpURLConnection
     * @throws IOException
     */
    public static HttpURLConnection getHttpURLConnection(URL url) throws IOException {
        java.net.Proxy proxy = null;

        HttpURLConnection httpUrlConnection = null;
        // getDefaultHost returns null when no system proxy is configured, and then the connection
        // goes direct.
        String strProxyHost = Proxy.getDefaultHost();

        //如果代理不为空，那么说明使用的是代理模式
        if (strProxyHost != null) {
            int numPort = Proxy.getDefaultPort();
            InetSocketAddress address = new InetSocketAddress(strProxyHost, numPort);
            // The proxy is treated as an HTTP proxy at the port the system reports.
            proxy = new java.net.Proxy(java.net.Proxy.Type.HTTP, address);
            httpUrlConnection = (HttpURLConnection) url.openConnection(proxy);
        } else {
            httpUrlConnection = (HttpURLConnection) url.openConnection();
        }

        return httpUrlConnection;
    }

    /**
     * @param url      URL
     * @param mSslcxt2 SSLContext
     * @return HttpsURLConnection
     * @throws IOException
     */
    public static HttpsURLConnection getHttpsURLConnection(URL url, SSLContext mSslcxt2) throws IOException {
        java.net.Proxy proxy = null;

        HttpsURLConnection httpsURLConnection = null;
        String strProxyHost = Proxy.getDefaultHost();
        //如果代理不为空，那么说明使用的是代理模式
        if (strProxyHost != null) {
            int numPort = Proxy.getDefaultPort();
            InetSocketAddress address = new InetSocketAddress(strProxyHost, numPort);
            proxy = new java.net.Proxy(java.net.Proxy.Type.HTTP, address);
            // A URL whose scheme is not https makes this cast fail with ClassCastException.
            httpsURLConnection = (HttpsURLConnection) url.openConnection(proxy);
        } else {

            httpsURLConnection = (HttpsURLConnection) url.openConnection();
        }

        // 设置证书验证方法
        httpsURLConnection.setSSLSocketFactory(mSslcxt2.getSocketFactory());
        // Sets the process-wide default verifier, so hostname checking stays the same as for other
        // HTTPS connections even with the custom socket factory.
        httpsURLConnection.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
        return httpsURLConnection;
    }

    /**
     * SSLContext using the same pkcs12 store for client keys and trusted certificates
     *
     * @return  SSLContext
     */
    public static SSLContext getSSLContext(String pkcsKeyStorePath, String storepass) throws Exception {

        SSLContext mSslcxt2 = null;
        KeyManagerFactory kmf = null;
        TrustManagerFactory tmfx = null;
        mSslcxt2 = SSLContext.getInstance(SECURITY_MTMS_AGREEMENT);
        kmf = KeyManagerFactory.getInstance(SECURITY_MANAGER_ALGORITHM);
        tmfx = TrustManagerFactory.getInstance(SECURITY_MANAGER_ALGORITHM);
        //pkcs12 证书
        KeyStore kst = ExCertificateUtil.getKeyStore(pkcsKeyStorePath, SECURITY_KEYSTORE_TYPE, storepass);

        // Loaded twice from the same file, once for the client keys and once as the trust store,
        // so the server must present a chain that ends at a certificate held in this store.
        KeyStore subtsk = ExCertificateUtil.getKeyStore(pkcsKeyStorePath, SECURITY_KEYSTORE_TYPE, storepass);
        kmf.init(kst, storepass.toCharArray());
        tmfx.init(subtsk);
        // A null SecureRandom lets the provider choose its default source.
        mSslcxt2.init(kmf.getKeyManagers(), tmfx.getTrustManagers(), null);
        return mSslcxt2;
    }
}
