package com.dralero.stub.dev_manager;

import com.dralero.dev_manager.PSAM1CardNative;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for PSAM slot 1 behind PSAM1CardNative (libdm_psam1_card_client.so): answers from
 * the Card a run puts in slot DeviceStandIn.PSAM1.
 */
@Implements(value = PSAM1CardNative.class, isInAndroidSdk = false)
public class ShadowPSAM1CardNative {

	@Implementation
	protected static byte[] resetCard() {
		return DeviceStandIn.resetCard(DeviceStandIn.PSAM1, 1 + 3);
	}

	@Implementation
	protected static byte[] operateCard(byte[] pkg) {
		return DeviceStandIn.sendApdu(DeviceStandIn.PSAM1, 1 + 3, pkg);
	}
}
