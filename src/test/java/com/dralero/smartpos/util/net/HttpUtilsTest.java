/*
 * Drives HttpUtils, and HttpsUtil from the web-view package, against two local servers that share
 * one Echo handler. setUp makes a test CA, a terminal key store and a CA certificate file signed
 * by that CA, a plain HTTP server, and an HTTPS server that trusts only the CA and requires a
 * client certificate. Each reply repeats the request, and over HTTPS the client's CN, so a test
 * can see what the client sent and which key it showed. Failures are expected as a null result or
 * as an exception, depending on the call.
 */
package com.dralero.smartpos.util.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dralero.smartpos.util.TestCertificates;
import com.dralero.smartpos.webview.util.HttpsUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The CA is kept as a field because startHttps adds its certificate as the only one the server
     * trusts.
     */
    private TestCertificates ca;
    /**
     * File path of the PKCS12 store holding the terminal's key, stored under the name pos and
     * written together with the CA.
     */
    private String terminalStore;
    /**
     * File path of the CA certificate that the client schemes use to check the server.
     */
    private String caCer;
    private HttpServer http;
    private HttpsServer https;

    @Before
    public void setUp() throws Exception {
        ca = TestCertificates.create("root", null);
        TestCertificates terminal = TestCertificates.create("terminal", ca);
        // The store must be written before startHttps runs, and both files live in the rule's
        // folder, so they are deleted after each test.
        terminalStore = terminal.writeKeyStore(tmp.newFile("terminal.p12"), "pos", ca).getPath();
        caCer = ca.writeCertificate(tmp.newFile("ca.cer")).getPath();
        // Port 0 lets the system choose a free port, which the tests read back through
        // getAddress().getPort(); a backlog of 0 means the system default.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", new Echo());
        http.start();
        https = startHttps(TestCertificates.create("pos-server", ca, "127.0.0.1"));
    }

    @After
    public void tearDown() {
        // stop(0) closes both servers at once, with no wait for open exchanges.
        http.stop(0);
        https.stop(0);
    }

    /** A form and a body are posted in GBK; the reply is decoded by the charset it names. */
    @Test
    public void postsFormsAndReadsTheReplyInItsCharset() throws Exception {
        // LinkedHashMap keeps insertion order, so the encoded form reads station first and then
        // amount, as in the expected string.
        Map<String, String> form = new LinkedHashMap<String, String>();
        form.put("station", "南站");
        form.put("amount", "12.50");
        URL url = new URL("http://127.0.0.1:" + http.getAddress().getPort() + "/sale");

        // Echo reads the body as GBK and URL-decodes it as GBK, and its reply names charset=GBK.
        // The Chinese text comes back intact only if doPost encodes in GBK and decodes the reply
        // by that header.
        assertEquals("POST /sale station=南站&amount=12.50", HttpUtils.doPost(url, form));
        assertEquals("POST /sale 加油", HttpUtils.doPost(url, "加油"));
        // A GET sends no body, so Echo adds nothing after the path.
        assertEquals("GET /sale", HttpUtils.doGet(url));
    }

    /** Over HTTPS the terminal shows its key and accepts only a server signed by the saved certificate with the expected CN. */
    @Test
    public void httpsChecksTheServerAndShowsTheTerminalKey() throws Exception {
        int port = https.getAddress().getPort();
        URL url = new URL("https://127.0.0.1:" + port + "/status");

        // The last two arguments are the CA certificate the server must chain to and the CN it
        // must carry. The words "from terminal" in the reply show that the terminal's key was used
        // for client authentication.
        Scheme pinned = HttpUtils.getHttpsScheme(terminalStore, TestCertificates.PASSWORD, port, caCer, "pos-server");
        assertEquals("GET /status from terminal", HttpUtils.doGet(url, pinned));

        Scheme webPinned = HttpsUtil.getHttpsScheme(terminalStore, TestCertificates.PASSWORD, port, caCer, "pos-server");
        // The client gets a plain scheme on port 80 and the pinned HTTPS scheme; only the HTTPS
        // one is used here.
        DefaultHttpClient client = HttpsUtil.getHttpClient(HttpsUtil.getHttpScheme(80), webPinned, 10000);
        assertEquals("GET /status from terminal",
                EntityUtils.toString(client.execute(new HttpGet(url.toURI())).getEntity(), "GBK"));
        // Shutting down the connection manager closes the pooled connection, so it does not
        // outlive the test.
        client.getConnectionManager().shutdown();

        // This route builds a bare SSLContext from the key store alone and opens an
        // HttpsURLConnection with it.
        SSLContext context = HttpUtils.getSSLContext(terminalStore, TestCertificates.PASSWORD);
        HttpsURLConnection connection = HttpUtils.getHttpsURLConnection(url, context);
        assertEquals("GET /status from terminal", new String(read(connection.getInputStream()), "GBK"));
        connection.disconnect();
    }

    @Test
    public void untrustedServersFailedRequestsAndPortlessUrlsGiveNull() throws Exception {
        int port = https.getAddress().getPort();
        URL url = new URL("https://127.0.0.1:" + port + "/status");
        // Same CA but an expected CN of "other", which the server's pos-server certificate does
        // not carry, so doGet gives null.
        assertNull(HttpUtils.doGet(url, HttpUtils.getHttpsScheme(terminalStore, TestCertificates.PASSWORD, port, caCer, "other")));
        String strangerCer = TestCertificates.create("stranger", null).writeCertificate(tmp.newFile("s.cer")).getPath();
        // A self-signed stranger certificate did not sign the server's certificate, so the check
        // fails and doGet gives null.
        assertNull(HttpUtils.doGet(url, HttpUtils.getHttpsScheme(terminalStore, TestCertificates.PASSWORD, port, strangerCer, "pos-server")));
        // Echo answers /missing with 404, and a non-success status also gives null.
        assertNull(HttpUtils.doGet(new URL("http://127.0.0.1:" + http.getAddress().getPort() + "/missing")));
        // no port: the scheme's own port (nothing listens on 80 here), not an exception
        assertNull(HttpUtils.doGet(new URL("http://127.0.0.1/sale")));
        // The lone key store holds a self-signed key, not one signed by the CA the server trusts,
        // so execute must throw rather than return a response.
        Scheme both = HttpsUtil.getHttpsSchemeBoth(TestCertificates.create("lone", null)
                .writeKeyStore(tmp.newFile("lone.p12"), "pos").getPath(), TestCertificates.PASSWORD, port);
        try {
            HttpsUtil.getHttpClient(HttpsUtil.getHttpScheme(80), both, 10000).execute(new HttpGet(url.toURI()));
            org.junit.Assert.fail();
        } catch (Exception expected) {
        }
        try {
            // A wrong store password makes getSSLContext throw; unlike doGet, it has no null
            // result.
            HttpUtils.getSSLContext(terminalStore, "wrong");
            org.junit.Assert.fail();
        } catch (Exception expected) {
        }
    }

    /**
     * Builds the test's HTTPS server: key managers from the server's own store, and trust managers
     * that accept only certificates signed by the CA.
     */
    private HttpsServer startHttps(TestCertificates server) throws Exception {
        File store = server.writeKeyStore(tmp.newFile("server.p12"), "server");
        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(new java.io.FileInputStream(store), TestCertificates.PASSWORD.toCharArray());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, TestCertificates.PASSWORD.toCharArray());
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        // Loading with null creates an empty in-memory store to which the single CA entry is
        // added.
        trusted.load(null, null);
        trusted.setCertificateEntry("ca", ca.certificate);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trusted);
        // the platform's TLS (Conscrypt, as on a device): the JDK's own fails beside it
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        // Port 0 again, so each test's HTTPS server gets its own free port.
        HttpsServer server1 = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server1.setHttpsConfigurator(new HttpsConfigurator(context) {
            @Override
            public void configure(HttpsParameters params) {
                // Starts from the context's default parameters and only adds the demand for a
                // client certificate, so any handshake without a CA-signed client key fails.
                javax.net.ssl.SSLParameters ssl = getSSLContext().getDefaultSSLParameters();
                ssl.setNeedClientAuth(true);
                params.setSSLParameters(ssl);
            }
        });
        server1.createContext("/", new Echo());
        server1.start();
        return server1;
    }

    /** Replies with the method, path and form body, or the client's CN over HTTPS, in GBK. */
    private static class Echo implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) {
            try {
                String path = exchange.getRequestURI().getPath();
                // The body is decoded twice: first GBK bytes to text, then percent-escapes as GBK.
                // This accepts both raw and URL-encoded GBK forms.
                String body = URLDecoder.decode(new String(read(exchange.getRequestBody()), "GBK"), "GBK");
                String reply = exchange.getRequestMethod() + " " + path + (body.isEmpty() ? "" : " " + body);
                if (exchange instanceof HttpsExchange) {
                    String peer = ((HttpsExchange) exchange).getSSLSession().getPeerPrincipal().getName();
                    // The peer name is expected to start with "CN=" and have another field after a
                    // comma, so for "CN=terminal,O=x" the characters from 3 up to the comma give
                    // "terminal". With no comma, indexOf returns -1, substring throws, and the
                    // catch closes the exchange without a reply.
                    reply += " from " + peer.substring(3, peer.indexOf(','));
                }
                byte[] bytes = reply.getBytes("GBK");
                exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=GBK");
                // Only /missing gets 404, which lets the tests check how failed requests are
                // handled; the length sent is that of the GBK bytes, not of the characters.
                exchange.sendResponseHeaders(path.equals("/missing") ? 404 : 200, bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            } catch (Exception e) {
                // Any failure closes the exchange, so the client gets an error instead of waiting
                // for a reply.
                exchange.close();
            }
        }
    }

    /**
     * Reads the stream to its end in 1024-byte chunks, where read returns -1 at the end, then
     * closes it and returns every byte.
     */
    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
