package com.dralero.stub.dev_manager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

/**
 * Stand-in for the external PIN pad on serial port 7, which SerialPort7Native's pinPad* and
 * key/PIN/MAC/encryption natives reach (ShadowSerialPort7Native hands them on to this class). It
 * keeps its own keys: master keys per key type (0 PIN, 1 MAC, 2 data) and index, and work keys
 * decrypted under the master key of their type (check values verified). It computes PIN blocks
 * (ISO 9564 format 0 from the digits a run gives with DeviceStandIn.setPin and the PAN field), MACs
 * (ANSI X9.19) and data encryption (3DES ECB) with javax.crypto; what it shows is recorded as
 * "expinpad". Failures answer {-1}, a missing work key the pad's error 11, an entry without a PIN
 * the timeout {-3}.
 */
class ExternalPinPad {

	private static final byte[] FAIL = {-1};
	private static final String SN = "EXPINPAD00000001";
	private static final Map<Integer, byte[]> masterKeys = new HashMap<Integer, byte[]>();
	private static final Map<Integer, byte[]> workKeys = new HashMap<Integer, byte[]>();

	static synchronized void clearKeys() {
		masterKeys.clear();
		workKeys.clear();
	}

	private static int slot(int type, int index) {
		return (type & 0xFF) << 8 | (index & 0xFF);
	}

	/** A clear master key of a type (16 bytes, or 20 with its check value). */
	static synchronized byte[] downloadMkey(byte index, byte type, byte[] key) {
		if (key == null || key.length < 16 || !checks(Arrays.copyOf(key, 16), key.length == 20 ? Arrays.copyOfRange(key, 16, 20) : null)) {
			return FAIL;
		}
		masterKeys.put(slot(type, index), Arrays.copyOf(key, 16));
		return new byte[] {0};
	}

	/** A work key encrypted under the master key mkIndex of its type, with an optional check value. */
	static synchronized byte[] updateWKey(byte type, byte index, byte mkIndex, byte[] key, byte[] check) {
		byte[] mk = masterKeys.get(slot(type, mkIndex));
		if (mk == null || key == null || key.length != 16) {
			return FAIL;
		}
		byte[] clear = ShadowPinPadNative.des(Cipher.DECRYPT_MODE, mk, key);
		if (!checks(clear, check)) {
			return FAIL;
		}
		workKeys.put(slot(type, index), clear);
		return new byte[] {0};
	}

	private static boolean checks(byte[] key, byte[] check) {
		return check == null || Arrays.equals(Arrays.copyOf(ShadowPinPadNative.des(Cipher.ENCRYPT_MODE, key, new byte[8]), 4), check);
	}

	/** PIN entry: the PIN block under PIN key pikIndex, with the PAN field (16 ASCII) if given. */
	static byte[] getPin(byte pikIndex, int min, int max, byte[] text, byte[] pan, int timeout) {
		DeviceStandIn.record("expinpad", text);
		// The PIN comes at once from DeviceStandIn.pin and timeout is never read, while a real pad
		// waits for keystrokes up to that time.
		String pin = DeviceStandIn.pin;
		if (pin == null) {
			return new byte[] {-3};
		}
		byte[] pik;
		synchronized (ExternalPinPad.class) {
			pik = workKeys.get(slot(0, pikIndex));
		}
		if (pik == null) {
			return new byte[] {11};
		}
		if (pin.length() < min || pin.length() > max) {
			return new byte[] {15};
		}
		return ShadowPinPadNative.pinBlock(pin, pan == null ? new byte[8] : Card.hex(new String(pan, 0, 16)), pik);
	}

	/**
	 * ANSI X9.19 MAC of data under MAC key index (or under the process key the random makes):
	 * type bit 0x80 pads with 80 00..., otherwise 00....
	 */
	static synchronized byte[] getMac(byte mode, byte[] data, byte index, byte type, byte[] random, boolean disperse) {
		byte[] mak = workKeys.get(slot(1, index));
		if (mak == null || data == null) {
			return FAIL;
		}
		if (disperse) {
			byte[] half = ShadowPinPadNative.des(Cipher.ENCRYPT_MODE, mak, random);
			mak = Card.concat(half, half);
		}
		return ShadowPinPadNative.mac(mak, ShadowPinPadNative.pad(data, type), true);
	}

	/** 3DES ECB under data key index: mode 0 encrypts, 1 decrypts. */
	static synchronized byte[] encryptData(byte index, byte mode, byte[] data) {
		byte[] tdk = workKeys.get(slot(2, index));
		if (tdk == null || data == null || data.length % 8 != 0 || mode < 0 || mode > 1) {
			return FAIL;
		}
		return ShadowPinPadNative.des(mode == 0 ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, tdk, data);
	}

	static byte[] display(byte[] lines) {
		DeviceStandIn.record("expinpad", lines);
		return new byte[] {0};
	}

	/** Version: status 0, hardware 8, serial number 16, id 8, auth code 8, number 2, firmware 8. */
	static byte[] getVersion() {
		// Every field except the serial number stays zero, a fixed answer where a real pad reports
		// its own hardware and firmware data.
		byte[] v = new byte[51];
		System.arraycopy(SN.getBytes(), 0, v, 9, 16);
		return v;
	}
}
