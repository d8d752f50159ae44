/*
 * Runs a page's postUrl against a local HttpServer and checks both the reply and what the server
 * received. Before each test, cc_base_url is pointed at a LogServer on a free port. The app
 * uploads log lines in the background, and waitForLog polls that server's received list through
 * AppTestSupport.waitFor until the line shows up.
 */
package com.taldalin.hybrid.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;
import com.taldalin.hybrid.activity.MainActivity;
import com.taldalin.hybrid.util.CommUtil;
import com.taldalin.stubs.LogServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Pages post to a server through the app, and their log lines go to the log at cc_base_url. */
@RunWith(RobolectricTestRunner.class)
public class ProxyTest {

    private final LogServer logs = new LogServer();
    private WebView page;

    @Before
    public void open() throws Exception {
        MainActivity main = AppTestSupport.openPage(MainActivity.class, "index.html");
        // logs.start(0) returns the port it listens on, which builds the base url with /hybrid as
        // the path under it.
        CommUtil.setSharedPreference(main, "cc_base_url", "http://127.0.0.1:" + logs.start(0) + "/hybrid");
        page = main.mWebView;
    }

    @After
    public void stop() {
        logs.stop();
    }

    private void waitForLog(String text) throws Exception {
        AppTestSupport.waitFor(() -> {
            // The scan holds the list's lock for its whole run.
            synchronized (logs.received) {
                return logs.received.stream().anyMatch(l -> l.contains(text));
            }
        });
    }

    @Test
    public void postUrlAnswersWithTheServersJsonAndLogLinesAreUploaded() throws Exception {
        final String[] seen = new String[3];
        // Port 0 lets the system choose a free port, which is read back from getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/balance", exchange -> {
            seen[0] = exchange.getRequestMethod();
            seen[1] = exchange.getRequestURI().getQuery();
            seen[2] = exchange.getRequestHeaders().getFirst("Authorization");
            byte[] body = "{\"balance\":120}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/api/balance";
            // postUrl takes the url, the Authorization value and a JSON body; the server saw a
            // POST with the JSON fields moved into the query string, here kh=0001.
            JSONObject answer = AppTestSupport.call(page, "postUrl", url, "Bearer t1", "{\"kh\":\"0001\"}").getJSONObject("result");
            assertEquals(200, answer.getInt("code"));
            // The answer wraps the server's JSON as data, with the HTTP status as code.
            assertEquals(120, answer.getJSONObject("data").getInt("balance"));
            assertEquals("POST", seen[0]);
            assertEquals("kh=0001", seen[1]);
            assertEquals("Bearer t1", seen[2]);
            // The upload happens apart from the call, so the test waits for the line instead of
            // checking at once.
            waitForLog("posturl 返回");

            AppTestSupport.call(page, "log", "3号加气机开始加气");
            waitForLog("3号加气机开始加气");
        } finally {
            // stop(0) shuts the server down at once, and it sits in finally so a failed assert
            // does not leave it bound.
            server.stop(0);
        }
    }

    @Test
    public void aServerThatIsDownGivesNoCodeAndTheFailureIsLogged() throws Exception {
        int port;
        // Opening and closing a socket leaves a port that was just free, so nothing answers there
        // and the post fails.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        JSONObject answer = AppTestSupport.call(page, "postUrl", "http://127.0.0.1:" + port + "/api", "", "").getJSONObject("result");
        // A failed post gives an answer with no code at all.
        assertFalse(answer.has("code"));
        waitForLog("post执行异常");
    }
}
