package com.taldalin.stubs;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the APDU relay at socket_url (host:port): a TCP server on loopback. A terminal
 * connects and sends its session id (the GUID the card cloud was given) followed by "C"; the
 * relay answers "OK". The card cloud then sends commands to that terminal with exchange()
 * ("cpu_reset", "sam_reset", "cpu_protocol;len;hex", "sam_protocol;len;hex") and gets the card's
 * hex answer. Every command and answer is kept in log.
 */
public class ApduRelayServer {
	public final List<String> log = new ArrayList<String>();
	private final Map<String, Socket> terminals = new HashMap<String, Socket>();
	private final List<Socket> connections = new ArrayList<Socket>();
	private ServerSocket server;

	/** starts on 127.0.0.1:port (0 = any free port) and returns the port */
	public int start(int port) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(new Runnable() {
			public void run() {
				while (!server.isClosed()) {
					try {
						Socket s = server.accept();
						synchronized (terminals) {
							if (server.isClosed()) {
								s.close();
								return;
							}
							connections.add(s);
						}
						register(s);
					} catch (IOException e) {
						return;
					}
				}
			}
		}, "apdu-relay");
		t.setDaemon(true);
		t.start();
		return server.getLocalPort();
	}

	public void stop() throws IOException {
		server.close();
		synchronized (terminals) {
			for (Socket s : connections) {
				s.close();
			}
			connections.clear();
			terminals.clear();
		}
	}

	private void register(Socket s) throws IOException {
		String id = read(s);
		if (!id.endsWith("C")) {
			s.close();
			return;
		}
		s.getOutputStream().write("OK".getBytes());
		synchronized (terminals) {
			terminals.put(id.substring(0, id.length() - 1), s);
			terminals.notifyAll();
		}
	}

	/** sends one command to the terminal of session guid (waiting up to timeoutMs for it) */
	public String exchange(String guid, String command, long timeoutMs) throws Exception {
		Socket s;
		synchronized (terminals) {
			long end = System.currentTimeMillis() + timeoutMs;
			while ((s = terminals.get(guid)) == null && System.currentTimeMillis() < end) {
				terminals.wait(end - System.currentTimeMillis());
			}
		}
		if (s == null) {
			throw new IOException("no terminal for session " + guid);
		}
		s.setSoTimeout((int) timeoutMs);
		s.getOutputStream().write(command.getBytes());
		String answer = read(s);
		synchronized (log) {
			log.add(command + " -> " + answer);
		}
		return answer;
	}

	private static String read(Socket s) throws IOException {
		InputStream in = s.getInputStream();
		byte[] buf = new byte[4096];
		int n = in.read(buf);
		if (n < 0) {
			throw new IOException("closed");
		}
		return new String(buf, 0, n);
	}
}
