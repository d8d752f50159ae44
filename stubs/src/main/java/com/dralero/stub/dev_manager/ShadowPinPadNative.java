package com.dralero.stub.dev_manager;

import com.dralero.dev_manager.PinPadNative;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the built-in PIN pad behind PinPadNative (libdm_pin_pad_client.so). It keeps
 * the keys it is loaded with (master keys in clear, work keys decrypted under their master key,
 * check values verified) and computes PIN blocks (ISO 9564 format 0 from the digits a run gives
 * with DeviceStandIn.setPin, and the PAN), MACs and data
 * encryption with javax.crypto (DES/3DES).
 */
@Implements(value = PinPadNative.class, isInAndroidSdk = false)
public class ShadowPinPadNative {

	private static final String CLASS = "com.dralero.dev_manager.PinPadNative";
	private static final int TMK = 0, PIK = 1, MAK = 2, TDK = 3;
	private static final Map<Integer, byte[]> keys = new HashMap<Integer, byte[]>();
	private static volatile int entry;

	static synchronized void clearKeys() {
		keys.clear();
	}

	/**
	 * Key package: control (low nibble 0 TMK, 1 PIK, 2 MAK, 3 TDK; 0x8_ with check value), master
	 * key index, work key index, FF FF, key (16 B), check value (4 B).
	 */
	@Implementation
	protected static synchronized int downloadKey(byte[] p) {
		int kind = p[0] & 0x0F;
		byte[] key = Arrays.copyOfRange(p, 5, 21);
		if (kind != TMK) {
			byte[] mk = keys.get(p[1] & 0xFF);
			if (mk == null) {
				return -1;
			}
			key = des(Cipher.DECRYPT_MODE, mk, key);
		}
		if ((p[0] & 0xF0) == 0x80
				&& !Arrays.equals(Arrays.copyOf(des(Cipher.ENCRYPT_MODE, key, new byte[8]), 4),
						Arrays.copyOfRange(p, 21, 25))) {
			return -1;
		}
		keys.put(kind == TMK ? p[1] & 0xFF : kind << 8 | (p[2] & 0xFF), key);
		return 0;
	}

	/**
	 * PIN entry {work key, mode, min, max, [random 8], [PAN field 16 ASCII]}: one key event per
	 * digit, then the PIN block; with no PIN given the pad times out.
	 */
	@Implementation
	protected static int getPIN(final Object obj, byte[] cmd) {
		final int mine = ++entry;
		final String pin = DeviceStandIn.pin;
		if (pin == null) {
			new Thread(new Runnable() {
				public void run() {
					try {
						DeviceStandIn.awaitWaiter(Class.forName(CLASS), "getPinSem", obj);
						Thread.sleep(500);
					} catch (Exception e) {
						return;
					}
					if (entry == mine) {
						DeviceStandIn.reply(CLASS, "getPinSem", obj, 0, 0, 0x89, 0, new byte[] {(byte) 0x89, 0, 0});
					}
				}
			}).start();
			return 0;
		}
		int mode = cmd[1] & 0xFF;
		byte[] pik = keys.get(PIK << 8 | (cmd[0] & 0xFF));
		if (pik == null || pin.length() < cmd[2] || pin.length() > cmd[3]) {
			DeviceStandIn.reply(CLASS, "getPinSem", obj, 0, 0, 0x09, 0, new byte[] {0x09, 1, 0, 0});
			return 0;
		}
		byte[] pan = (mode & 0x08) != 0 ? Card.hex(new String(cmd, cmd.length - 16, 16)) : new byte[8];
		byte[] block = pinBlock(pin, pan, pik);
		Object[] events = new Object[pin.length() + 1];
		for (int i = 0; i < pin.length(); i++) {
			events[i] = new byte[] {0x09, 2, (byte) (i + 1)};
		}
		events[pin.length()] = Card.concat(new byte[] {0x09, 0, 8}, block);
		DeviceStandIn.reply(CLASS, "getPinSem", obj, 0, 0, 0x09, 0, events);
		return 0;
	}

	@Implementation
	protected static int cancelGetPIN(byte class1) {
		entry++;
		return 0;
	}

