package com.dralero.stub.dev_manager;

import com.dralero.dev_manager.IdCardReaderNative;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * Stand-in for the ID card reading module behind IdCardReaderNative (libdm_idcard_client.so, a
 * module on a serial line). While its port is open it answers the module's frames (AA AA AA 96 69,
 * length, command, parameter, check) from the card a run places on it: search (20 01) with SW3
 * 9F when a card is there, else 80; select (20 02) and read (30 01) with 90, else 81; read data is
 * the text length, the photo length, the text (UCS-2 little endian, each field space padded to
 * its width) and the photo. Other commands get 91. Replies come back in chunks of at most 256
 * bytes, one per receive. The photos of these cards are held as they show, so decoding a photo
 * hands its bytes back.
 */
@Implements(value = IdCardReaderNative.class, isInAndroidSdk = false)
public class ShadowIdCardReaderNative {

	private static final int[] WIDTHS = {30, 2, 4, 16, 70, 36, 30, 16, 16};
	private static final int CHUNK = 256;

	private static byte[] cardInfo;
	private static boolean open;
	private static boolean garble;
	private static byte[] pending = new byte[0];

	/**
	 * Places a card on the reader: name, sex code, nation code, birthday, address, ID number,
	 * issuing department, valid from, valid to; and its photo.
	 */
	public static synchronized void placeCard(byte[] photo, String... fields) throws Exception {
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		for (int i = 0; i < WIDTHS.length; i++) {
			StringBuilder f = new StringBuilder(fields[i]);
			while (f.length() < WIDTHS[i] / 2) {
				f.append(' ');
			}
			text.write(f.toString().getBytes("UTF-16LE"), 0, WIDTHS[i]);
		}
		while (text.size() < 256) {
			text.write(new byte[] {0x20, 0});
		}
		ByteArrayOutputStream info = new ByteArrayOutputStream();
		info.write(new byte[] {0x01, 0x00, (byte) (photo.length >> 8), (byte) photo.length});
		info.write(text.toByteArray());
		info.write(photo);
		cardInfo = info.toByteArray();
	}

	/** Takes the card away, closes the port and forgets replies not yet received. */
	public static synchronized void reset() {
		takeCard();
		open = false;
		garble = false;
		pending = new byte[0];
	}

	public static synchronized void takeCard() {
		cardInfo = null;
	}

	/** Noise on the line: the next reply arrives with one bit of its check byte flipped. */
	public static synchronized void garbleNextReply() {
		garble = true;
	}

	@Implementation
	protected static synchronized int openDev(byte port, int baudrate, byte dataBits, byte parity, byte stopBits) {
		DeviceStandIn.record("idcard open", new byte[] {port, dataBits, parity, stopBits});
		open = true;
		pending = new byte[0];
		return 0;
	}

	@Implementation
	protected static synchronized int devClose() {
		open = false;
		return 0;
	}

	@Implementation
	protected static synchronized byte[] sendData(byte[] frame) {
		DeviceStandIn.record("idcard", frame);
		if (!open) {
			return new byte[] {1};
		}
		int cmd = (frame[7] & 0xFF) << 8 | (frame[8] & 0xFF);
		byte sw3;
		byte[] data = new byte[0];
		if (cmd == 0x2001) {
			sw3 = (byte) (cardInfo != null ? 0x9F : 0x80);
		} else if (cmd == 0x2002 || cmd == 0x3001) {
			sw3 = (byte) (cardInfo != null ? 0x90 : 0x81);
			data = cmd == 0x3001 && cardInfo != null ? cardInfo : data;
		} else {
			sw3 = (byte) 0x91;
		}
		int len = 3 + data.length + 1;
		byte[] reply = new byte[7 + len];
		reply[0] = reply[1] = reply[2] = (byte) 0xAA;
		reply[3] = (byte) 0x96;
		reply[4] = 0x69;
		reply[5] = (byte) (len >> 8);
		reply[6] = (byte) len;
		reply[9] = sw3;
		System.arraycopy(data, 0, reply, 10, data.length);
		for (int i = 5; i < reply.length - 1; i++) {
			reply[reply.length - 1] ^= reply[i];
		}
		if (garble) {
			reply[reply.length - 1] ^= 0x01;
			garble = false;
		}
		pending = Card.concat(pending, reply);
		return new byte[] {0};
	}

	@Implementation
	protected static synchronized int receiveData(Object this_ref) {
		if (pending.length > 0) {
			byte[] chunk = Arrays.copyOf(pending, Math.min(CHUNK, pending.length));
			pending = Arrays.copyOfRange(pending, chunk.length, pending.length);
			DeviceStandIn.reply("com.dralero.dev_manager.IdCardReaderNative", "receiveDataSem", this_ref, 0, 0,
					0, 0, chunk);
		}
		return 0;
	}

	/** The photo of the card info (after the lengths and the text). */
	@Implementation
	protected static byte[] parsePicture(byte[] info) {
		int textLen = (info[0] & 0xFF) << 8 | (info[1] & 0xFF);
		int photoLen = (info[2] & 0xFF) << 8 | (info[3] & 0xFF);
		return Arrays.copyOfRange(info, 4 + textLen, 4 + textLen + photoLen);
	}
}
