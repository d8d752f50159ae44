package com.dralero.stub.dev_manager;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for a card in one of the terminal's readers (contact IC, PSAM, contactless CPU or
 * Mifare Classic), kept in memory. A CPU card answers reset with its ATR and ISO 7816-4 commands
 * (SELECT, READ/UPDATE BINARY, READ RECORD, GET CHALLENGE) from its files; other commands get an
 * error status word. A Mifare card holds 64 blocks behind keys A/B in each sector trailer and
 * answers authentication, block reads and writes and value operations from them.
 */
public class Card {

	/** Reader error codes (the third byte of a failed reply). */
	static final int NO_CARD = 0x01, NOT_SUPPORTED = 0x02, NOT_RESET = 0x04, AUTH_FAILED = 0x10,
			NOT_AUTHENTICATED = 0x11, NOT_VALUE_BLOCK = 0x12;

	final byte[] atr;
	final byte[] uid;
	final boolean mifare;
	boolean powered;
	private final Map<String, byte[]> binaries = new HashMap<String, byte[]>();
	private final Map<String, List<byte[]>> records = new HashMap<String, List<byte[]>>();
	private String current;
	private byte[][] blocks;
	private int authSector = -1;
	private byte[] transfer;

	/** A CPU card with this ATR (hex). */
	public Card(String atrHex) {
		this.atr = hex(atrHex);
		this.uid = null;
		this.mifare = false;
	}

	private Card(byte[] uid) {
		this.uid = uid;
		this.mifare = true;
		// ATQA, SAK, then the UID: the answer to a contactless reset of a Mifare Classic 1K
		this.atr = concat(new byte[] {0x00, 0x04, 0x08}, uid);
		blocks = new byte[64][];
		for (int i = 0; i < 64; i++) {
			blocks[i] = i % 4 == 3 ? hex("FFFFFFFFFFFFFF078069FFFFFFFFFFFF") : new byte[16];
		}
		blocks[0] = concat(uid, new byte[12]);
		blocks[0][4] = (byte) (uid[0] ^ uid[1] ^ uid[2] ^ uid[3]);
	}

	/** A Mifare Classic 1K card with a 4-byte UID (hex), transport keys FFFFFFFFFFFF. */
	public static Card mifare(String uidHex) {
		return new Card(hex(uidHex));
	}

	/** A transparent file (EF, by its file id) or an application (by its DF name / AID). */
	public Card file(String id, String contentHex) {
		binaries.put(id.toUpperCase(), hex(contentHex));
		return this;
	}

	/** A record file, records numbered from 1. */
	public Card records(String id, String... recordsHex) {
		List<byte[]> l = new ArrayList<byte[]>();
		for (String r : recordsHex) {
			l.add(hex(r));
		}
		records.put(id.toUpperCase(), l);
		return this;
	}

	/** A file's content as the card holds it now (after the run's updates). */
	public byte[] file(String id) {
		return binaries.get(id.toUpperCase()).clone();
	}

	byte[] reset() {
		powered = true;
		current = null;
		authSector = -1;
		return atr;
	}

	/** Answers a command APDU: response data followed by SW1 SW2. */
	byte[] apdu(byte[] c) {
		if (c == null || c.length < 4) {
			return sw(0x6700);
		}
		if (c[0] != 0x00 && c[0] != (byte) 0x80 && c[0] != (byte) 0x84) {
			return sw(0x6E00);
		}
		int p1 = c[2] & 0xFF, p2 = c[3] & 0xFF;
		int lc = c.length > 5 ? c[4] & 0xFF : 0;
		byte[] data = c.length > 5 ? Arrays.copyOfRange(c, 5, Math.min(c.length, 5 + lc)) : new byte[0];
		// Le 00 gives the rest of the file in READ BINARY and 8 bytes in GET CHALLENGE, where ISO
		// 7816-4 reads a short Le of 00 as 256.
		int le = c.length == 5 ? c[4] & 0xFF : 0;
		switch (c[1] & 0xFF) {
		case 0xA4: {
			String id = toHex(data);
			if (!binaries.containsKey(id) && !records.containsKey(id)) {
				return sw(0x6A82);
			}
			current = id;
			if (p1 == 0x04) {
				byte[] fci = concat(new byte[] {(byte) 0x84, (byte) data.length}, data);
				return concat(concat(new byte[] {0x6F, (byte) fci.length}, fci), sw(0x9000));
			}
			return sw(0x9000);
		}
		case 0xB0:
		case 0xD6: {
			byte[] f = current == null ? null : binaries.get(current);
			if (f == null) {
				return sw(0x6986);
			}
			// P1 bit 8 is dropped, so a short EF id there, which ISO 7816-4 marks with that bit,
			// is read as an offset into the current file.
			int off = ((p1 & 0x7F) << 8) | p2;
			if ((c[1] & 0xFF) == 0xD6) {
				if (off + data.length > f.length) {
					return sw(0x6B00);
				}
				System.arraycopy(data, 0, f, off, data.length);
				return sw(0x9000);
			}
			if (off >= f.length) {
				return sw(0x6B00);
			}
			int n = le == 0 ? f.length - off : Math.min(le, f.length - off);
			return concat(Arrays.copyOfRange(f, off, off + n), sw(0x9000));
		}
		case 0xB2: {
			// P2 is ignored, so a short EF id or another ISO 7816-4 reference mode still reads
			// record P1 of the current file.
			List<byte[]> l = current == null ? null : records.get(current);
			if (l == null) {
				return sw(0x6981);
			}
			if (p1 < 1 || p1 > l.size()) {
				return sw(0x6A83);
			}
			return concat(l.get(p1 - 1), sw(0x9000));
		}
		case 0x84: {
			byte[] r = new byte[le == 0 ? 8 : le];
			new SecureRandom().nextBytes(r);
			return concat(r, sw(0x9000));
		}
		default:
			return sw(0x6D00);
		}
	}

