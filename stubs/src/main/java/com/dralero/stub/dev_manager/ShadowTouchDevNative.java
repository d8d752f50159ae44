package com.dralero.stub.dev_manager;

import com.dralero.dev_manager.TouchDevNative;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the touch screen's event source behind TouchDevNative (libdm_touch_dev_client.so):
 * each monitor request gets the next DeviceStandIn.touch(event) of the run.
 */
@Implements(value = TouchDevNative.class, isInAndroidSdk = false)
public class ShadowTouchDevNative {

	@Implementation
	protected static int monitorTouchEvent(final Object listener) {
		DeviceStandIn.forget("touch");
		DeviceStandIn.when("touch", new Runnable() {
			public void run() {
				int event = DeviceStandIn.touches.poll();
				DeviceStandIn.reply("com.dralero.dev_manager.TouchDevNative", "monitorTouchEventSem",
						listener, 0, 1, 0, 0, new byte[] {(byte) event});
			}
		});
		return 0;
	}
}
