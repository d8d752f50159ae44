package com.dralero.stub.dev_manager;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;

/**
 * Stand-in for the terminal's devices, which the JNI client libraries under /data/ct/lib reach on a
 * real terminal (behind com.dralero.dev_manager). The Shadow* classes beside it replace the
 * natives under Robolectric (registered in src/test/resources/robolectric.properties) and share
 * the state kept here. A run acts as the user at the terminal through the public static methods:
 * insert or take away cards, swipe a card, key in a PIN, press keys, and read back what an output
 * device (printer, LED, display, serial line) was sent. reset() empties everything.
 */
public class DeviceStandIn {

	/**
	 * Card slots: the contact reader, the three PSAM slots, the contactless field and the ID card
	 * reader (an ID card holds the files "TEXT", 256 bytes UCS-2, and "PHOTO").
	 */
	public static final int IC = 0, PSAM1 = 1, PSAM2 = 2, PSAM3 = 3, RF = 4, ID = 5;

	static final Card[] cards = new Card[6];
	static final Map<String, List<byte[]>> sent = new HashMap<String, List<byte[]>>();
	static final LinkedList<String[]> swipes = new LinkedList<String[]>();
	static final LinkedList<Integer> keys = new LinkedList<Integer>();
	static final LinkedList<Integer> touches = new LinkedList<Integer>();
	static final List<Object[]> waiting = new ArrayList<Object[]>();
	static int printerStatus;
	static String pin;

	/**
	 * Takes every card away, forgets swipes, keys, PIN, loaded keys, serial data, the kernel's AIDs
	 * and CA keys and all that was sent, and gives the terminal its first serial number again.
	 */
	public static synchronized void reset() {
		for (int i = 0; i < cards.length; i++) {
			cards[i] = null;
		}
		sent.clear();
		swipes.clear();
		keys.clear();
		touches.clear();
		printerStatus = 0;
		pin = null;
		ShadowPinPadNative.clearKeys();
		ExternalPinPad.clearKeys();
		ShadowSystemDevNative.clearStore();
		ShadowPINPadGlobalNorKeyNative.open = false;
		ShadowSerialPort2Native.line.open();
		ShadowSerialPort7Native.line.open();
		EmvKernel.clear();
		waiting.clear();
	}

	/** Puts a card in a slot (IC, PSAM1..3, ID) or in the contactless field (RF). */
	public static synchronized void insertCard(int slot, Card card) {
		card.powered = false;
		cards[slot] = card;
	}

	public static synchronized void removeCard(int slot) {
		cards[slot] = null;
	}

	/** Swipes a magnetic card; a null track is one the head could not read. */
	public static synchronized void swipe(String track1, String track2, String track3) {
		swipes.add(new String[] {track1, track2, track3});
		fire("swipe");
	}

	/** The PIN the cardholder keys in at the next PIN entry; null lets the entry time out. */
	public static synchronized void setPin(String digits) {
		pin = digits;
	}

	/** Presses a hardware key (its code as the key device reports it). */
	public static synchronized void pressKey(int code) {
		keys.add(code);
		fire("key");
	}

	/** Touches the screen; event is the first byte the touch device reports. */
	public static synchronized void touch(int event) {
		touches.add(event);
		fire("touch");
	}

	/** The terminal's serial number, kept in the system device's storage record 0 (until reset). */
	public static synchronized void setSerialNumber(String sn) {
		ShadowSystemDevNative.serialNumber = sn;
	}

	/** Printer status byte for the next jobs: 0 ready, else the error the printer reports. */
	public static synchronized void setPrinterStatus(int status) {
		printerStatus = status;
	}

	/**
	 * Everything an output device was sent, in order: "printer" (print data and commands), "led",
	 * "beep", "serial2", "serial7" (and "serial2 open", "serial7 open": each opening's settings),
	 * "display" (customer display text), "oled", "modem", "cashbox", "expinpad" (what the external
	 * PIN pad shows), "hsm1" and "hsm1 beep" (the card dispenser).
	 */
	public static synchronized List<byte[]> sent(String device) {
		List<byte[]> l = sent.get(device);
		return l == null ? new ArrayList<byte[]>() : new ArrayList<byte[]>(l);
	}

