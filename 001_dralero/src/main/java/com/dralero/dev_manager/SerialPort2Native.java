/*
 * Wraps a native serial-port client that also exposes display calls. open and close clear
 * recvFlag, so the next receiveData(int) creates a new 4096-entry ring buffer and starts native
 * receiving with the instance's weak reference. Incoming data arrives through postEventFromNative,
 * which stores each type 0 payload in the static ring buffer and releases receiveDataSem.
 * receiveData then returns buffered data at once or waits on that semaphore. All receive state is
 * static and shared by every instance, while each instance owns its own handler and weak
 * reference.
 */
package com.dralero.dev_manager;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class SerialPort2Native extends Utils {
	@SuppressWarnings("unused")
	private Object mThis;
	private static final String TAG = "SerialPort2Native";

	static {
		loadJniLib("libdm_serial_port2_client.so");
	}

	/**
	 * Uses the current thread's looper, else the main looper. With a null handler,
	 * postEventFromNative stores nothing, so receiveData can only time out.
	 */
	public SerialPort2Native() {
		Looper looper;
		if ((looper = Looper.myLooper()) != null) {
			mEventHandler = new EventHandler(looper);
		} else if ((looper = Looper.getMainLooper()) != null) {
			mEventHandler = new EventHandler(looper);
		} else {
			mEventHandler = null;
		}

		mThis = new WeakReference<SerialPort2Native>(this);
	}

	public static native int devOpen();

	private static native int devClose();

	public static native byte[] doCmdSync(int cmd, byte[] requestData);

	public static native int doCmdAsync(Object weak_this, byte[] header, int cmd, byte[] requestData, int timeout,
										int flags, int time,int times);

	private static native int openDev(byte comm, int baudrate, byte dataBits, byte stopBit,
									  byte parity);

	public static native int sendData(byte[] req);

	public static native int receiveData(Object weak_this);

	public static native int displayInit();
	public static native int displaySetData(byte[] data);
	public static native int displayClear();
	public static native int displaySetLight(byte[] data);

	/**
	 * Clearing recvFlag before opening makes the next receiveData(int) rebuild the ring buffer and
	 * restart native receiving.
	 */
	public static int open(byte comm, int baudrate, byte dataBits, byte stopBit, byte parity) {
		recvFlag = false;
		return openDev(comm, baudrate, dataBits, stopBit, parity);
	}

	/**
	 * Clearing recvFlag here means a later receiveData(int) starts receiving again instead of
	 * reading a buffer from the closed session.
	 */
	public static int close() {
		recvFlag = false;
		return devClose();
	}

	private static int eventID;
	private static int detectCardFlag;
	private static final int MSG0 = 0;
	private static final int MSG1 = 1;

	private class EventHandler extends Handler {
		public EventHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// Only logs, on the looper thread; storing the data and waking the reader happen in
			// postEventFromNative.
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
	 * Runs under the class lock, so events from all instances are stored one at a time. ringBuffer
	 * exists only after the first receiveData(int), so receiving must be started through that
	 * method before type 0 events arrive.
	 */
	private static synchronized void postEventFromNative(Object weak_this, int tag,
														 int what, int arg1, int arg2, Object obj) {
		SerialPort2Native t = (SerialPort2Native)((WeakReference<?>) weak_this).get();

		if (t == null) {
			return;
		}

		if (t.mEventHandler != null) {
			Message m = t.mEventHandler.obtainMessage(what, arg1, arg2, obj);
			t.mEventHandler.sendMessage(m);

			switch(what){
				case MSG0:{
					byte[] data = (byte[]) obj;
					Log.w("postEventFromNative","Response Data:\n"+formatHex(data, data.length));
					ringBuffer.store(data);
					receiveDataSem.release();
					break;
				}
				default:
					Log.e("postEventFromNative", "Unknown message type " + what);
			}


			// Released for every event that has a live handler, whatever its type.
			postEventSem.release();
		}
	}

	private EventHandler mEventHandler;
	private static final int OPERATE_TIME_OUT = 60;
	private static final int RING_BUFFER_LEN = 4096;
	private static boolean recvFlag = false;
	private static RingBuffer ringBuffer;
	private static Semaphore postEventSem = new Semaphore(0);
	private static Semaphore receiveDataSem = new Semaphore(0);
	private static Semaphore doExtendFuncSem = new Semaphore(1);
	private static byte[] receiveDataResponse;
	private static byte[] response;
	/**
	 * Synchronized on this instance only, while the buffer, flag and semaphores are shared by
	 * every instance.
	 */
	public synchronized byte[] receiveData(int timeout) throws Exception{
		Log.w(TAG, "receiveData");
		byte[] data;
		// recvFlag is false after open, close or class load. The first call then creates a fresh
		// ring buffer, discarding anything stored before, and starts native receiving with mThis.
		if(!recvFlag){
			ringBuffer = new RingBuffer(RING_BUFFER_LEN);
			// The native result is only logged. recvFlag becomes true either way, so the start is
			// not repeated until open or close.
			int ret = receiveData(mThis);
			Log.w(TAG, "receiveData, ret: " + ret);
			recvFlag = true;
		}
		if(!ringBuffer.bufferEmpty()){
			data = ringBuffer.read();
			Log.w(TAG, "receiveData0 len: " + data.length);
			return data;
		}
		// The wait is in milliseconds, so a timeout of 0 becomes a 60 ms wait. A negative value
		// makes tryAcquire return at once.
		if(timeout==0){
			timeout = OPERATE_TIME_OUT;
		}

		// A fresh semaphore drops permits from events whose data was already taken through the
		// non-empty path above. postEventFromNative releases whichever object this field holds
		// when an event arrives.
		receiveDataSem = new Semaphore(0);
		// Returns null when no type 0 event arrives within the timeout.
		if(receiveDataSem.tryAcquire(timeout, TimeUnit.MILLISECONDS)){
			data = ringBuffer.read();
			Log.w(TAG, "receiveData1 len: " + data.length);
			return data;
		}
		return null;
	}
}
