package com.dralero.stub.dev_manager;

import com.dralero.dev_manager.IdCardReaderNative;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * Stand-in for the ID card reader module behind IdCardReaderNative (libdm_idcard_client.so): it
 * answers the module's command frames (20 01 search, 20 02 select, 30 01 read text and photo) from
 * the ID card a run puts in slot DeviceStandIn.ID; the reply frame comes back to the receiver. The
 * photo is handed on as the card holds it (the module's photo decoder is not rebuilt).
 */
@Implements(value = IdCardReaderNative.class, isInAndroidSdk = false)
public class ShadowIdCardReaderNative {

	private static byte[] pending;

	/** Frame AA AA AA 96 69, length (2), command, parameter, XOR check. */
	@Implementation
	protected static synchronized byte[] sendData(byte[] frame) {
		Card card = DeviceStandIn.card(DeviceStandIn.ID);
		int cmd = (frame[7] & 0xFF) << 8 | (frame[8] & 0xFF);
		int sw3;
		byte[] data = new byte[0];
		if (cmd == 0x2001) {
			sw3 = card != null ? 0x9F : 0x80;
		} else if (cmd == 0x2002) {
			sw3 = card != null ? 0x90 : 0x81;
		} else if (cmd == 0x3001 && card != null) {
			byte[] text = card.file("TEXT");
			byte[] photo = card.file("PHOTO");
			data = Card.concat(new byte[] {(byte) (text.length >> 8), (byte) text.length,
					(byte) (photo.length >> 8), (byte) photo.length}, Card.concat(text, photo));
			sw3 = 0x90;
		} else {
			sw3 = 0x41;
		}
		int len = 3 + data.length + 1;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(Card.hex("AAAAAA9669"), 0, 5);
		out.write(len >> 8);
		out.write(len);
		out.write(0);
		out.write(0);
		out.write(sw3);
		out.write(data, 0, data.length);
		byte[] reply = out.toByteArray();
		byte check = 0;
		for (int i = 5; i < reply.length; i++) {
			check ^= reply[i];
		}
		pending = Card.concat(reply, new byte[] {check});
		return new byte[] {0};
	}

	@Implementation
	protected static synchronized int receiveData(Object this_ref) {
		if (pending != null) {
			DeviceStandIn.reply("com.dralero.dev_manager.IdCardReaderNative", "receiveDataSem", this_ref, 0, 0,
					0, 0, pending);
			pending = null;
		}
		return 0;
	}

	/** Text length (2), photo length (2), text, photo: the photo part. */
	@Implementation
	protected static byte[] parsePicture(byte[] cardInfo) {
		int textLen = (cardInfo[0] & 0xFF) << 8 | (cardInfo[1] & 0xFF);
		return Arrays.copyOfRange(cardInfo, 4 + textLen, cardInfo.length);
	}
}
