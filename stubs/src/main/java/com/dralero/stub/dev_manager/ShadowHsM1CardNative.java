package com.dralero.stub.dev_manager;

import com.dralero.dev_manager.HsM1CardNative;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Arrays;
import java.util.LinkedList;

/**
 * Stand-in for the HS M1 card dispenser behind HsM1CardNative (libusb.so and m1card.so, a USB
 * device): a cabin holding a stack of Mifare Classic cards and a slot where a run inserts a card
 * (reported by an unasked frame AA 02 81 01 check). While open, it answers the frames it is sent
 * (AA, length, command, data, check = XOR of the bytes before it; the length counts the command
 * and the data): 82 is there a card in the cabin, 88 is there a card in the slot; 52 reads a
 * block of the cabin's top card, 53 of the slot's card, 57 writes a block of the slot's card (or
 * else the cabin's top card); read and write data are 16 bytes (filler on a read), then key A,
 * then the block number. A reply is AA, length, command, 01 (done) or 00 (no card, wrong key,
 * unknown command), data, check. A frame it cannot parse (an empty one) gets no reply. Each frame
 * sent is recorded as "hsm1", each beep as "hsm1 beep"; Recv waits at most the receive timeout.
 */
@Implements(value = HsM1CardNative.class, isInAndroidSdk = false)
public class ShadowHsM1CardNative {

	private static final LinkedList<Card> cabin = new LinkedList<Card>();
	private static final LinkedList<byte[]> replies = new LinkedList<byte[]>();
	private static Card slot;
	private static boolean open;
	private static int recvTimeout = 10000;

	/** Empties the cabin, the slot and the replies not yet received; the device is closed. */
	public static synchronized void reset() {
		cabin.clear();
		replies.clear();
		slot = null;
		open = false;
	}

	/** Stacks cards in the cabin; the first is on top. */
	public static synchronized void load(Card... cards) {
		cabin.addAll(Arrays.asList(cards));
	}

	/** A card inserted in the slot: the dispenser reports it. */
	public static synchronized void insertCard(Card card) {
		slot = card;
		answer(0x81, true, new byte[0]);
	}

	@Implementation
	protected static synchronized int Open() {
		open = true;
		return 0;
	}

	@Implementation
	protected static synchronized int Close() {
		open = false;
		return 0;
	}

	@Implementation
	protected static int Beep() {
		DeviceStandIn.record("hsm1 beep", new byte[0]);
		return 0;
	}

	@Implementation
	protected static synchronized int SetRecvTimeOut(int ms) {
		recvTimeout = ms;
		return 0;
	}

	@Implementation
	protected static synchronized int Send(byte[] frame) {
		DeviceStandIn.record("hsm1", frame);
		if (!open) {
			return -1;
		}
		if (frame.length < 4 || frame[0] != (byte) 0xAA || (frame[1] & 0xFF) != frame.length - 3
				|| xor(frame, frame.length - 1) != frame[frame.length - 1]) {
			return 0;
		}
		int cmd = frame[2] & 0xFF;
		byte[] data = Arrays.copyOfRange(frame, 3, frame.length - 1);
		if (cmd == 0x82 || cmd == 0x88) {
			answer(cmd, cmd == 0x82 ? !cabin.isEmpty() : slot != null, new byte[0]);
		} else if ((cmd == 0x52 || cmd == 0x53 || cmd == 0x57) && data.length == 16 + 6 + 1) {
			Card card = cmd == 0x52 ? cabin.peek() : cmd == 0x53 || slot != null ? slot : cabin.peek();
			byte blk = data[data.length - 1];
			byte[] auth = Card.concat(new byte[] {0x01, 0x00, blk}, Arrays.copyOfRange(data, 16, 22));
			if (card == null || !card.mifare || card.m1(Card.concat(auth, card.uid))[0] != 0) {
				answer(cmd, false, new byte[0]);
				return 0;
			}
			byte[] r = cmd == 0x57 ? card.m1(Card.concat(new byte[] {0x03, blk}, Arrays.copyOf(data, 16)))
					: card.m1(new byte[] {0x02, blk});
			answer(cmd, r[0] == 0, Arrays.copyOfRange(r, 1, r[0] == 0 ? r.length : 1));
		} else {
			answer(cmd, false, new byte[0]);
		}
		return 0;
	}

	@Implementation
	protected static synchronized byte[] Recv() {
		long deadline = System.currentTimeMillis() + recvTimeout;
		try {
			while (replies.isEmpty() && System.currentTimeMillis() < deadline) {
				ShadowHsM1CardNative.class.wait(Math.max(1, deadline - System.currentTimeMillis()));
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return replies.poll();
	}

	private static void answer(int cmd, boolean done, byte[] data) {
		byte[] reply = Card.concat(new byte[] {(byte) 0xAA, (byte) (data.length + 2), (byte) cmd,
				(byte) (done ? 1 : 0)}, Card.concat(data, new byte[1]));
		reply[reply.length - 1] = xor(reply, reply.length - 1);
		replies.add(reply);
		ShadowHsM1CardNative.class.notifyAll();
	}

	private static byte xor(byte[] b, int n) {
		byte x = 0;
		for (int i = 0; i < n; i++) {
			x ^= b[i];
		}
		return x;
	}
}
