/*
 * Converts between byte arrays and hex text, reverses arrays and packs shorts; the text-producing
 * methods route through bytesToHexString, so bcd2str and its callers get the same empty-input
 * handling.
 */
package com.dralero.smartpos.util.dataconverter;

/**
 * 十六进制与字节数组的转换
 *
 * The one hex codec of the SDK; the callers of com.dralero.util.HexUtil and
 * com.dralero.mid.util.M3HexUtil import this class. Bytes become upper-case hex without separators,
 * hex text is read in either case. Null or empty input gives "" or an empty array, never an
 * exception, because callers log device replies before checking them.
 */
public class HexUtil {

	/**
	 * 字节数组转十六进制字符串（大写）
	 */
	public static String bytesToHexString(byte[] bytes) {
		if (bytes == null || bytes.length == 0) {
			return "";
		}
		return BytesUtil.getInstance().bcdBytesToString(bytes);
	}

	/**
	 * BCD码转字符串, 每个字节两位, 与bytesToHexString相同
	 */
	public static String bcd2str(byte[] bytes) {
		return bytesToHexString(bytes);
	}

	/**
	 * 十六进制字符串转字节数组, 大小写均可
	 * An odd length or a character that is not a hex digit throws IllegalArgumentException.
	 */
	public static byte[] hexStringToByte(String hex) {
		if (hex == null) {
			// Null yields an empty array, and an empty string also falls through to a zero-length
			// result.
			return new byte[0];
		}
		if (hex.length() % 2 != 0) {
			throw new IllegalArgumentException("hex length is odd: " + hex);
		}
		byte[] result = new byte[hex.length() / 2];
		// Each output byte takes two characters, high nibble first: "0aF1" gives 0x0A then 0xF1.
		for (int i = 0; i < result.length; i++) {
			int high = Character.digit(hex.charAt(2 * i), 16);
			int low = Character.digit(hex.charAt(2 * i + 1), 16);
			// Character.digit returns -1 for a character that is not a hex digit, so one bad
			// character rejects the whole string.
			if (high < 0 || low < 0) {
				throw new IllegalArgumentException("not a hex string: " + hex);
			}
			result[i] = (byte) ((high << 4) | low);
		}
		return result;
	}

	/**
	 * 字节数组倒序, 返回新数组
	 */
	public static byte[] overTurnBytes(byte[] bytes) {
		if (bytes == null) {
			return new byte[0];
		}
		// The input array is left untouched: {1, 2, 3} yields a new array {3, 2, 1}.
		byte[] result = new byte[bytes.length];
		for (int i = 0; i < bytes.length; i++) {
			result[i] = bytes[bytes.length - 1 - i];
		}
		return result;
	}

	/**
	 * short转2个字节（高位在前）
	 */
	public static byte[] shortToBytes(short s) {
		return BytesUtil.getInstance().shortToBytes(s);
	}
}
