package com.dralero.stub.dev_manager;

import com.dralero.dev_manager.KeyDevNative;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the hardware keys behind KeyDevNative (libdm_key_dev_client.so): each monitor
 * request gets the next DeviceStandIn.pressKey(code) of the run, low byte first.
 */
@Implements(value = KeyDevNative.class, isInAndroidSdk = false)
public class ShadowKeyDevNative {

	@Implementation
	protected static int monitorKeyEvent(final Object this_ref) {
		DeviceStandIn.forget("key");
		DeviceStandIn.when("key", new Runnable() {
			public void run() {
				int code = DeviceStandIn.keys.poll();
				DeviceStandIn.reply("com.dralero.dev_manager.KeyDevNative", "monitorKeyEventSem",
						this_ref, 0, 0, 0, 0, new byte[] {(byte) code, (byte) (code >> 8)});
			}
		});
		return 0;
	}
}
