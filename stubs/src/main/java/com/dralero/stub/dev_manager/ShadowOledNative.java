package com.dralero.stub.dev_manager;

import com.dralero.dev_manager.OledNative;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the small OLED screen behind OledNative (libdm_oled_client.so): records the two
 * lines it shows as "oled" (first line, then second).
 */
@Implements(value = OledNative.class, isInAndroidSdk = false)
public class ShadowOledNative {

	@Implementation
	protected int show(byte[] showText, byte[] test) {
		DeviceStandIn.record("oled", showText);
		DeviceStandIn.record("oled", test);
		return 0;
	}
}
