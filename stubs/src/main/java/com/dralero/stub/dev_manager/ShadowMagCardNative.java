package com.dralero.stub.dev_manager;

import com.dralero.dev_manager.MagCardNative;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;

/**
 * Stand-in for the magnetic stripe reader behind MagCardNative (libdm_mag_card_client.so). A
 * detect waits for the next DeviceStandIn.swipe(...) of the run (the caller's timeout ends it if
 * none comes); the tracks of that swipe are then read back as ASCII, and a track that is missing
 * is reported as an error of that track.
 */
@Implements(value = MagCardNative.class, isInAndroidSdk = false)
public class ShadowMagCardNative {

	private static final String CLASS = "com.dralero.dev_manager.MagCardNative";
	private static String[] current;

	@Implementation
	protected static int detectCard(final Object this_ref) {
		DeviceStandIn.forget("swipe");
		DeviceStandIn.when("swipe", new Runnable() {
			public void run() {
				current = DeviceStandIn.swipes.poll();
				boolean none = current[0] == null && current[1] == null && current[2] == null;
				DeviceStandIn.reply(CLASS, "detectCardSem", this_ref, 0, 0, 0, 0,
						new byte[] {0, (byte) (none ? 0x92 : 0)});
			}
		});
		return 0;
	}

	@Implementation
	protected static int cancelDetectCard() {
		DeviceStandIn.forget("swipe");
		return 0;
	}

	/** Status, then an error flag for track 2, track 3 and track 1 (0 = read). */
	@Implementation
	protected static byte[] readCardError() {
		String[] t = current;
		if (t == null) {
			return new byte[] {1};
		}
		return new byte[] {0, flag(t[1]), flag(t[2]), flag(t[0])};
	}

	/** {01}: mode, flag, tracks 2 and 3; {05}: mode, flag, tracks 1, 2 and 3; each length first. */
	@Implementation
	protected static int readCard(Object this_ref, byte[] inData) {
		String[] t = current;
		if (t == null) {
			return -1;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(inData[0]);
		out.write(0);
		int first = inData[0] == 0x05 ? 0 : 1;
		for (int i = first; i < 3; i++) {
			byte[] b = t[i] == null ? new byte[0] : t[i].getBytes();
			out.write(b.length);
			out.write(b, 0, b.length);
		}
		DeviceStandIn.reply(CLASS, "readCardSem", this_ref, 0, 0, 1, 0, out.toByteArray());
		return 0;
	}

	private static byte flag(String track) {
		return (byte) (track == null ? 1 : 0);
	}
}
