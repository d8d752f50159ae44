package com.dralero.stub.dev_manager;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the terminal's EMV/PBOC kernel (libdm_financial_kernel_client.so with its
 * financial app and import-request clients). It keeps the AIDs and CA keys it is loaded with and
 * runs a transaction on the card in the contact slot or the contactless field: it asks for the
 * amount, selects the first loaded AID the card has, reads the application's records, asks for
 * the online PIN when the transaction wants one, goes online above the AID's floor limit (tag
 * 9F1B) and approves offline below it, and completes with the issuer's answer (tag 8A "00"
 * approves). The cryptogram (9F26) is a digest of the transaction data. Events go to
 * FinancialKernelNative's postEventFromNative as {event, data...}.
 */
class EmvKernel {

	static final String CLASS = "com.dralero.dev_manager.FinancialKernelNative";

	static final Map<String, Map<String, String>> aids = new LinkedHashMap<String, Map<String, String>>();
	/**
	 * No step of this class reads the CA keys, so no offline data authentication runs; an EMV
	 * kernel uses them to check the card's signed data before approving offline.
	 */
	static final Map<String, Map<String, String>> capks = new LinkedHashMap<String, Map<String, String>>();
	static final LinkedBlockingQueue<byte[]> answers = new LinkedBlockingQueue<byte[]>();
	static final Map<String, String> data = new LinkedHashMap<String, String>();
	static int slot;
	static int mode;
	static boolean onlineOk;

	static synchronized void clear() {
		aids.clear();
		capks.clear();
		data.clear();
	}

	/**
	 * Loads (type 1) or deletes (type 2) an AID or CA key given as TLV, keyed by the values of
	 * keyTags (9F06 AID; 9F06 RID and 9F22 index); type 3 clears the table. -1 when a key is
	 * missing.
	 */
	static synchronized int update(Map<String, Map<String, String>> table, byte[] req, String... keyTags) {
		if (req[0] == 3) {
			table.clear();
			return 0;
		}
		Map<String, String> tlv = parse(Arrays.copyOfRange(req, 1, req.length));
		String key = "";
		for (String t : keyTags) {
			if (tlv.get(t) == null) {
				return -1;
			}
			key += tlv.get(t);
		}
		if (req[0] == 2) {
			table.remove(key);
		} else {
			table.put(key, tlv);
		}
		return 0;
	}

	/** Runs a kernel step on its own thread, as the library does. */
	static void run(final String waiter, final Object ref, final Step step) {
		new Thread(new Runnable() {
			public void run() {
				byte[] out;
				try {
					out = step.run(waiter, ref);
				} catch (Exception e) {
					out = new byte[] {(byte) 133};
				}
				DeviceStandIn.post(CLASS, waiter, ref, 0, 0, 0, 0, out);
			}
		}, "emv-kernel").start();
	}

	interface Step {
		/** Returns the final event; intermediate events are sent with ask. */
		byte[] run(String waiter, Object ref) throws Exception;
	}

	/** Sends an event and waits for the answer the application gives through the import client. */
	static byte[] ask(String waiter, Object ref, byte[] event) throws Exception {
		answers.clear();
		DeviceStandIn.post(CLASS, waiter, ref, 0, 0, 0, 0, event);
		byte[] a = answers.poll(30, TimeUnit.SECONDS);
		if (a == null) {
			throw new IllegalStateException("no answer to event " + event[0]);
		}
		return a;
	}