	/**
	 * Mifare command as the reader takes it: 01 auth {keyType, block, key6, uid4}, 02 read, 03
	 * write 16 B, 04 make value block, 05 increment, 06 decrement, 07 restore, 08 transfer. Returns
	 * the status byte (0 ok) and any data, or an error code.
	 */
	byte[] m1(byte[] c) {
		if (!mifare) {
			return DeviceStandIn.fail(3, NOT_SUPPORTED);
		}
		int blk = (c[0] == 0x01 ? c[2] : c[1]) & 0xFF;
		if (blk >= 64) {
			return DeviceStandIn.fail(3, NOT_SUPPORTED);
		}
		if (c[0] == 0x01) {
			byte[] key = Arrays.copyOfRange(c, 3, 9);
			byte[] trailer = blocks[blk / 4 * 4 + 3];
			byte[] want = c[1] == 0 ? Arrays.copyOfRange(trailer, 0, 6) : Arrays.copyOfRange(trailer, 10, 16);
			if (!Arrays.equals(Arrays.copyOfRange(c, 9, 13), uid) || !Arrays.equals(key, want)) {
				authSector = -1;
				return DeviceStandIn.fail(3, AUTH_FAILED);
			}
			authSector = blk / 4;
			return new byte[] {0};
		}
		// Access bits are never checked: once either key authenticates, every block of the sector
		// can be read and written, unlike on a real Mifare Classic.
		if (authSector != blk / 4) {
			return DeviceStandIn.fail(3, NOT_AUTHENTICATED);
		}
		byte[] d = Arrays.copyOfRange(c, 2, c.length);
		switch (c[0]) {
		case 0x02:
			// Key A comes back as stored, where a real Mifare Classic always reads it as zeros.
			return concat(new byte[] {0}, blocks[blk]);
		case 0x03:
			if (blk == 0) {
				return DeviceStandIn.fail(3, NOT_SUPPORTED);
			}
			blocks[blk] = Arrays.copyOf(d, 16);
			return new byte[] {0};
		case 0x04:
			blocks[blk] = valueBlock(le32(d), blk);
			return new byte[] {0};
		case 0x05:
		case 0x06:
		case 0x07: {
			Integer v = value(blocks[blk]);
			if (v == null) {
				return DeviceStandIn.fail(3, NOT_VALUE_BLOCK);
			}
			int delta = c[0] == 0x07 ? 0 : c[0] == 0x05 ? le32(d) : -le32(d);
			transfer = valueBlock(v + delta, blk);
			return new byte[] {0};
		}
		case 0x08:
			if (transfer == null) {
				return DeviceStandIn.fail(3, NOT_VALUE_BLOCK);
			}
			blocks[blk] = valueBlock(value(transfer), blk);
			transfer = null;
			return new byte[] {0};
		default:
			return DeviceStandIn.fail(3, NOT_SUPPORTED);
		}
	}

	private static int le32(byte[] d) {
		return (d[0] & 0xFF) | (d[1] & 0xFF) << 8 | (d[2] & 0xFF) << 16 | (d[3] & 0xFF) << 24;
	}

	/** Value block: value, inverted value, value (little endian), then address, ~address twice. */
	private static byte[] valueBlock(int v, int blk) {
		byte[] b = new byte[16];
		for (int i = 0; i < 4; i++) {
			b[i] = b[8 + i] = (byte) (v >> (8 * i));
			b[4 + i] = (byte) ~b[i];
		}
		b[12] = b[14] = (byte) blk;
		b[13] = b[15] = (byte) ~blk;
		return b;
	}

	private static Integer value(byte[] b) {
		int v = le32(b);
		if (le32(Arrays.copyOfRange(b, 4, 8)) != ~v || le32(Arrays.copyOfRange(b, 8, 12)) != v) {
			return null;
		}
		return v;
	}

	static byte[] sw(int sw) {
		return new byte[] {(byte) (sw >> 8), (byte) sw};
	}

	static byte[] concat(byte[] a, byte[] b) {
		byte[] r = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}

	static byte[] hex(String s) {
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}

	static String toHex(byte[] b) {
		StringBuilder s = new StringBuilder();
		for (byte x : b) {
			s.append(String.format("%02X", x));
		}
		return s.toString();
	}
}
