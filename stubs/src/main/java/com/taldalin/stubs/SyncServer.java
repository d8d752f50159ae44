/*
 * Stand-in for the app's sync server (sync_url / cc_base_url + /rs/...): a plain HTTP server on
 * loopback that serves a folder, in the protocol SyncDBAndPagesTask speaks.
 *   GET  <app>/rs/dir/version        {"hybrid_version":"yyyy-MM-dd HH:mm:ss"}, the newest file time
 *   GET  <app>/rs/dir?path=<prefix>  {"<path>":"<md5>", …} for every file under the prefix
 *   GET  <app>/rs/dir/<path>         the file
 *   POST <app>/rs/dir                the file named by the body
 *   GET  <app>/rs/db/meta2/<a,b>     the tables a and b (all when empty) of db/meta.json
 * Server paths use '\' between folders, as the app's REMOTE_WWW_PREFIX does.
 */
package com.taldalin.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class SyncServer {

	private final File root;
	private final HttpServer server;

	/** Serves root under http://127.0.0.1:port + app; port 0 takes a free one. */
	public SyncServer(File root, int port, String app) throws IOException {
		this.root = root;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext(app + "/rs/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				try {
					serve(exchange, exchange.getRequestURI().getRawPath().substring(exchange.getHttpContext().getPath().length()));
				} catch (Exception e) {
					reply(exchange, 500, String.valueOf(e).getBytes("UTF-8"));
				}
			}
		});
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void serve(HttpExchange exchange, String path) throws Exception {
		String query = exchange.getRequestURI().getRawQuery();
		if ("POST".equals(exchange.getRequestMethod()) && path.equals("dir")) {
			file(exchange, new String(read(exchange.getRequestBody()), "UTF-8").trim());
		} else if (path.equals("dir/version")) {
			String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(newest(root)));
			json(exchange, new JSONObject().put("hybrid_version", time));
		} else if (path.equals("dir") && query != null && query.startsWith("path=")) {
			String prefix = URLDecoder.decode(query.substring(5), "UTF-8");
			JSONObject list = new JSONObject();
			list(new File(root, prefix.replace('\\', '/')), prefix.endsWith("\\") ? prefix : prefix + "\\", list);
			json(exchange, list);
		} else if (path.startsWith("dir/")) {
			file(exchange, URLDecoder.decode(path.substring(4), "UTF-8"));
		} else if (path.startsWith("db/meta2/")) {
			JSONObject meta = new JSONObject(new String(read(new FileInputStream(new File(root, "db/meta.json"))), "UTF-8"));
			String entities = URLDecoder.decode(path.substring(9), "UTF-8");
			if (entities.isEmpty()) {
				json(exchange, meta);
			} else {
				JSONObject some = new JSONObject();
				for (String entity : entities.split(",")) {
					some.put(entity, meta.get(entity));
				}
				json(exchange, some);
			}
		} else {
			reply(exchange, 404, new byte[0]);
		}
	}

	private void file(HttpExchange exchange, String serverPath) throws IOException {
		File f = new File(root, serverPath.replace('\\', '/'));
		if (serverPath.contains("..") || !f.isFile()) {
			reply(exchange, 404, new byte[0]);
		} else {
			reply(exchange, 200, read(new FileInputStream(f)));
		}
	}

	private static void list(File dir, String prefix, JSONObject out) throws Exception {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				list(f, prefix + f.getName() + "\\", out);
			} else {
				StringBuilder hex = new StringBuilder();
				for (byte b : MessageDigest.getInstance("MD5").digest(read(new FileInputStream(f)))) {
					hex.append(String.format("%02x", b));
				}
				out.put(prefix + f.getName(), hex.toString());
			}
		}
	}

	private static long newest(File f) {
		long t = f.lastModified();
		File[] files = f.listFiles();
		if (files != null) {
			for (File c : files) {
				t = Math.max(t, newest(c));
			}
		}
		return t;
	}

	static byte[] read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0; ) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	private static void json(HttpExchange exchange, JSONObject body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		reply(exchange, 200, body.toString().getBytes("UTF-8"));
	}

	private static void reply(HttpExchange exchange, int code, byte[] body) throws IOException {
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
