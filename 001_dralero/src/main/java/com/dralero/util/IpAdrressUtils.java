/*
 * Converts an IPv4 address between dotted text and a packed int.
 */
package com.dralero.util;

/**
 * IPv4 地址与整数互转：第一段在最高字节，"192.168.1.10" 即 0xC0A8010A。
 */
public class IpAdrressUtils {

    /**
     * Unsigned shifts make high addresses work: 0xC0A8010A is negative as an int (-1062731510) and
     * still prints as 192.168.1.10.
     */
    public static String intToIp(int ip) {
        return ((ip >>> 24) & 0xFF) + "." + ((ip >>> 16) & 0xFF) + "."
                + ((ip >>> 8) & 0xFF) + "." + (ip & 0xFF);
    }

    /**
     * 非法或为空的地址返回 0
     */
    public static int ipToInt(String ip) {
        if (ip == null) {
            return 0;
        }
        // The -1 limit keeps empty trailing parts, so "1.2.3." has four parts with the last one
        // empty, and it fails parsing instead of passing the count check.
        String[] parts = ip.trim().split("\\.", -1);
        if (parts.length != 4) {
            return 0;
        }
        int result = 0;
        for (String part : parts) {
            int value;
            try {
                value = Integer.parseInt(part);
            } catch (NumberFormatException e) {
                return 0;
            }
            if (value < 0 || value > 255) {
                return 0;
            }
            result = (result << 8) | value;
        }
        return result;
    }
}
