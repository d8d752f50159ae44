/*
 * A singleton that reports a fixed PinInfo parcel layout level and a fixed service version name;
 * both are constants, so every caller gets the same answers whatever Context it passes.
 */
package com.dralero.smartpos.util;

import android.content.Context;

/**
 * PIN输入参数的兼容版本
 *
 * Tells PinInfo which layout the PIN-pad service reads. The service is this SDK's own
 * PinInfo(Parcel) reader, which reads the v8 layout (three flags) and, from service version
 * 3.1.0 on, the extra map; so the level is that of this build and needs no Context.
 */
public class CompactUtil {

	/** 1 = v6 layout (two flags), 2 = v8 layout (three flags) */
	private static final int PIN_INFO_V8 = 2;
	private static final String VERSION_NAME = "3.1.0";

	private static CompactUtil util;

	/**
	 * Lazily creates the single instance on first call; the Context argument is not stored.
	 */
	public static synchronized CompactUtil instance(Context context) {
		if (util == null) {
			util = new CompactUtil();
		}
		return util;
	}

	public int chonsePinInfo() {
		return PIN_INFO_V8;
	}

	public String getVerionName() {
		return VERSION_NAME;
	}
}
