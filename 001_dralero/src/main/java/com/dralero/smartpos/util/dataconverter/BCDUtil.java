/*
 * Converts BCD bytes to digit text by handing them to HexUtil.bcd2str.
 */
package com.dralero.smartpos.util.dataconverter;

/**
 * BCD码转换
 */
public class BCDUtil {

	/**
	 * BCD码转数字字符串, 每个字节两位（即十六进制文本）
	 */
	public static String bcdToStr(byte[] bytes) {
		return HexUtil.bcd2str(bytes);
	}
}