	/**
	 * Start: amount, then application selection and reading on the card in the slot. Ends on 128
	 * (contact) or 144 (contactless), 133 when there is no card or no common AID.
	 */
	static synchronized byte[] start(String waiter, Object ref, int cardSlot, byte[] req, boolean askAmount)
			throws Exception {
		slot = cardSlot;
		mode = req.length > 1 ? req[1] : 0;
		onlineOk = false;
		if (askAmount) {
			amount(ask(waiter, ref, new byte[] {0}));
		}
		Card card = DeviceStandIn.card(slot);
		if (card == null) {
			return new byte[] {(byte) 133};
		}
		card.reset();
		String aid = null;
		for (String a : aids.keySet()) {
			byte[] r = card.apdu(Card.hex("00A40400" + String.format("%02X", a.length() / 2) + a));
			if (Card.toHex(r).endsWith("9000")) {
				aid = a;
				break;
			}
		}
		if (aid == null) {
			return new byte[] {(byte) 133};
		}
		for (int rec = 1;; rec++) {
			byte[] r = card.apdu(new byte[] {0, (byte) 0xB2, (byte) rec, 0x0C, 0});
			if (!Card.toHex(r).endsWith("9000")) {
				break;
			}
			data.putAll(parse(Arrays.copyOf(r, r.length - 2)));
		}
		data.put("4F", aid);
		data.put("84", aid);
		data.put("9C", String.format("%02X", req.length > 0 ? req[0] : 0));
		// Transaction currency and terminal country are fixed here, where an EMV kernel takes them
		// from its terminal parameters.
		data.put("5F2A", "0156");
		data.put("9F1A", "0156");
		// The TVR stays all zeros here, whereas an EMV kernel sets its bits from the checks it
		// runs during the transaction.
		data.put("95", "0000000000");
		data.put("9A", new SimpleDateFormat("yyMMdd").format(new Date()));
		data.put("9F21", new SimpleDateFormat("HHmmss").format(new Date()));
		byte[] un = new byte[4];
		new SecureRandom().nextBytes(un);
		data.put("9F37", Card.toHex(un));
		if (!data.containsKey("9F36")) {
			data.put("9F36", "0001");
		}
		return new byte[] {(byte) (slot == DeviceStandIn.RF ? 144 : 128)};
	}

	/** Amount request answer {01, amount 6 B BCD}. */
	static synchronized void amount(byte[] a) {
		data.clear();
		data.put("9F02", Card.toHex(Arrays.copyOfRange(a, 1, 7)));
		data.put("9F03", "000000000000");
	}

	/**
	 * Card action analysis: online PIN first when the transaction asked for it (event 1, data
	 * 03), then online (ARQC) above the floor limit, offline approval (TC) up to it; 149
	 * (terminated) when the card was taken away.
	 */
	static byte[] decide(String waiter, Object ref, byte[] tagList, int online, int offline) throws Exception {
		if (DeviceStandIn.card(slot) == null) {
			return new byte[] {(byte) 149};
		}
		if (mode == 1) {
			ask(waiter, ref, new byte[] {1, 3});
		}
		synchronized (EmvKernel.class) {
			String floor = aids.get(data.get("4F")).get("9F1B");
			long limit = floor == null ? 0 : Long.parseLong(floor, 16);
			// Only the amount against the floor limit decides here; an EMV kernel also weighs the
			// TVR against the action codes, and the card itself may decline or ask to go online.
			boolean goOnline = Long.parseLong(data.get("9F02")) > limit;
			data.put("9F27", goOnline ? "80" : "40");
			return result(goOnline ? online : offline, tagList);
		}
	}

	/** Issuer answer {online result, TLV (8A, 91, scripts)}: kept for the completion. */
	static synchronized byte[] onlineResponse(byte[] req) {
		Map<String, String> tlv = parse(Arrays.copyOfRange(req, 1, req.length));
		if (data.isEmpty()) {
			return new byte[] {(byte) 133};
		}
		data.putAll(tlv);
		onlineOk = req[0] == 1 && "3030".equals(tlv.get("8A"));
		return new byte[] {(byte) 128};
	}

	/**
	 * Second generation: TC when the issuer approved, AAC (declined) otherwise. A transaction the
	 * card approved offline (TC) needs none: 145 (accepted) with the first cryptogram.
	 */
	static synchronized byte[] complete(byte[] tagList, int accepted, int declined) throws Exception {
		if (data.isEmpty()) {
			return new byte[] {(byte) 133};
		}
		if ("40".equals(data.get("9F27"))) {
			return result(145, tagList);
		}
		data.put("9F27", onlineOk ? "40" : "00");
		return result(onlineOk ? accepted : declined, tagList);
	}

	/**
	 * Result frame: event, 21 bytes (CID, cryptogram, ATC, TVR, TSI, AIP, 0) then the F55 TLVs of
	 * the requested tags.
	 */
	private static byte[] result(int event, byte[] tagList) throws Exception {
		// The cryptogram is a SHA-256 digest made here and cut to 8 bytes; in EMV the card
		// computes it with its own key in answer to GENERATE AC, which this stub never sends.
		MessageDigest md = MessageDigest.getInstance("SHA-256");
		for (String t : new String[] {"9F02", "9F03", "9F1A", "95", "5F2A", "9A", "9C", "9F37", "82", "9F36", "5A", "9F27"}) {
			md.update(Card.hex(data.containsKey(t) ? data.get(t) : ""));
		}
		data.put("9F26", Card.toHex(Arrays.copyOf(md.digest(), 8)));
		String aip = data.containsKey("82") ? data.get("82") : "7C00";
		String head = data.get("9F27") + data.get("9F26") + data.get("9F36") + data.get("95") + "E800" + aip + "00";
		return Card.concat(Card.concat(new byte[] {(byte) event}, Card.hex(head)), tlv(tagList));
	}

