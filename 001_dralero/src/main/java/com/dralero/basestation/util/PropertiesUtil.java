/*
 * Wraps the platform SystemProperties lookup so a system property can be read by key through one
 * static call.
 */
package com.dralero.basestation.util;

import android.os.SystemProperties;

/**
 * 读取系统属性
 */
public class PropertiesUtil {

    /**
     * 读取系统属性，未设置时返回空字符串
     */
    public static String getSystemProperties(String key) {
        return SystemProperties.get(key);
    }
}
