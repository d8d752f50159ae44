package com.dralero.stub.dev_manager;

import com.dralero.dev_manager.M3UpgradeNative;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the security processor's firmware upgrade behind M3UpgradeNative
 * (libdm_m3_upgrade_client.so): an upgrade reports its progress in steps of 20 percent up to
 * 100, once the caller waits.
 */
@Implements(value = M3UpgradeNative.class, isInAndroidSdk = false)
public class ShadowM3UpgradeNative {

	@Implementation
	protected static int startM3Upgrade(Object this_ref) {
		Object[] progress = new Object[6];
		for (int i = 0; i < progress.length; i++) {
			progress[i] = new byte[] {(byte) (i * 20)};
		}
		DeviceStandIn.reply("com.dralero.dev_manager.M3UpgradeNative", "startM3UpgradeSem", this_ref, 0, 0,
				0, 0, progress);
		return 0;
	}
}
