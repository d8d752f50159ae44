/*
 * Wraps a native system-device client covering firmware upgrade, version and status queries, store
 * records, key downloads, tests, reset, buzzer and cash box calls. Nearly every call is a static
 * native that returns its result directly. doCmdAsync instead takes weak_this, and events for that
 * reference return through postEventFromNative. That method hands each event to the instance's
 * handler and, for type 0, saves the bytes in the static response. It also releases postEventSem
 * for every event it handles.
 */
package com.dralero.dev_manager;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.concurrent.Semaphore;

public class SystemDevNative extends Utils {
	@SuppressWarnings("unused")
	private Object mThis;

	static {
		loadJniLib("libdm_system_dev_client.so");
	}

	/**
	 * Binds the handler to the calling thread's looper, falling back to the main looper. A null
	 * handler makes postEventFromNative skip every event, including updating response.
	 */
	public SystemDevNative() {
		Looper looper;
		if ((looper = Looper.myLooper()) != null) {
			mEventHandler = new EventHandler(looper);
		} else if ((looper = Looper.getMainLooper()) != null) {
			mEventHandler = new EventHandler(looper);
		} else {
			mEventHandler = null;
		}

		// Weak reference for passing as weak_this to doCmdAsync, so native callbacks do not keep
		// this object reachable.
		mThis = new WeakReference<SystemDevNative>(this);
	}

	public static native int devOpen();

	public static native int devClose();

	public static native byte[] doCmdSync(int cmd, byte[] requestData);

	public static native int doCmdAsync(Object weak_this, byte[] header, int cmd, byte[] requestData, int timeout,
										int flags, int time,int times);

	/**
	 * These natives have no Java wrappers here. Callers get each int or byte array result straight
	 * from native code, and no event or semaphore is involved.
	 */
	public static native int launchUpgrade();

	public static native byte[] getVersion();

	public static native int authIdentity(byte[] data);

	public static native int eraseFirmwareData(byte[] data);

	public static native int writeFirmwareData(byte[] data);

	public static native int readFirmwareData(byte[] data);

	public static native int completeUpgrade();

	public static native byte[] readSystemEvent();

	public static native byte[] checkDeviceStatus(byte[] data);

	public static native byte[] getSystemVersion();

	public static native int systemDevSleep();

	public static native int systemDevBuzz(byte[] data);

	public static native int commTest();

	public static native int writeStoreRecord(byte[] data);

	public static native byte[] readStoreRecord(byte[] data);

	public static native int downloadKEKWK(byte[] data);

	public static native int downloadLogo(byte[] data);

	public static native int manufactureTest(byte[] data);

	public static native int boardTest(byte[] data);

	public static native int softReset();

	public static native int popCashBox();

	public static native int storeKEY(byte[] data1, byte[] data2);

	public static native byte[] descrpyWKByStoreKey(byte[] data1, byte[] data2);


	private static final int MSG0 = 0;
	private static final int MSG1 = 1;

	private class EventHandler extends Handler {
		public EventHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// Runs on the looper thread and only logs; response is set in postEventFromNative
			// before this message is handled.
			Log.w("handleMessage", "msg: " + msg.what + " , arg1: " + msg.arg1 + " ,arg2: " + msg.arg2);
			switch (msg.what) {
				case MSG0:
					if (msg.arg2 != 0) {
						int flag = msg.arg2;
					}
					break;
				default:
					Log.e("handleMessage", "Unknown message type " + msg.what);
			}

		}
	}

	/**
	 * Static and synchronized, so events from all instances are applied one at a time under the
	 * class lock. weak_this must be the WeakReference built in the constructor, or the cast fails.
	 */
	private static synchronized void postEventFromNative(Object weak_this, int tag,
														 int what, int arg1, int arg2, Object obj) {
		SystemDevNative t = (SystemDevNative)((WeakReference<?>) weak_this).get();

		if (t == null) {
			return;
		}

		if (t.mEventHandler != null) {
			Message m = t.mEventHandler.obtainMessage(what, arg1, arg2, obj);
			// The message is queued before the switch, so the handler also receives event types
			// the switch does not recognize.
			t.mEventHandler.sendMessage(m);

			switch(what){
				case MSG0:{
					byte[] data = (byte[]) obj;
					Log.w("postEventFromNative","Response Data:\n"+formatHex(data, data.length));
					// response is static, so each type 0 event replaces the payload saved for any
					// earlier event or instance.
					response = data;
					break;
				}
				default:
					Log.e("postEventFromNative", "Unknown message type " + what);
			}

			// Released once per handled event of any type, after response has been updated for
			// type 0 events.
			postEventSem.release();
		}
	}

	private EventHandler mEventHandler;
	private static Semaphore postEventSem = new Semaphore(0);
	private static byte[] response;

}
