package com.taldalin.hybrid.util;

/**
 * 字节与16进制字符串（大写）互转；没有数据（如不带密码写卡）时为null
 */
public class HexDump {
	private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

	public static String toHexString(byte[] array) {
		if (array == null) {
			return null;
		}
		return toHexString(array, 0, array.length);
	}

	public static String toHexString(byte[] array, int offset, int length) {
		char[] buf = new char[length * 2];
		for (int i = 0; i < length; i++) {
			int b = array[offset + i] & 0xFF;
			buf[i * 2] = HEX_DIGITS[b >>> 4];
			buf[i * 2 + 1] = HEX_DIGITS[b & 0x0F];
		}
		return new String(buf);
	}

	public static byte[] hexStringToByteArray(String hexString) {
		int length = hexString.length();
		byte[] buffer = new byte[length / 2];
		for (int i = 0; i < length - 1; i += 2) {
			buffer[i / 2] = (byte) ((toByte(hexString.charAt(i)) << 4) | toByte(hexString.charAt(i + 1)));
		}
		return buffer;
	}

	private static int toByte(char c) {
		int d = Character.digit(c, 16);
		if (d < 0) {
			throw new RuntimeException("Invalid hex char '" + c + "'");
		}
		return d;
	}
}
