package com.dralero.stub.dev_manager;

import com.dralero.dev_manager.PSAM2CardNative;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for PSAM slot 2 behind PSAM2CardNative (libdm_psam2_card_client.so): answers from
 * the Card a run puts in slot DeviceStandIn.PSAM2.
 */
@Implements(value = PSAM2CardNative.class, isInAndroidSdk = false)
public class ShadowPSAM2CardNative {

	@Implementation
	protected static byte[] resetCard() {
		return DeviceStandIn.resetCard(DeviceStandIn.PSAM2, 2 + 3);
	}

	@Implementation
	protected static byte[] operateCard(byte[] pkg) {
		return DeviceStandIn.sendApdu(DeviceStandIn.PSAM2, 2 + 3, pkg);
	}
}