	/** {0x80, TLVs} of the tags in a tag list held by the kernel. */
	static synchronized byte[] read(byte[] tagList) {
		return Card.concat(new byte[] {(byte) 0x80}, tlv(tagList));
	}

	/** Selects and reads the application on the card in the contact slot, else in the field. */
	static synchronized boolean select(String waiter, Object ref) throws Exception {
		data.clear();
		int s = DeviceStandIn.card(DeviceStandIn.IC) != null ? DeviceStandIn.IC : DeviceStandIn.RF;
		return (start(waiter, ref, s, new byte[0], false)[0] & 0xFF) != 133;
	}

	/** Offline balance (9F79, 6 B BCD) of the card's application: 128, or 133. */
	static synchronized byte[] balance() {
		String b = data.get("9F79");
		return b == null ? new byte[] {(byte) 133} : Card.concat(new byte[] {(byte) 128}, Card.hex(b));
	}

	/**
	 * Offline balances of a dual-currency card, {02, currency, 06, balance} for each: the first
	 * currency (9F51, 9F79), then the second (DF71, DF79; zeros when the card has none): 128, or 133.
	 */
	static synchronized byte[] doubleBalance() {
		String b = data.get("9F79");
		if (b == null) {
			return new byte[] {(byte) 133};
		}
		String second = data.containsKey("DF79") ? data.get("DF79") : "000000000000";
		String groups = "02" + currency("9F51") + "06" + b + "02" + currency("DF71") + "06" + second;
		return Card.concat(new byte[] {(byte) 128}, Card.hex(groups));
	}

	private static String currency(String tag) {
		return data.containsKey(tag) ? data.get(tag) : "0000";
	}

	/** The records of the log file that tag 9F4D (SFI, count) names, joined: 128, or 133. */
	static synchronized byte[] log() {
		Card card = DeviceStandIn.card(slot);
		String entry = data.get("9F4D");
		if (card == null || entry == null) {
			return new byte[] {(byte) 133};
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(128);
		card.apdu(Card.hex("00A4000001" + entry.substring(0, 2)));
		for (int rec = 1; rec <= Integer.parseInt(entry.substring(2, 4), 16); rec++) {
			byte[] r = card.apdu(new byte[] {0, (byte) 0xB2, (byte) rec, 0x04, 0});
			if (!Card.toHex(r).endsWith("9000")) {
				break;
			}
			out.write(r, 0, r.length - 2);
		}
		return out.toByteArray();
	}

	/** Tags as the kernel takes them: 4 bytes each, low byte first, zero padded. */
	private static byte[] tlv(byte[] tagList) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i + 4 <= tagList.length; i += 4) {
			StringBuilder tag = new StringBuilder();
			for (int j = 3; j >= 0; j--) {
				if (tagList[i + j] != 0 || tag.length() > 0) {
					tag.append(String.format("%02X", tagList[i + j]));
				}
			}
			String v = data.get(tag.toString());
			if (v != null) {
				byte[] value = Card.hex(v);
				byte[] t = Card.hex(tag.toString());
				out.write(t, 0, t.length);
				if (value.length > 127) {
					out.write(0x81);
				}
				out.write(value.length);
				out.write(value, 0, value.length);
			}
		}
		return out.toByteArray();
	}

	/** BER-TLV: primitive values by tag (hex), constructed ones opened. */
	static Map<String, String> parse(byte[] b) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		int i = 0;
		while (i < b.length) {
			int start = i;
			if ((b[i++] & 0x1F) == 0x1F) {
				while ((b[i++] & 0x80) != 0) {
				}
			}
			boolean constructed = (b[start] & 0x20) != 0;
			String tag = Card.toHex(Arrays.copyOfRange(b, start, i));
			int len = b[i++] & 0xFF;
			if (len > 0x80) {
				int n = len & 0x7F;
				len = 0;
				while (n-- > 0) {
					len = len << 8 | (b[i++] & 0xFF);
				}
			}
			byte[] v = Arrays.copyOfRange(b, i, i + len);
			i += len;
			if (constructed) {
				m.putAll(parse(v));
			} else {
				m.put(tag, Card.toHex(v));
			}
		}
		return m;
	}
}
