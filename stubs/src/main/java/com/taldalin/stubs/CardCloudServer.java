package com.taldalin.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.taldalin.hybrid.util.EncryUtil;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Stand-in for the gas card cloud at cloud_url: an HTTP server on loopback that keeps a small
 * store of accounts (card number -> password on the card, password to change it to, meter key
 * Kmm) and answers ReadCard, WriteGasCard, WriteNewCard and the A10 getInfoNet from it and from
 * the card itself. Each card carries one record in this stand-in's own layout: 4 bytes card
 * number (8 BCD digits), 1 byte buy count, 4 bytes gas (big-endian); at byte 32 of a memory
 * card's registers, at byte 0 of a CPU card's binary file 0001, which the cloud reads and writes
 * through the APDU relay under the request's GUID. Bodies are decrypted and answers encrypted
 * with encryType/encryKey ("" = plain).
 */
public class CardCloudServer {
	private static final String SELECT_APDU = "00A40000020001";
	private static final String RECORD_APDU = "00B0000009";
	public String encryType = "";
	public String encryKey = "";
	private final Map<String, String[]> accounts = new HashMap<String, String[]>();
	private final ApduRelayServer relay;
	private HttpServer server;

	public CardCloudServer(ApduRelayServer relay) {
		this.relay = relay;
	}

	/** opens an account: password on the card, password to set at the next write ("nn" = keep), Kmm */
	public void addCard(String cardNo, String password, String newPassword, String kmm) {
		accounts.put(cardNo, new String[]{password, newPassword, kmm});
	}

	/** starts on 127.0.0.1:port (0 = any free port) and returns the port */
	public int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				String path = ex.getRequestURI().getPath();
				String query = ex.getRequestURI().getRawQuery();
				JSONObject answer;
				try {
					String body = EncryUtil.decry(LogServer.body(ex.getRequestBody()), encryType, encryKey);
					if (path.endsWith("/getInfoNet")) {
						answer = infoNet(query);
					} else if (path.contains("/ReadCard")) {
						answer = readCard(new JSONObject(body));
					} else if (path.contains("/WriteGasCard")) {
						answer = write(new JSONObject(body), false);
					} else if (path.contains("/WriteNewCard")) {
						answer = write(new JSONObject(body), true);
					} else {
						ex.sendResponseHeaders(404, -1);
						ex.close();
						return;
					}
				} catch (Exception e) {
					answer = error(String.valueOf(e.getMessage()));
				}
				try {
					byte[] out = EncryUtil.encry(answer.toString(), encryType, encryKey).getBytes("UTF-8");
					ex.sendResponseHeaders(200, out.length);
					ex.getResponseBody().write(out);
				} catch (Exception e) {
					ex.sendResponseHeaders(500, -1);
				}
				ex.close();
			}
		});
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private JSONObject readCard(JSONObject req) throws Exception {
		String rec = record(req.getString("CardType"), req.optString("cardinfo"), req.optString("GUID"));
		String[] acc = accounts.get(rec.substring(0, 8));
		if (acc == null) {
			return error("卡未开户");
		}
		JSONObject ans = card(rec, req.getString("CardType"));
		if (req.has("Wsckmm")) {
			ans.put("CscKmm", acc[0]);
		}
		return ans;
	}

	private JSONObject write(JSONObject req, boolean issue) throws Exception {
		String type = req.getString("CardType");
		String data = req.getString("CardData");
		String rec = record(type, data, req.optString("GUID"));
		String cardNo = issue ? req.getString("kh") : rec.substring(0, 8);
		String[] acc = accounts.get(cardNo);
		if (acc == null) {
			return error("卡未开户");
		}
		if (!cardNo.equals(req.optString("kh"))) {
			return error("卡号不符");
		}
		int times = issue ? 0 : Integer.parseInt(rec.substring(8, 10), 16) + 1;
		long gas = (issue ? 0 : Long.parseLong(rec.substring(10, 18), 16)) + req.optLong("ql");
		String newRec = cardNo + String.format("%02X%08X", times, gas);
		String kdata = "";
		if ("7".equals(type)) {
			String sw = relay.exchange(req.getString("GUID"), "cpu_protocol;0E;00D6000009" + newRec, 5000);
			if (!sw.endsWith("9000")) {
				return error("写卡失败" + sw);
			}
		} else {
			kdata = data.substring(0, 64) + newRec + data.substring(82);
		}
		JSONObject ans = card(newRec, type);
		// a new card still has its factory password; the account's one is set while issuing
		ans.put("CscKmm", issue ? ("0".equals(type) ? "F0F0" : "FFFFFF") : acc[0]);
		ans.put("WscKmm", issue ? acc[0] : acc[1]);
		ans.put("Kmm", acc[2]);
		ans.put("Kdata", kdata);
		return ans;
	}

	private JSONObject infoNet(String query) throws Exception {
		Map<String, String> q = new HashMap<String, String>();
		for (String kv : query.split("&")) {
			String[] p = kv.split("=", 2);
			q.put(p[0], p.length > 1 ? URLDecoder.decode(p[1], "UTF-8") : "");
		}
		String rec = record(q.get("cardType"), q.get("cardReading"), q.get("cpuId"));
		String[] acc = accounts.get(rec.substring(0, 8));
		JSONObject ans = new JSONObject();
		ans.put("result", acc != null);
		if (acc != null) {
			JSONObject d = card(rec, q.get("cardType"));
			d.put("token", UUID.randomUUID().toString());
			d.put("checkPassword", acc[0]);
			d.put("serialNumber", rec.substring(0, 8));
			d.put("dllVersion", "TALDALIN");
			ans.put("data", d);
		}
		return ans;
	}

	/** the card's record: from the CPU card through the relay, else from the registers */
	private String record(String type, String cardinfo, String guid) throws Exception {
		if ("7".equals(type)) {
			relay.exchange(guid, "cpu_reset", 5000);
			relay.exchange(guid, "cpu_protocol;07;" + SELECT_APDU, 5000);
			String r = relay.exchange(guid, "cpu_protocol;05;" + RECORD_APDU, 5000);
			if (!r.endsWith("9000") || r.length() < 22) {
				throw new IOException("读卡失败" + r);
			}
			return r.substring(0, 18).toUpperCase();
		}
		return cardinfo.replace("|", "").substring(64, 82).toUpperCase();
	}

	private static JSONObject card(String rec, String type) throws Exception {
		JSONObject ans = new JSONObject();
		ans.put("Err", JSONObject.NULL);
		ans.put("Exception", JSONObject.NULL);
		ans.put("CardID", rec.substring(0, 8));
		ans.put("Times", Integer.parseInt(rec.substring(8, 10), 16));
		ans.put("Gas", Long.parseLong(rec.substring(10, 18), 16));
		ans.put("CardType", type);
		return ans;
	}

	private static JSONObject error(String msg) {
		JSONObject ans = new JSONObject();
		try {
			ans.put("Err", msg);
			ans.put("Exception", JSONObject.NULL);
		} catch (Exception e) {
			// no other key
		}
		return ans;
	}
}
