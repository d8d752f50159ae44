/*
 * Encrypts and decrypts message text as a pair: both directions build the same cipher from type
 * and key and differ only in mode and in which side of the Base64 step they take.
 */
package com.taldalin.hybrid.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 卡云报文加解密。type为空时原样返回；否则为javax.crypto的算法名（如AES、DES、DESede），
 * key为密钥文本，密文为Base64。
 */
public class EncryUtil {

	public static String encry(String data, String type, String key) throws Exception {
		if (type == null || "".equals(type)) {
			return data;
		}
		byte[] out = cipher(Cipher.ENCRYPT_MODE, type, key).doFinal(data.getBytes("UTF-8"));
		return Base64.encodeToString(out, Base64.NO_WRAP);
	}

	public static String decry(String data, String type, String key) throws Exception {
		if (type == null || "".equals(type)) {
			return data;
		}
		byte[] out = cipher(Cipher.DECRYPT_MODE, type, key).doFinal(Base64.decode(data, Base64.NO_WRAP));
		return new String(out, "UTF-8");
	}

	private static Cipher cipher(int mode, String type, String key) throws Exception {
		Cipher c = Cipher.getInstance(type);
		// The key algorithm is the part of type before the first slash, so "AES/ECB/PKCS5Padding"
		// gives "AES". The key's UTF-8 byte length must suit that algorithm, such as 16, 24 or 32
		// bytes for AES.
		c.init(mode, new SecretKeySpec(key.getBytes("UTF-8"), type.split("/")[0]));
		return c;
	}
}