	/**
	 * MAC {mode, key, type, [random 8 when mode is 1 or 0x41], data}: type 3 the UnionPay ECB MAC,
	 * 7 XOR of the blocks under 3DES, 2/4/6 ANSI X9.19, others 3DES CBC; type bit 0x80 pads with
	 * 80 00...
	 */
	@Implementation
	protected static synchronized byte[] calcMAC(byte[] c) {
		byte[] mak = keys.get(MAK << 8 | (c[1] & 0xFF));
		if (mak == null) {
			return new byte[] {1};
		}
		int type = c[2] & 0x7F;
		byte[] data = pad(Arrays.copyOfRange(c, c[0] == 1 || c[0] == 0x41 ? 11 : 3, c.length), c[2]);
		if (type == 3 || type == 7) {
			byte[] mac = new byte[8];
			for (int i = 0; i < data.length; i++) {
				mac[i % 8] ^= data[i];
			}
			if (type == 7) {
				return Card.concat(new byte[] {0}, des(Cipher.ENCRYPT_MODE, mak, mac));
			}
			byte[] h = Card.toHex(mac).getBytes();
			byte[] e = des(Cipher.ENCRYPT_MODE, mak, Arrays.copyOf(h, 8));
			for (int i = 0; i < 8; i++) {
				e[i] ^= h[8 + i];
			}
			e = des(Cipher.ENCRYPT_MODE, mak, e);
			return Card.concat(new byte[] {0}, Arrays.copyOf(Card.toHex(e).getBytes(), 8));
		}
		return Card.concat(new byte[] {0}, mac(mak, data, type == 2 || type == 4 || type == 6));
	}

	/** ISO 9564 format 0 PIN block of pin and the account field pan (8 bytes), 3DES under pik. */
	static byte[] pinBlock(String pin, byte[] pan, byte[] pik) {
		StringBuilder field = new StringBuilder("0" + Integer.toHexString(pin.length()) + pin);
		while (field.length() < 16) {
			field.append('F');
		}
		byte[] block = Card.hex(field.toString());
		for (int i = 0; i < 8; i++) {
			block[i] ^= pan[i];
		}
		return des(Cipher.ENCRYPT_MODE, pik, block);
	}

	/** Data padded with 80 when type has bit 0x80, then with zeros to whole 8-byte blocks. */
	static byte[] pad(byte[] data, int type) {
		if ((type & 0x80) != 0) {
			data = Card.concat(data, new byte[] {(byte) 0x80});
		}
		return Arrays.copyOf(data, (data.length + 7) / 8 * 8);
	}

	/** CBC MAC of padded data: ANSI X9.19 (single DES under the left half, 3DES last) or all 3DES. */
	static byte[] mac(byte[] mak, byte[] data, boolean x919) {
		byte[] left = Arrays.copyOf(mak, 8);
		byte[] mac = new byte[8];
		for (int i = 0; i < data.length; i += 8) {
			for (int j = 0; j < 8; j++) {
				mac[j] ^= data[i + j];
			}
			mac = x919 && i + 8 < data.length ? single(Cipher.ENCRYPT_MODE, left, mac)
					: des(Cipher.ENCRYPT_MODE, mak, mac);
		}
		return mac;
	}

	/**
	 * Encryption {mode, key, [random 8 when mode is 1], data}: 3DES ECB under the TDK, or under the
	 * process key (the random encrypted under the TDK).
	 */
	@Implementation
	protected static synchronized byte[] TDKDataEncrypt(byte[] c) {
		byte[] tdk = keys.get(TDK << 8 | (c[1] & 0xFF));
		if (tdk == null) {
			return new byte[] {1};
		}
		int off = 2;
		if (c[0] == 1) {
			byte[] r = Arrays.copyOfRange(c, 2, 10);
			tdk = Card.concat(des(Cipher.ENCRYPT_MODE, tdk, r), des(Cipher.ENCRYPT_MODE, tdk, r));
			off = 10;
		}
		return Card.concat(new byte[] {0}, des(Cipher.ENCRYPT_MODE, tdk, Arrays.copyOfRange(c, off, c.length)));
	}

	@Implementation
	protected static byte[] getRandomNum() {
		byte[] r = new byte[8];
		new SecureRandom().nextBytes(r);
		return Card.concat(new byte[] {0}, r);
	}

	/** 3DES ECB with a 16-byte (two-key) or 24-byte key, no padding. */
	static byte[] des(int mode, byte[] key, byte[] data) {
		try {
			byte[] k = key.length == 16 ? Card.concat(key, Arrays.copyOf(key, 8)) : key;
			Cipher c = Cipher.getInstance("DESede/ECB/NoPadding");
			c.init(mode, new SecretKeySpec(k, "DESede"));
			return c.doFinal(data);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] single(int mode, byte[] key, byte[] data) {
		try {
			Cipher c = Cipher.getInstance("DES/ECB/NoPadding");
			c.init(mode, new SecretKeySpec(key, "DES"));
			return c.doFinal(data);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