	/** All bytes the printer was sent, joined. */
	public static byte[] printed() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] b : sent("printer")) {
			out.write(b, 0, b.length);
		}
		return out.toByteArray();
	}

	static synchronized void record(String device, byte[] data) {
		List<byte[]> l = sent.get(device);
		if (l == null) {
			sent.put(device, l = new ArrayList<byte[]>());
		}
		l.add(data == null ? new byte[0] : data.clone());
	}

	/** A failed reader reply: non-zero status, device id, error code. */
	static byte[] fail(int dev, int code) {
		return new byte[] {1, (byte) dev, (byte) code};
	}

	static synchronized Card card(int slot) {
		return cards[slot];
	}

	/** Powers the card in a slot up: status 0 and its ATR, or the reader's error. */
	static synchronized byte[] resetCard(int slot, int dev) {
		Card c = cards[slot];
		return c == null ? fail(dev, Card.NO_CARD) : Card.concat(new byte[] {0}, c.reset());
	}

	/** Sends an APDU to the card in a slot: status 0, response data and SW, or the reader's error. */
	static synchronized byte[] sendApdu(int slot, int dev, byte[] apdu) {
		Card c = cards[slot];
		if (c == null) {
			return fail(dev, Card.NO_CARD);
		}
		if (!c.powered) {
			return fail(dev, Card.NOT_RESET);
		}
		if (c.mifare) {
			return fail(dev, Card.NOT_SUPPORTED);
		}
		return Card.concat(new byte[] {0}, c.apdu(apdu));
	}

	/**
	 * Calls the class's own postEventFromNative from another thread, once for each data in order,
	 * after a caller waits on the semaphore in the static field waiter (some callers make it only
	 * after the native returns).
	 */
	static void reply(final String className, final String waiter, final Object ref, final int a,
			final int b, final int c, final int d, final Object... data) {
		new Thread(new Runnable() {
			public void run() {
				post(className, waiter, ref, a, b, c, d, data);
			}
		}, "device-stand-in").start();
	}

	/**
	 * As reply, on the calling thread. When no caller waits any more, the reply is dropped (it
	 * would leave a permit for the next call), except for received data, which the class buffers.
	 */
	static void post(String className, String waiter, Object ref, int a, int b, int c, int d,
			Object... data) {
		try {
			Class<?> cls = Class.forName(className);
			if (!awaitWaiter(cls, waiter, ref) && !waiter.equals("receiveDataSem")) {
				return;
			}
			deliver(className, ref, a, b, c, d, data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Calls the class's own postEventFromNative on the calling thread at once, once for each data. */
	static void deliver(String className, Object ref, int a, int b, int c, int d, Object... data) {
		try {
			Method m = Class.forName(className).getDeclaredMethod("postEventFromNative", Object.class,
					int.class, int.class, int.class, int.class, Object.class);
			m.setAccessible(true);
			for (Object o : data) {
				m.invoke(null, ref, a, b, c, d, o);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Waits (at most 10 s) until a thread waits on the semaphore held in the field waiter, static
	 * or of the instance that ref (a WeakReference) points at; false if none came.
	 */
	static boolean awaitWaiter(Class<?> cls, String waiter, Object ref) throws Exception {
		Field f = cls.getDeclaredField(waiter);
		f.setAccessible(true);
		Object owner = Modifier.isStatic(f.getModifiers()) ? null : ((WeakReference<?>) ref).get();
		for (int i = 0; i < 5000; i++) {
			Semaphore s = (Semaphore) f.get(owner);
			if (s != null && s.hasQueuedThreads()) {
				return true;
			}
			Thread.sleep(2);
		}
		return false;
	}

	/**
	 * Runs a device request that waits for something the run does (a swipe, a key, a touch) now,
	 * or once the run has done it.
	 */
	static synchronized void when(String on, Runnable action) {
		waiting.add(new Object[] {on, action});
		fire(on);
	}

	/** Drops the requests that wait for on (a cancelled swipe). */
	static synchronized void forget(String on) {
		for (int i = waiting.size() - 1; i >= 0; i--) {
			if (waiting.get(i)[0].equals(on)) {
				waiting.remove(i);
			}
		}
	}

	private static void fire(String on) {
		LinkedList<?> queue = on.equals("swipe") ? swipes : on.equals("key") ? keys : touches;
		for (int i = 0; i < waiting.size() && !queue.isEmpty(); i++) {
			if (waiting.get(i)[0].equals(on)) {
				((Runnable) waiting.remove(i)[1]).run();
				return;
			}
		}
	}
}
