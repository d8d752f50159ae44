/*
 * Runs DES or triple DES in ECB mode without padding; every public method, whether it takes bytes
 * or hex, ends in crypt, which picks the algorithm from the key length alone. The hex forms parse
 * the key and data with HexUtil and format the result back, so input of odd length or with non-hex
 * characters fails before any cipher work.
 */
package com.dralero.smartpos.util.dataconverter;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES / 3DES 加解密（ECB, 无填充）
 *
 * The one DES utility of the SDK; the callers of com.dralero.mid.bean.SecurityUtil import this
 * class. Keys of 8 bytes give single DES; keys of 16 bytes are two-key 3DES (K1 K2 K1), keys of
 * 24 bytes three-key 3DES. Data must be a multiple of 8 bytes. The String forms take and return
 * hex. Bad keys or data throw IllegalArgumentException.
 */
public class SecurityUtil {

	public SecurityUtil() {
	}

	public static byte[] encryptDes(byte[] key, byte[] data) {
		return crypt(Cipher.ENCRYPT_MODE, key, data);
	}

	public static byte[] decryptDes(byte[] key, byte[] data) {
		return crypt(Cipher.DECRYPT_MODE, key, data);
	}

	/**
	 * Takes the same path as decryptDes: whether this is single or triple DES depends only on the
	 * key passed.
	 */
	public static byte[] decrypt3Des(byte[] key, byte[] data) {
		return crypt(Cipher.DECRYPT_MODE, key, data);
	}

	public static byte[] hexStringToByte(String hex) {
		return HexUtil.hexStringToByte(hex);
	}

	public static String bcd2str(byte[] bytes) {
		return HexUtil.bcd2str(bytes);
	}

	/**
	 * 两个等长数组异或; 为空或长度不同时返回null
	 */
	public static byte[] xor(byte[] data1, byte[] data2) {
		return BytesUtil.getInstance().xor(data1, data2);
	}

	public String encryptDES(String data, String key) {
		return cryptHex(Cipher.ENCRYPT_MODE, data, key);
	}

	public static String decryptDES(String data, String key) {
		return cryptHex(Cipher.DECRYPT_MODE, data, key);
	}

	public String encrype3DES(String data, String key) {
		return cryptHex(Cipher.ENCRYPT_MODE, data, key);
	}

	public String decrypt3DES(String data, String key) {
		return cryptHex(Cipher.DECRYPT_MODE, data, key);
	}

	private static String cryptHex(int mode, String data, String key) {
		return HexUtil.bytesToHexString(crypt(mode, HexUtil.hexStringToByte(key), HexUtil.hexStringToByte(data)));
	}

	private static byte[] crypt(int mode, byte[] key, byte[] data) {
		try {
			Cipher cipher;
			if (key.length == 8) {
				cipher = Cipher.getInstance("DES/ECB/NoPadding");
				cipher.init(mode, new SecretKeySpec(key, "DES"));
			} else {
				// A 16-byte key is widened to 24 bytes by copying its first 8 bytes to the end (K1
				// K2 K1); a 24-byte key is copied as is.
				byte[] key24 = new byte[24];
				// A key shorter than 16 bytes, other than an 8-byte one, fails this copy, and the
				// catch below turns that into IllegalArgumentException.
				System.arraycopy(key, 0, key24, 0, 16);
				System.arraycopy(key, key.length == 24 ? 16 : 0, key24, 16, 8);
				cipher = Cipher.getInstance("DESede/ECB/NoPadding");
				cipher.init(mode, new SecretKeySpec(key24, "DESede"));
			}
			return cipher.doFinal(data);
		} catch (Exception e) {
			throw new IllegalArgumentException("DES failed: " + e.getMessage(), e);
		}
	}
}
