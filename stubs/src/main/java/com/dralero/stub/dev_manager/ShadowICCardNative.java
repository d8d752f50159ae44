package com.dralero.stub.dev_manager;

import com.dralero.dev_manager.ICCardNative;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the contact IC card reader behind ICCardNative (libdm_ic_card_client.so): answers
 * from the Card a run puts in slot DeviceStandIn.IC.
 */
@Implements(value = ICCardNative.class, isInAndroidSdk = false)
public class ShadowICCardNative {

	private static final int DEV = 3;

	@Implementation
	protected static byte[] resetCard() {
		return DeviceStandIn.resetCard(DeviceStandIn.IC, DEV);
	}

	@Implementation
	protected static byte[] operateCard(byte[] data) {
		return DeviceStandIn.sendApdu(DeviceStandIn.IC, DEV, data);
	}

	/** Status, then 1 when a card is in the slot. */
	@Implementation
	protected static byte[] detectCard() {
		return new byte[] {0, (byte) (DeviceStandIn.card(DeviceStandIn.IC) == null ? 0 : 1)};
	}

	/** Command 9 powers the card down (no reply means success). */
	@Implementation
	protected static byte[] doCmdSync(int cmdType, byte[] data) {
		Card c = DeviceStandIn.card(DeviceStandIn.IC);
		if (cmdType == 9 && c != null) {
			c.powered = false;
		}
		return null;
	}
}
