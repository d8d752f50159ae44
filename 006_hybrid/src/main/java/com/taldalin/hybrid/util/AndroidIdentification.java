/*
 * Derives a device id by hashing the concatenated Build fields into a name-based (version 3, MD5)
 * UUID.
 */
package com.taldalin.hybrid.util;

import android.os.Build;

import java.util.UUID;

/**
 * 设备标识：不需要Context与权限，由设备的出厂信息算出，同一设备上始终相同。
 */
public class AndroidIdentification {

	public static String getUniqueId() {
		String info = Build.BOARD + Build.BRAND + Build.DEVICE + Build.HARDWARE
				+ Build.MANUFACTURER + Build.MODEL + Build.PRODUCT + Build.FINGERPRINT;
		return UUID.nameUUIDFromBytes(info.getBytes()).toString();
	}
}
