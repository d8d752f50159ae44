package com.dralero.stub.dev_manager;

import com.dralero.smartpos.util.dataconverter.TlvUtil;

import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the terminal's EMV/PBOC kernel behind FinancialAppNative, FinancialKernelNative
 * and ImportKernelRequestNative (libdm_financial_app_client.so, libdm_financial_kernel_client.so,
 * libdm_import_kernel_request_client.so); the Shadow* classes of those three hand their natives
 * here. It keeps the AIDs and CA public keys it is loaded with, detects cards in the readers,
 * and walks each step's events against the card in the reader (an EmvCard): it asks for the
 * amount (event 0), the PIN (1) and the application data (9) and waits for the answers through
 * ImportKernelRequestNative, selects the first loaded AID that the card holds, reads its records,
 * and decides by terminal action analysis: an expired card is declined, a card whose CA public
 * key is not loaded or an online PIN goes online, else the card is asked to approve offline.
 * Results are {event, 21-byte header (CID, ATC, AC, TVR, TSI, ARC, script count), F55 TLV of the
 * asked tags}. Contact steps end on 128-133 or 146, contactless ones also on 144-150.
 */
public class EmvKernel {

	private static final String APP = "com.dralero.dev_manager.FinancialAppNative";
	private static final String KERNEL = "com.dralero.dev_manager.FinancialKernelNative";

	private static final List<String> aids = new ArrayList<String>();
	private static final List<String> capks = new ArrayList<String>();
	private static final Map<String, String> data = Collections.synchronizedMap(new LinkedHashMap<String, String>());
	private static final LinkedBlockingQueue<byte[]> answers = new LinkedBlockingQueue<byte[]>();
	private static String asking;
	private static int slot = DeviceStandIn.IC;
	private static int mode;
	private static volatile boolean cancelled;

	/** Forgets the loaded AIDs and keys and the transaction in progress. */
	public static synchronized void reset() {
		aids.clear();
		capks.clear();
		data.clear();
		answers.clear();
		asking = null;
	}

	/** Drops the transaction's data and powers the card in the slot down. */
	static synchronized void end(int slot) {
		data.clear();
		Card c = DeviceStandIn.card(slot);
		if (c != null) {
			c.powered = false;
		}
	}

	/**
	 * AID (9F06) and CA public key (9F06 RID, 9F22 index, DF02 modulus) parameters: {1, TLV} adds,
	 * {2, TLV} deletes, {3} clears. 0 done, -1 refused.
	 */
	static synchronized int updateParam(boolean capk, byte[] p) {
		List<String> list = capk ? capks : aids;
		if (p.length == 1 && p[0] == 3) {
			list.clear();
			return 0;
		}
		Map<String, String> t;
		try {
			t = TlvUtil.tlvToMap(Card.toHex(Arrays.copyOfRange(p, 1, p.length)));
		} catch (IllegalArgumentException e) {
			return -1;
		}
		String id = t.get("9F06");
		if (id == null || id.length() < 10 || capk && (t.get("9F22") == null || t.get("DF02") == null)) {
			return -1;
		}
		id = capk ? id.substring(0, 10) + t.get("9F22") : id;
		if (p[0] == 1) {
			list.remove(id);
			list.add(id);
			return 0;
		}
		return p[0] == 2 && list.remove(id) ? 0 : -1;
	}

	/**
	 * Card detection {type, seconds}: contact card event 2, contactless 3, cancel 6; seconds 0
	 * looks once, below 0 without end.
	 */
	static int checkCard(final Object ref, final byte[] req) {
		cancelled = false;
		new Thread(new Runnable() {
			public void run() {
				long end = System.currentTimeMillis() + req[1] * 1000L;
				while (req[1] < 0 || System.currentTimeMillis() <= end) {
					int ev = cancelled ? 6 : DeviceStandIn.card(DeviceStandIn.IC) != null ? 2
							: DeviceStandIn.card(DeviceStandIn.RF) != null ? 3 : -1;
					if (ev >= 0) {
						slot = ev == 3 ? DeviceStandIn.RF : DeviceStandIn.IC;
						post(APP, ref, new byte[] {(byte) ev});
						return;
					}
					sleep(20);
				}
			}
		}, "emv-kernel").start();
		return 0;
	}

	static int cancel() {
		cancelled = true;
		return 0;
	}

	/** Kernel versions 1 to 4 (language, EMV, PBOC, qPBOC) as text. */
	static byte[] version(byte[] req) {
		String[] v = {"001.000.0001", "004.003.0002", "003.000.0005", "002.001.0003"};
		int k = req[0];
		return k < 1 || k > 4 ? new byte[] {1} : Card.concat(new byte[] {0}, v[k - 1].getBytes());
	}

	/** An answer through ImportKernelRequestNative: 0 if the kernel waits for this kind, else -1. */
	static synchronized int answer(String kind, byte[] d) {
		if (!kind.equals(asking)) {
			return -1;
		}
		asking = null;
		answers.add(d == null ? new byte[0] : d);
		return 0;
	}

