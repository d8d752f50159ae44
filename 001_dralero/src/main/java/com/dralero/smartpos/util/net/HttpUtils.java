/*
 * Static helpers for one-shot HTTP and HTTPS requests with Apache HttpClient, and for building
 * HttpURLConnection objects and SSL contexts from a PKCS12 file. Every doGet or doPost overload
 * ends in one of two methods. Each builds a fresh client around a single-connection manager,
 * registers an "http" scheme plus an optional caller-built "https" Scheme, sends the request,
 * decodes a 200 body using the response charset, and shuts the client down. Any non-200 status or
 * exception yields null, so callers cannot tell failures apart.
 */
package com.dralero.smartpos.util.net;

import android.net.Proxy;

import com.dralero.smartpos.bean.Loger;
import com.dralero.smartpos.util.sign.ExCertificateUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.URL;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * 
 * <p>
 * Title: HttpUtils.java
 * </p>
 * 
 * <p>
 * Description: http工具类
 * </p>
 * 
 * 
 */
public class HttpUtils {
	private static final Loger log = Loger.getLogger(HttpUtils.class);
	public static final String SECURITY_MTMS_AGREEMENT = "TLS";
	/**
	 * 格式
	 */
	public static final String SECURITY_MANAGER_ALGORITHM = "X509";
	/**
	 * 证书格式 p12
	 */
	public static final String SECURITY_KEYSTORE_TYPE = "PKCS12";
	/**
	 * 链接超时时间
	 */
	public static final int HTTP_CONNECT_TIMEOUT = 60000;
	/**
	 * 字符集
	 */
	public static final String HTTP_CHARSET_GBK = "GBK";

	public static String doGet(URL url) {
		return doGet(url, null);
	}

