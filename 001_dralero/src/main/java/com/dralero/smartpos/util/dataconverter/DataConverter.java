/*
 * Thin static wrappers that forward hex parsing to HexUtil and binary-string conversion to
 * BytesUtil, so both share one implementation.
 */
package com.dralero.smartpos.util.dataconverter;

/**
 * 数据转换
 */
public class DataConverter {

	/**
	 * 十六进制字符串转字节数组, 大小写均可
	 */
	public static byte[] hexStringToByte(String hex) {
		return HexUtil.hexStringToByte(hex);
	}

	/**
	 * 字节数组转二进制字符串, 每字节8位, 高位在前
	 */
	public static String byteToBinaryString(byte[] bytes) {
		return BytesUtil.bytesToBinaryString(bytes);
	}
}
