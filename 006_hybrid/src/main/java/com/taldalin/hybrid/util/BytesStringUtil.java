/*
 * Thin hex conversion wrappers that forward to HexDump and add no behavior of their own.
 */
package com.taldalin.hybrid.util;

/**
 * 蓝牙特征值的16进制收发
 */
public class BytesStringUtil {

	public static String bytesToHexString(byte[] src) {
		return HexDump.toHexString(src);
	}

	public static byte[] hexStringToBytes(String hexString) {
		return HexDump.hexStringToByteArray(hexString);
	}
}
