/*
 * Converts between bytes and hex through the SDK's HexUtil; only the whole-array form passes null
 * through.
 */
package com.taldalin.hybrid.util;

import com.dralero.smartpos.util.dataconverter.HexUtil;

import java.util.Arrays;

/**
 * 字节与16进制字符串（大写）互转，经SDK的HexUtil；没有数据（如不带密码写卡）时为null
 */
public class HexDump {

	public static String toHexString(byte[] array) {
		if (array == null) {
			return null;
		}
		return HexUtil.bytesToHexString(array);
	}

	public static String toHexString(byte[] array, int offset, int length) {
		// Copies the requested range before converting, so offset 2 and length 3 convert bytes 2
		// to 4.
		return HexUtil.bytesToHexString(Arrays.copyOfRange(array, offset, offset + length));
	}

	public static byte[] hexStringToByteArray(String hexString) {
		return HexUtil.hexStringToByte(hexString);
	}
}
