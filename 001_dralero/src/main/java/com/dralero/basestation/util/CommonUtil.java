/*
 * Small static checks shared by the other classes: empty-string tests, IPv4 and port validation, a
 * bounded random int, and comparison of three-part version strings. cmpVersion pads each part
 * through formatVersion so that plain string comparison orders the versions.
 */
package com.dralero.basestation.util;

import org.apache.log4j.Logger;

/**
 * 常用的辅助方法
 */
public class CommonUtil {
    private final static Logger logger = Logger.getLogger(CommonUtil.class);

    /**
     * 验证输入的字符串是否为空
     *
     */
    public static boolean isEmptyString(String str) {
        // A string of only whitespace counts as non-empty.
        if (str == null || "".equals(str)) {
            return true;
        }
        return false;
    }

    /**
     * 校验IP地址是否合法
     *
     */
    public static boolean isIpValid(String ip) {
        boolean result = true;
        String[] parts = ip.split("\\.");
        if (parts.length != 4) {
            result = false;
        } else {
            for (int i = 0; i < parts.length; i++) {
                try {
                    Integer in = Integer.valueOf(parts[i]);
                    if (in < 0 || in > 255) {
                        result = false;
                        break;
                    }
                } catch (Exception e) {
                    logger.error("校验IP地址是否合法发生异常", e);
                    result = false;
                    break;
                }
            }
        }
        return result;
    }
    /**
     * 校验端口是否合法
     *
     */
    public static boolean isPortValid(int port) {
        // Accepts 1024 to 65535 inclusive, so every port below 1024 is rejected.
        if (port < 1024 || port > 65535) {
            return false;
        }
        return true;
    }
    /**
     * 得到一个随机数
     * @param seed 上限（不含）
     */
    public static int getRandom(int seed) {
        // Math.random() lies in [0,1), so for a positive seed the cast gives 0 to seed-1; with
        // seed 10, a random value of 0.97 becomes 9.
        double randomValue = Math.random() * seed;
        return new Integer((int)randomValue);
    }

    /**
     * 比较版本号
     * @param version1 版本1
     * @param version2 版本2
     * @return version1等于，大于，小于version2
     */
    public static int cmpVersion(String version1, String version2) throws Exception {
        int result = 0;
        try {
            if(version1 == null) {
                throw new NullPointerException();
            }
            if (version2 == null) {
                throw new NullPointerException();
            }
            String[] versionArray1 = version1.split("\\.");//注意此处为正则匹配，不能用".";
            String[] versionArray2 = version2.split("\\.");
            if (versionArray1.length != 3 || versionArray2.length != 3) {
                throw new Exception("版本号格式非法");
            }
            String paddedVersion1 = formatVersion(versionArray1);
            String paddedVersion2 = formatVersion(versionArray2);
            // compareTo returns a signed difference, so callers should test only its sign.
            // "1.10.2" against "1.9.12" compares "001010002" with "001009012" and gives a positive
            // result.
            result = paddedVersion1.compareTo(paddedVersion2);
        } catch (Exception e) {
            logger.error("应用版本格式非法", e);
            // Every failure, including a wrong part count, reaches the caller as a
            // NullPointerException.
            throw new NullPointerException();
        }
        return result;
    }

    /**
     * 将版本号各节点补齐为3位并拼接
     * @param array 版本号字符串中为3节点,
     * @return 拼接后的字符串
     */
    private static String formatVersion(String[] array) {
        String result = "";
        for (int index = 0; index < array.length; index++) {
            StringBuffer str = new StringBuffer("000");
            str.append(array[index].trim());
            // Prefixing "000" and keeping the last three characters pads "7" to "007"; a part
            // longer than three characters keeps only its last three.
            result += str.substring(str.length()-3, str.length());
        }
        return result;
    }
}
