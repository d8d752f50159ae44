package com.taldalin.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the log server that the card agent posts its logs to: an HTTP server on loopback
 * that keeps each POSTed text in received and answers 200.
 */
public class LogServer {
	public final List<String> received = new ArrayList<String>();
	private HttpServer server;

	/** starts on 127.0.0.1:port (0 = any free port) and returns the port */
	public int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				String text = body(ex.getRequestBody());
				synchronized (received) {
					received.add(text);
				}
				ex.sendResponseHeaders(200, -1);
				ex.close();
			}
		});
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	static String body(InputStream in) throws IOException {
		return new String(SyncServer.read(in), "UTF-8");
	}
}