	/** Runs one step of the kernel on its own thread; an error ends it with the event fail. */
	static int step(final String sem, final Object ref, final byte[] req, final int fail) {
		new Thread(new Runnable() {
			public void run() {
				int ev;
				byte[] out = new byte[0];
				try {
					ev = walk(sem, ref, req);
					if (ev < 0) {
						ev = -ev;
						out = frame(req);
					} else if (ev == 0x80 && sem.startsWith("readCard")) {
						out = cardData(sem);
					}
				} catch (Exception e) {
					ev = fail;
				}
				post(KERNEL, ref, Card.concat(new byte[] {(byte) ev}, out));
			}
		}, "emv-kernel").start();
		return 0;
	}

	/** Returns the final event, negative when the result frame follows it. */
	private static int walk(String sem, Object ref, byte[] req) throws Exception {
		if (sem.equals("debitCreditStartProcSem") || sem.equals("preprocessRFSem")) {
			synchronized (EmvKernel.class) {
				data.clear();
			}
			boolean rf = sem.startsWith("pre");
			slot = rf ? DeviceStandIn.RF : DeviceStandIn.IC;
			mode = !rf && req.length > 1 ? req[1] : 0;
			byte[] a = ask(ref, 0, "amount", new byte[0]);
			if (a.length != 7 || a[0] != 1) {
				return rf ? 149 : 133;
			}
			put("9C", new byte[] {req[0]});
			put("9F02", Arrays.copyOfRange(a, 1, 7));
			if (rf) {
				return 144;
			}
		}
		if (sem.equals("debitCreditStartProcSem") || sem.equals("RFStartProcSem")) {
			if (!readApp(true)) {
				return slot == DeviceStandIn.RF ? 150 : 133;
			}
			byte[] c = ask(ref, 9, "config", new byte[0]);
			if (c.length > 1 && c[0] == 1) {
				data.putAll(TlvUtil.tlvToMap(Card.toHex(Arrays.copyOfRange(c, 1, c.length))));
			}
			return slot == DeviceStandIn.RF ? 144 : 128;
		}
		if (sem.equals("debitCreditKernelProcSem") || sem.equals("RFKernelProcSem")) {
			String tvr = tvr();
			if (mode == 1) {
				byte[] p = ask(ref, 1, "pin", new byte[] {3});
				if (p.length == 0 || p[0] != 1) {
					return 133;
				}
				tvr = tvr.substring(0, 4) + "04" + tvr.substring(6);
			}
			put("95", Card.hex(tvr));
			int cid = generateAc(tvr.startsWith("40", 2) ? 0x00 : tvr.equals("0000000000") ? 0x40 : 0x80);
			boolean rf = slot == DeviceStandIn.RF;
			return cid == 0x40 ? (rf ? -145 : -129) : cid == 0x80 ? (rf ? -147 : -131) : -146;
		}
		if (sem.equals("inputOnlineRespDataSem")) {
			Map<String, String> t = TlvUtil.tlvToMap(Card.toHex(Arrays.copyOfRange(req, 1, req.length)));
			if (!"80".equals(data.get("9F27")) || t.get("8A") == null) {
				return 133;
			}
			data.put("8A", req[0] == 1 ? t.get("8A") : "5A33");
			return 128;
		}
		if (sem.equals("debitCreditCompleteProcSem") || sem.equals("RFCompleteProcSem")) {
			boolean rf = sem.startsWith("RF");
			if (!"80".equals(data.get("9F27")) || data.get("8A") == null) {
				return rf ? 149 : 133;
			}
			boolean approved = "3030".equals(data.get("8A"));
			int cid = rf ? (approved ? 0x40 : 0x00) : generateAc(approved ? 0x40 : 0x00);
			data.put("9F27", String.format("%02X", cid));
			return cid == 0x40 ? -129 : -146;
		}
		// electronic cash balances and log, read straight from the card
		slot = DeviceStandIn.card(DeviceStandIn.IC) != null ? DeviceStandIn.IC : DeviceStandIn.RF;
		return readApp(!sem.contains("Log")) ? 0x80 : 133;
	}

	private static byte[] cardData(String sem) throws Exception {
		if (sem.contains("Log")) {
			byte[] out = new byte[0];
			for (int n = 1;; n++) {
				byte[] r = apdu(new byte[] {0, (byte) 0xB2, (byte) n, 0x5C, 0});
				if (r == null) {
					return out;
				}
				out = Card.concat(out, r);
			}
		}
		String bal = get(0x9F79).get("9F79");
		if (sem.contains("Double")) {
			return Card.hex("02" + data.get("9F51") + "06" + bal + "02" + get(0xDF71).get("DF71") + "06"
					+ get(0xDF79).get("DF79"));
		}
		return Card.hex(bal);
	}