	public static String doGet(URL url, Scheme httpsScheme) {

		// The http scheme gets the URL's explicit port, or its protocol default (80, or 443 for
		// https) when none is given.
		Scheme httpScheme = getHttpScheme(url.getPort() == -1 ? url.getDefaultPort() : url.getPort()); // scheme 配置
		DefaultHttpClient httpClient = getHttpClient(httpScheme, httpsScheme,
				url.getPort());
		String result = null;
		try {
			HttpGet httpGet = new HttpGet(url.toURI());
			HttpResponse httpResponse = httpClient.execute(httpGet);
			// Any status other than 200, including other 2xx codes, returns null.
			if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				return null;
			} else {
				result = EntityUtils.toString(httpResponse.getEntity(),
						getContentCharset(httpResponse));
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				// Runs on every path, including the early returns, so each call's connection is
				// released; the client cannot be reused afterwards.
				httpClient.getConnectionManager().shutdown();
			} catch (Exception ignore) {
			}
		}
		return result;
	}

	public static String doPost(URL url, Map<String, String> param) {
		return doPost(url, null, param);
	}

	public static String doPost(URL url, Scheme httpsScheme,
			Map<String, String> param) {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		// Pairs are sent in the map's iteration order; a null map throws a NullPointerException
		// before any request is made.
		for (Entry<String, String> entry : param.entrySet()) {
			nvps.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}
		return doPost(url, httpsScheme, nvps);
	}

	public static String doPost(URL url, List<NameValuePair> nvps) {
		return doPost(url, null, nvps);
	}

	public static String doPost(URL url, Scheme httpsScheme,
			List<NameValuePair> nvps) {
		UrlEncodedFormEntity urlEncodedFormEntity = null;
		try {
			// Names and values are URL-encoded as GBK bytes; if the charset is unavailable, null
			// is returned without sending.
			urlEncodedFormEntity = new UrlEncodedFormEntity(nvps,
					HTTP_CHARSET_GBK);
		} catch (Exception e) {
			return null;
		}
		return doPost(url, httpsScheme, urlEncodedFormEntity);
	}

	public static String doPost(URL url, String body) {
		return doPost(url, null, body);
	}

	public static String doPost(URL url, Scheme httpsScheme, String body) {
		StringEntity stringEntity = null;
		try {
			// The body is sent as text/plain with GBK bytes.
			stringEntity = new StringEntity(body, HTTP_CHARSET_GBK);
		} catch (Exception e) {
			return null;
		}
		return doPost(url, httpsScheme, stringEntity);
	}

	public static String doPost(URL url, Scheme httpsScheme, HttpEntity entity) {
		// For an https URL, a null httpsScheme leaves no "https" entry in the registry, so execute
		// fails and null is returned.
		Scheme httpScheme = getHttpScheme(url.getPort() == -1 ? url.getDefaultPort() : url.getPort()); // scheme 配置
		DefaultHttpClient httpClient = getHttpClient(httpScheme, httpsScheme,
				url.getPort());
		String result = null;
		try {
			HttpPost httpPost = new HttpPost(url.toURI());
			httpPost.setEntity(entity);
			HttpResponse httpResponse = httpClient.execute(httpPost);
			if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				return null; // SC_OK=200
			} else {

				result = EntityUtils.toString(httpResponse.getEntity(),	getContentCharset(httpResponse));
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				httpClient.getConnectionManager().shutdown();
			} catch (Exception e) {
			}
		}
		return result;
	}

	private static DefaultHttpClient getHttpClient(Scheme httpScheme,
			Scheme httpsScheme, int port) {
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(httpScheme);
		if (httpsScheme != null) {
			registry.register(httpsScheme);
		}

		DefaultHttpClient httpClient1 = new DefaultHttpClient();
		// A fresh default client supplies only its params. The second client, built from them and
		// the single-connection manager, is the one returned, and it holds at most one open
		// connection.
		ClientConnectionManager conman = new SingleClientConnManager(httpClient1.getParams(), registry);
		DefaultHttpClient httpClient2 = new DefaultHttpClient(conman, httpClient1.getParams());
		// Both the connect and the read timeout are 60000 ms.
		httpClient2.getParams().setParameter("http.connection.timeout", HTTP_CONNECT_TIMEOUT);
		httpClient2.getParams().setParameter("http.socket.timeout", HTTP_CONNECT_TIMEOUT);
		return httpClient2;
	}

	public static Scheme getHttpScheme(int port) {
		return new Scheme("http", PlainSocketFactory.getSocketFactory(), port);
	}

	/**
	 * Loads the same PKCS12 file as both the client key store and the trust store, so the server
	 * must chain to a certificate contained in that file. The password unlocks both the store and
	 * the private key. Host names are checked with the browser-compatible verifier.
	 */
	public static Scheme getHttpsSchemeBoth(String pkcs12file, String pkcs12pass,
			int port) throws Exception {
		KeyManagerFactory keyManager = KeyManagerFactory.getInstance(SECURITY_MANAGER_ALGORITHM);
		TrustManagerFactory trustManager = TrustManagerFactory.getInstance(SECURITY_MANAGER_ALGORITHM);

		//这里用同一个keystore做trust和manager
		KeyStore mainKeyStore = ExCertificateUtil.getKeyStore(pkcs12file, SECURITY_KEYSTORE_TYPE, pkcs12pass);
		KeyStore trustKeyStore = ExCertificateUtil.getKeyStore(pkcs12file, SECURITY_KEYSTORE_TYPE, pkcs12pass);
		
		keyManager.init(mainKeyStore, pkcs12pass.toCharArray());
		trustManager.init(trustKeyStore);
		
		SSLSocketFactory socketFactory = new SSLSocketFactory(
				SECURITY_MTMS_AGREEMENT, mainKeyStore, pkcs12pass,
				trustKeyStore, null, null);
		socketFactory
				.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
		return new Scheme("https", socketFactory, port);
	}
	
	/**
	 * The client key comes from the PKCS12 file, while the server is checked by CertCnTrustManager
	 * against the certificate at certifacetePath and the expected cn instead of any trust store.
	 */
	public static Scheme getHttpsScheme(String pkcs12file, String pkcs12pass,
			int port, String certifacetePath, String cn) throws Exception {

		KeyManagerFactory keyManager = KeyManagerFactory
				.getInstance(SECURITY_MANAGER_ALGORITHM);

		KeyStore mainKeyStore = ExCertificateUtil.getKeyStore(pkcs12file,
				SECURITY_KEYSTORE_TYPE, pkcs12pass);
		keyManager.init(mainKeyStore, pkcs12pass.toCharArray());

		EasySSLSocketFactory easySocketFactory = new EasySSLSocketFactory(
				keyManager, certifacetePath, cn);
		return new Scheme("https", easySocketFactory, port);
	}

	public static HttpURLConnection getHttpURLConnection(URL url)
			throws IOException {
		HttpURLConnection connection = null;
		// android.net.Proxy reports the system-configured proxy host, or null when none is set; a
		// found proxy is used as an HTTP proxy with its reported port.
		String proxy = android.net.Proxy.getDefaultHost();
		if (proxy != null) {
			int port = android.net.Proxy.getDefaultPort();
			SocketAddress sa = new InetSocketAddress(proxy, port);
			java.net.Proxy clientProxy = new java.net.Proxy(java.net.Proxy.Type.HTTP, sa);
			connection = (HttpURLConnection) url.openConnection(clientProxy);
		} else {
			connection = (HttpURLConnection) url.openConnection();
		}
		return connection;
	}

	public static HttpsURLConnection getHttpsURLConnection(URL url,
			SSLContext ctx) throws IOException {
		HttpsURLConnection connection = null;
		String proxy = android.net.Proxy.getDefaultHost();
		if (proxy != null) {
			int port = android.net.Proxy.getDefaultPort();
			SocketAddress sa = new InetSocketAddress(proxy, port);
			java.net.Proxy clientProxy = new java.net.Proxy(java.net.Proxy.Type.HTTP, sa);
			// The cast fails with ClassCastException unless the URL is https.
			connection = (HttpsURLConnection) url.openConnection(clientProxy);
		} else {
			connection = (HttpsURLConnection) url.openConnection();
		}
		// These TLS settings apply only to this connection, not to the JVM-wide defaults.
		connection.setSSLSocketFactory(ctx.getSocketFactory());
		connection.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
		return connection;
	}

	public static SSLContext getSSLContext(String keyFileName,
			String keyFilePassword) throws Exception {
		// As in getHttpsSchemeBoth, one PKCS12 file is both key store and trust store; the null
		// random source lets the provider choose.
		SSLContext ctx = SSLContext.getInstance(SECURITY_MTMS_AGREEMENT);
		KeyManagerFactory keyManager = KeyManagerFactory
				.getInstance(SECURITY_MANAGER_ALGORITHM);
		TrustManagerFactory trustManager = TrustManagerFactory
				.getInstance(SECURITY_MANAGER_ALGORITHM);
		KeyStore mainKeyStore = ExCertificateUtil.getKeyStore(keyFileName,
				SECURITY_KEYSTORE_TYPE, keyFilePassword);
		KeyStore trustKeyStore = ExCertificateUtil.getKeyStore(keyFileName,
				SECURITY_KEYSTORE_TYPE, keyFilePassword);
		keyManager.init(mainKeyStore, keyFilePassword.toCharArray());
		trustManager.init(trustKeyStore);
		ctx.init(keyManager.getKeyManagers(), trustManager.getTrustManagers(),
				null);
		return ctx;
	}
	private static String getContentCharset(HttpResponse hr) {
        // Used when the Content-Type header is missing or names no matched charset.
        String cts = "ISO_8859-1"; //国际编码
        Header contentType = hr.getEntity().getContentType();
        if (contentType != null) {
            String type = contentType.getValue();
            // Checks run in order with a case-insensitive substring search. "text/html;
            // charset=UTF-8" and "charset = utf8" give "utf-8", "charset=GBK" gives "gbk", and
            // "charset=gb18030" keeps the default.
            if (matcher(type,"(charset)\\s?=\\s?(utf-?8)")) {
                cts = "utf-8";
            } else if (matcher(type,"(charset)\\s?=\\s?(gbk)")) {
                cts = "gbk";
            } else if (matcher(type,"(charset)\\s?=\\s?(gb2312)")) {
                cts = "gb2312";
            }
        }
        return cts;
    }
	private static boolean matcher(String str, String reg) {
        // The pattern is compiled on every call, and find() accepts a match anywhere in the
        // string.
        return Pattern.compile(reg, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE)
                      .matcher(str)
                      .find();
    }
}
