package com.dralero.stub.dev_manager;

import com.dralero.dev_manager.RFCardNative;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the contactless reader behind RFCardNative (libdm_rf_card_client.so), with its LED
 * and buzzer: answers from the Card a run puts in the field (DeviceStandIn.RF), CPU cards by APDU
 * and Mifare cards by block command; LED and beep requests are recorded as "led" and "beep".
 */
@Implements(value = RFCardNative.class, isInAndroidSdk = false)
public class ShadowRFCardNative {

	private static final int DEV = 3;

	@Implementation
	protected static byte[] resetCard() {
		return DeviceStandIn.resetCard(DeviceStandIn.RF, DEV);
	}

	@Implementation
	protected static byte[] operateCard(byte[] cardReq) {
		return DeviceStandIn.sendApdu(DeviceStandIn.RF, DEV, cardReq);
	}

	@Implementation
	protected static byte[] operateM1(byte[] cmd) {
		synchronized (DeviceStandIn.class) {
			Card c = DeviceStandIn.card(DeviceStandIn.RF);
			return c == null ? DeviceStandIn.fail(DEV, Card.NO_CARD) : c.m1(cmd);
		}
	}

	/** Status, then 1 when a card is in the field. */
	@Implementation
	protected static byte[] detectCard() {
		return new byte[] {0, (byte) (DeviceStandIn.card(DeviceStandIn.RF) == null ? 0 : 1)};
	}

	@Implementation
	protected static int disconnectCard() {
		Card c = DeviceStandIn.card(DeviceStandIn.RF);
		if (c != null) {
			c.powered = false;
		}
		return 0;
	}

	@Implementation
	protected static int setLed(byte[] data) {
		DeviceStandIn.record("led", data);
		return 0;
	}

	/** Command 10 beeps (no reply means success); 11 reads the card type: 0 = type A. */
	@Implementation
	protected static byte[] doCmdSync(int cmd, byte[] requestData) {
		if (cmd == 10) {
			DeviceStandIn.record("beep", requestData);
		} else if (cmd == 11) {
			return DeviceStandIn.card(DeviceStandIn.RF) == null ? DeviceStandIn.fail(DEV, Card.NO_CARD)
					: new byte[] {0, 0};
		}
		return null;
	}
}
