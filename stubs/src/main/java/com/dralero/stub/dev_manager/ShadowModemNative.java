package com.dralero.stub.dev_manager;

import com.dralero.dev_manager.ModemNative;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the dial-up modem behind ModemNative (libdm_modem_client.so) and the host it
 * dials: a dial connects (link state 2), a command is recorded as "modem" and answered OK when it
 * is an AT command (else ERROR), and data sent over the link is echoed back by the host.
 */
@Implements(value = ModemNative.class, isInAndroidSdk = false)
public class ShadowModemNative {

	private static final String CLASS = "com.dralero.dev_manager.ModemNative";
	private static int linkState;

	/** Hardware, boot and software version 1.000 each, as BCD digits 6..17, sent reversed. */
	@Implementation
	protected static byte[] getVersion() {
		byte[] v = Card.hex("000000100010001000");
		byte[] r = new byte[v.length + 1];
		for (int i = 0; i < v.length; i++) {
			r[v.length - i] = v[i];
		}
		return r;
	}

	@Implementation
	protected static byte[] commtest(byte[] testData) {
		return Card.concat(new byte[] {0}, testData);
	}

	@Implementation
	protected static byte[] getLinkState() {
		return new byte[] {0, (byte) linkState};
	}

	@Implementation
	protected static byte[] getConnMode() {
		return new byte[] {0, 0};
	}

	@Implementation
	protected int ndial(Object mThis, byte[] number) {
		DeviceStandIn.record("modem", number);
		linkState = 2;
		DeviceStandIn.reply(CLASS, "dialsem", mThis, 0, 0, 0xc1, 0, new byte[] {0, 0});
		return 0;
	}

	@Implementation
	protected int natcmd(Object mThis, byte[] AtToSend) {
		DeviceStandIn.record("modem", AtToSend);
		String answer = new String(AtToSend).trim().toUpperCase().startsWith("AT") ? "OK" : "ERROR";
		DeviceStandIn.reply(CLASS, "atsem", mThis, 0, 0, 0xb4, 0, Card.concat(new byte[] {0}, answer.getBytes()));
		return 0;
	}

	@Implementation
	protected int nsendata(Object mThis, byte[] sendData) {
		if (linkState != 2) {
			return -1;
		}
		DeviceStandIn.reply(CLASS, "sendatasem", mThis, 0, 0, 0xb6, 0, new byte[] {0, 0});
		DeviceStandIn.reply(CLASS, "recvdatasem", mThis, 0, 0, 0xb3, 0, Card.concat(new byte[] {0}, sendData));
		return 0;
	}

	@Implementation
	protected static int shutdown() {
		linkState = 0;
		return 0;
	}
}
