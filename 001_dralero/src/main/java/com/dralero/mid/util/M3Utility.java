/*
 * Static helpers: a hex dump of byte arrays for logging, and a lookup of the machine's first
 * usable IPv4 address.
 */
package com.dralero.mid.util;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

public final class M3Utility {

	/**
	 * 字节数组转为日志用的十六进制文本，每字节两位大写，空格分隔，每16字节换行。null得到"null"。
	 */
	public static String byteToString(byte[] data) {
		if (data == null) {
			return "null";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < data.length; i++) {
			if (i > 0) {
				// Puts a separator before every byte except the first: a newline when i is a
				// multiple of 16, otherwise a space. For example, 17 bytes give 16 on the first
				// line and 1 on the second.
				sb.append(i % 16 == 0 ? '\n' : ' ');
			}
			// Masking with 0xFF passes the unsigned value, so -1 becomes 255 and prints as FF.
			sb.append(String.format("%02X", data[i] & 0xFF));
		}
		return sb.toString();
	}

	/**
	 * 本机第一个已启用、非回环网卡的IPv4地址，没有时为null
	 */
	public static String getLocalIpAddress() throws Exception {
		Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
		// NetworkInterface.getNetworkInterfaces may return null when no interfaces are found, and
		// the null check then ends the search with null.
		while (nis != null && nis.hasMoreElements()) {
			NetworkInterface ni = nis.nextElement();
			if (!ni.isUp() || ni.isLoopback()) {
				continue;
			}
			Enumeration<InetAddress> addrs = ni.getInetAddresses();
			while (addrs.hasMoreElements()) {
				InetAddress addr = addrs.nextElement();
				if (addr instanceof Inet4Address) {
					return addr.getHostAddress();
				}
			}
		}
		return null;
	}
}
