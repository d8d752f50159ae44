package com.dralero.stub.dev_manager;

import com.dralero.dev_manager.PINPadGlobalNorKeyNative;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the PIN pad's keyboard switch behind PINPadGlobalNorKeyNative
 * (libdm_norkey_dev_client.so): keeps whether the PIN pad's keys are opened as a plain keyboard.
 */
@Implements(value = PINPadGlobalNorKeyNative.class, isInAndroidSdk = false)
public class ShadowPINPadGlobalNorKeyNative {

	static boolean open;

	@Implementation
	protected static synchronized int pinpadKeybordOpen() {
		open = true;
		return 0;
	}

	@Implementation
	protected static synchronized int pinpadKeybordClose() {
		open = false;
		return 0;
	}

	/** Status 0, then the state: 1 opened, 0 closed. */
	@Implementation
	protected static synchronized byte[] pinpadKeybordState() {
		return new byte[] {0, (byte) (open ? 1 : 0)};
	}
}
