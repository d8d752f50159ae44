package com.dralero.stub.dev_manager;

import com.dralero.dev_manager.PSAM3CardNative;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for PSAM slot 3 behind PSAM3CardNative (libdm_psam3_card_client.so): answers from
 * the Card a run puts in slot DeviceStandIn.PSAM3.
 */
@Implements(value = PSAM3CardNative.class, isInAndroidSdk = false)
public class ShadowPSAM3CardNative {

	@Implementation
	protected static byte[] resetCard() {
		return DeviceStandIn.resetCard(DeviceStandIn.PSAM3, 3 + 3);
	}

	@Implementation
	protected static byte[] operateCard(byte[] pkg) {
		return DeviceStandIn.sendApdu(DeviceStandIn.PSAM3, 3 + 3, pkg);
	}
}
