package com.dralero.stub.dev_manager;

import com.dralero.dev_manager.SystemDevNative;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

/**
 * Stand-in for the terminal's system device behind SystemDevNative (libdm_system_dev_client.so):
 * its key store (a key-encryption key stored with storeKEY, under which terminal master keys are
 * decrypted), its storage records (record 0 holds the terminal's serial number, padded with 0xFF;
 * record 4 the PIN pad's serial number at bytes 12..19) and the cash drawer (each opening is
 * recorded as "cashbox").
 */
@Implements(value = SystemDevNative.class, isInAndroidSdk = false)
public class ShadowSystemDevNative {

	private static final Map<Integer, byte[]> store = new HashMap<Integer, byte[]>();
	static final String SERIAL_NUMBER = "SN000000000001";
	static String serialNumber = SERIAL_NUMBER;
	static final String VERSION = "1.0.0";

	static synchronized void clearStore() {
		store.clear();
		serialNumber = SERIAL_NUMBER;
	}

	/** Stores a 16-byte key under the index in certain[0]. */
	@Implementation
	protected static synchronized int storeKEY(byte[] key, byte[] certain) {
		store.put(certain[0] & 0xFF, key.clone());
		return 0;
	}

	/** Decrypts a key (3DES) under the stored key certain[0]; {-1} when there is none. */
	@Implementation
	protected static synchronized byte[] descrpyWKByStoreKey(byte[] wk, byte[] certain) {
		byte[] kek = store.get(certain[0] & 0xFF);
		if (kek == null) {
			return new byte[] {-1};
		}
		return ShadowPinPadNative.des(Cipher.DECRYPT_MODE, kek, wk);
	}

	/** Reads len (data[2]) bytes of record data[0]: status 0, then the record. */
	@Implementation
	protected static byte[] readStoreRecord(byte[] data) {
		byte[] record = new byte[data[2] & 0xFF];
		if (data[0] == 0) {
			Arrays.fill(record, (byte) 0xFF);
			byte[] sn = serialNumber.getBytes();
			System.arraycopy(sn, 0, record, 0, Math.min(sn.length, record.length));
		} else if (data[0] == 4 && record.length >= 20) {
			System.arraycopy("SN000001".getBytes(), 0, record, 12, 8);
		}
		return Card.concat(new byte[] {0}, record);
	}

	@Implementation
	protected static int popCashBox() {
		DeviceStandIn.record("cashbox", new byte[0]);
		return 0;
	}

	/** The system device's version: status 0, then its text. */
	@Implementation
	protected static byte[] getSystemVersion() {
		return Card.concat(new byte[] {0}, VERSION.getBytes());
	}
}