	/** Selects the first loaded AID the card holds and, if asked, reads its records. */
	private static boolean readApp(boolean records) {
		byte[] atr = DeviceStandIn.resetCard(slot, 3);
		if (atr[0] != 0) {
			return false;
		}
		for (String aid : new ArrayList<String>(aids)) {
			byte[] sel = Card.hex("00A40400" + String.format("%02X", aid.length() / 2) + aid);
			if (apdu(sel) != null) {
				data.put("4F", aid);
				data.put("84", aid);
				for (int n = 1; records; n++) {
					byte[] r = apdu(new byte[] {0, (byte) 0xB2, (byte) n, 0x0C, 0});
					if (r == null) {
						break;
					}
					data.putAll(TlvUtil.tlvToMap(TlvUtil.tlvToMap(Card.toHex(r)).get("70")));
				}
				return true;
			}
		}
		return false;
	}

	/** TVR: ODA not performed without the card's CA public key, expired application. */
	private static String tvr() {
		String key = data.get("4F").substring(0, 10) + data.get("8F");
		boolean expired = data.get("5F24").compareTo(new SimpleDateFormat("yyMMdd").format(new Date())) < 0;
		return (capks.contains(key) ? "00" : "80") + (expired ? "40" : "00") + "000000";
	}

	private static int generateAc(int p1) throws Exception {
		Date now = new Date();
		put("9A", Card.hex(new SimpleDateFormat("yyMMdd").format(now)));
		put("9F21", Card.hex(new SimpleDateFormat("HHmmss").format(now)));
		String name = data.containsKey("9F4E") ? new String(Card.hex(data.get("9F4E")), Charset.forName("GBK")) : "";
		byte[] merchant = Arrays.copyOf(name.getBytes(Charset.forName("GBK")), 20);
		String d = data.get("9F02") + "000000000000" + or("9F1A", "0156") + data.get("95") + or("5F2A", "0156")
				+ data.get("9A") + data.get("9C") + data.get("9F21") + Card.toHex(merchant);
		byte[] r = apdu(Card.concat(new byte[] {(byte) 0x80, (byte) 0xAE, (byte) p1, 0, 48}, Card.hex(d)));
		if (r == null) {
			throw new IllegalStateException("GENERATE AC refused");
		}
		data.putAll(TlvUtil.tlvToMap(TlvUtil.tlvToMap(Card.toHex(r)).get("77")));
		return Integer.parseInt(data.get("9F27"), 16);
	}

	private static Map<String, String> get(int tag) {
		byte[] r = apdu(new byte[] {(byte) 0x80, (byte) 0xCA, (byte) (tag >> 8), (byte) tag, 0});
		return TlvUtil.tlvToMap(Card.toHex(r));
	}

	/** Response data of a command that the card answers 9000, else null. */
	private static byte[] apdu(byte[] c) {
		byte[] r = DeviceStandIn.sendApdu(slot, 3, c);
		if (r[0] != 0 || r.length < 3 || r[r.length - 2] != (byte) 0x90 || r[r.length - 1] != 0) {
			return null;
		}
		return Arrays.copyOfRange(r, 1, r.length - 2);
	}

	/** The result frame: header, then the F55 TLV of the tags asked for (4 bytes each, reversed). */
	private static byte[] frame(byte[] tagList) {
		String h = or("9F27", "00") + or("9F36", "0000") + or("9F26", "0000000000000000") + or("95", "0000000000")
				+ "E800" + or("8A", "0000") + "00";
		return Card.hex(h + tlvs(tagList));
	}

	/** readKernelData: 0x80, then the TLV of each asked tag the kernel holds. */
	static synchronized byte[] read(byte[] tagList) {
		return Card.concat(new byte[] {(byte) 0x80}, Card.hex(tlvs(tagList)));
	}

	private static synchronized String tlvs(byte[] tagList) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i + 4 <= tagList.length; i += 4) {
			String tag = Card.toHex(new byte[] {tagList[i + 3], tagList[i + 2], tagList[i + 1], tagList[i]})
					.replaceFirst("^(00)+", "");
			if (data.containsKey(tag)) {
				s.append(EmvCard.tlv(tag, data.get(tag)));
			}
		}
		return s.toString();
	}

	private static synchronized void put(String tag, byte[] v) {
		data.put(tag, Card.toHex(v));
	}

	private static synchronized String or(String tag, String dflt) {
		String v = data.get(tag);
		return v == null ? dflt : v;
	}

	private static byte[] ask(Object ref, int event, String kind, byte[] body) throws Exception {
		synchronized (EmvKernel.class) {
			answers.clear();
			asking = kind;
		}
		post(KERNEL, ref, Card.concat(new byte[] {(byte) event}, body));
		byte[] a = answers.poll(10, TimeUnit.SECONDS);
		return a == null ? new byte[0] : a;
	}

	/**
	 * Calls the class's own postEventFromNative. These classes keep their semaphores and set the
	 * step before the native call, so a reply may come at once.
	 */
	private static void post(String className, Object ref, byte[] payload) {
		try {
			Class<?> cls = Class.forName(className);
			Method m = cls.getDeclaredMethod("postEventFromNative", Object.class, int.class, int.class,
					int.class, int.class, Object.class);
			m.setAccessible(true);
			m.invoke(null, ref, 0, payload[0] & 0xFF, 0, 0, payload);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void sleep(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
