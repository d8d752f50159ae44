/*
 * Walks a hex TLV string once, left to right, reading tag, then length, then value, and stores
 * each value under its tag; a repeated tag keeps only its last value. Null or empty input gives an
 * empty map.
 */
package com.dralero.smartpos.util.dataconverter;

import java.util.HashMap;
import java.util.Map;

/**
 * BER-TLV解析
 *
 * Parses hex TLV text (as the EMV kernel returns it) into a map from the upper-case tag hex to the
 * upper-case value hex. Tags take a second byte when the low five bits of the first are all set,
 * and further bytes while bit 8 is set; lengths are one byte, or 81 / 82 followed by one or two
 * length bytes. Constructed tags (such as 71 and 72) are kept whole, not opened. Malformed input
 * throws IllegalArgumentException.
 */
public class TlvUtil {

	public static Map<String, String> tlvToMap(String hexTlv) {
		Map<String, String> map = new HashMap<String, String>();
		byte[] data = HexUtil.hexStringToByte(hexTlv);
		int i = 0;
		while (i < data.length) {
			int tagStart = i;
			// Example "9F0206000000001234": 9F has its low five bits set, and 02 has bit 8 clear,
			// so the tag is 9F02, the length byte is 06 and the value is 000000001234.
			if ((data[i++] & 0x1F) == 0x1F) {
				while (true) {
					check(data, i, 1);
					if ((data[i++] & 0x80) == 0) {
						break;
					}
				}
			}
			String tag = HexUtil.bytesToHexString(copy(data, tagStart, i - tagStart));
			check(data, i, 1);
			int len = data[i++] & 0xFF;
			if (len == 0x81 || len == 0x82) {
				// 0x81 and 0x82 mean one or two following length bytes, read big-endian: 82 01 00
				// gives 256.
				int count = len & 0x7F;
				check(data, i, count);
				len = 0;
				for (int k = 0; k < count; k++) {
					len = (len << 8) | (data[i++] & 0xFF);
				}
			} else if (len > 0x7F) {
				throw new IllegalArgumentException("unsupported TLV length byte for tag " + tag);
			}
			check(data, i, len);
			map.put(tag, HexUtil.bytesToHexString(copy(data, i, len)));
			i += len;
		}
		return map;
	}

	/**
	 * Every read is checked first, so truncated input throws with the offset instead of
	 * ArrayIndexOutOfBoundsException.
	 */
	private static void check(byte[] data, int offset, int count) {
		if (offset + count > data.length) {
			throw new IllegalArgumentException("TLV data ends early at byte " + offset);
		}
	}

	private static byte[] copy(byte[] data, int offset, int count) {
		byte[] result = new byte[count];
		System.arraycopy(data, offset, result, 0, count);
		return result;
	}
}
