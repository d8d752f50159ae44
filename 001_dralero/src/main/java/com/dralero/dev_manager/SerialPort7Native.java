/*
 * Wraps a native serial-port client for an attached pin pad. It offers raw send and receive plus a
 * large set of pin pad, PIN, MAC, encryption and key calls, all passed straight to native code.
 * Receiving is asynchronous: receiveData(int) starts native receiving once per open session using
 * the instance's weak reference. postEventFromNative then stores each type 0 payload in a static
 * 4096-entry ring buffer and releases receiveDataSem, which the reader waits on. open and close
 * reset recvFlag, so the next read rebuilds the buffer. The buffer, flag and semaphores are static
 * and shared by every instance; each instance owns only its handler and weak reference.
 */
package com.dralero.dev_manager;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class SerialPort7Native extends Utils {
	@SuppressWarnings("unused")
	private Object mThis;
	private static final String TAG = "SerialPort7Native";

	static {
		loadJniLib("libdm_serial_port7_client.so");
	}

	/**
	 * Binds the handler to the constructing thread's looper, or to the main looper when that
	 * thread has none. A null handler makes postEventFromNative drop every event, so reads can
	 * only time out.
	 */
	public SerialPort7Native() {
		Looper looper;
		if ((looper = Looper.myLooper()) != null) {
			mEventHandler = new EventHandler(looper);
		} else if ((looper = Looper.getMainLooper()) != null) {
			mEventHandler = new EventHandler(looper);
		} else {
			mEventHandler = null;
		}

		// The weak reference is what receiveData(int) and the instance doCmdAsync pass as
		// weak_this. Once this object is collected, its events are ignored.
		mThis = new WeakReference<SerialPort7Native>(this);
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

	/**
	 * recvFlag is cleared before openDev, so the first receiveData(int) after opening creates a
	 * new buffer and restarts native receiving.
	 */
	public static int open(byte comm, int baudrate, byte dataBits, byte stopBit, byte parity) {
		recvFlag = false;
		return openDev(comm, baudrate, dataBits, stopBit, parity);
	}
	
	/**
	 * Clearing recvFlag on close keeps a later read from reusing the buffer of this session.
	 */
	public static int close() {
		recvFlag = false;
		return devClose();
	}
    
    /**
     * Each of these is a static native call with no Java body and no weak_this argument. Their
     * results come back directly as the return value and never pass through postEventFromNative or
     * the ring buffer.
     */
    public static native int pinPadReset();    
    public static native int pinPadSelectDir(byte dir);
    public static native int pinPadSetUID(byte[] uid);
    public static native int pinPadSetPSW(byte uidLen, byte[] mode);
    public static native byte[] pinPadGetRandomNum();
    public static native byte[] pinPadDownloadMasterAuthKey(byte uid, byte mkeyNo, byte skeyNo, byte[] dataLen, byte[] mkey, byte[] auth);
    public static native int pinPadPublish(byte[] dataNo, byte[] fileName, byte fileLen, byte[] file, byte[] auth);
    public static native byte[] pinPadGetHWSWVersion();
    public static native byte[] pinPadDisperseWorkKey(byte uid, byte skeyNo, byte wkeyNo, byte[] wkey, byte[] disperse, byte[] label, byte[] auth);
    public static native byte[] pinPadSelectPINKey(byte uid, byte skeyNo, byte[] skeyLabel, byte[] mode);
    public static native byte[] pinPadGetPIN(byte b1, byte b2, byte b3, byte b4, byte b5, byte[] pinreqio1, byte[] pinreqio2, byte[] pinreqio3);
    public static native byte[] pinPadGetPIN1(byte uid, byte mode, byte minLen, byte maxLen, byte[] cardNo, byte[] text1, byte[] text2);
    public static native byte[] pinPadGetPIN2(byte uid, byte mode, byte minLen, byte maxLen, byte[] cardNo, byte[] text1, byte[] text2);
    public static native int pinPadCancelGetPIN();
    public static native byte[] pinPadDisplay(byte b1, byte[] b2, byte[] b3);
    public static native byte[] pinPadCalculateMac(byte uid, byte skeyNo, byte mode, byte[] auth, byte[] data);
    public static native int pinPadSendEncryptionData(byte uid, byte conf, byte[] data);
    public static native byte[] pinPadEncryptData(byte uid, byte conf, byte[] data, byte[] disperse);
    public static native int pinPadClearWorkKey(byte uid, byte skeyNo, byte[] label);
    public static native byte[] pinPadAccessMemory(byte uid, byte type, byte mode, byte[] offset, byte[] data);
    public static native byte[] pinPadSetTime(byte year1, byte year2, byte month, byte day, byte hour, byte minute, byte seconds, byte week, byte[] data);
    public static native byte[] pinPadGetTime();
    public static native byte[] pinPadParallelDownloadMasterKey(byte conf, byte[] mkey, byte[] disperse, byte[] verify);
    public static native byte[] pinPadRestore(byte[] randomNumber, byte[] uid);
    public static native byte[] pinPadSetBaudRate(byte uid, byte bps, byte[] psw);
    public static native byte[] pinPadAuthenticateDir(byte uid, byte label0, byte label1, byte label2, byte label3, byte label4, byte label5, byte label6, byte[] auth);
    public static native byte[] pinPadUpdateMasterKey1(byte uid, byte smode, byte[] skeyLabel, byte[] oldKey, byte[] newKey);
    public static native byte[] pinPadUpdateMasterKey2(byte uid, byte mode, byte[] skeyLabel, byte[] oldKey, byte cMode, byte[] cSkeyLabel, byte[] curKey, byte consume, byte[] randomNum, byte[] par, byte[] newKey);
    public static native byte[] pinPadDownloadMultipleMasterKey(byte b1, byte[] pinreqio1, byte[] pinreqio2);
    public static native byte[] pinPadGetTypeVersion();

	/**
	 * Like the pin pad calls above, these return their native result directly; timeOut values are
	 * passed through to native code and are not applied in Java.
	 */
	public static native byte[] updateWKey(byte b1, byte b2, byte b3, byte[] pinreqio1, byte[] pinreqio2);
	public static native byte[] getPinModeOne(byte pikIndex, int minLen, int maxLen,
			byte[] disNo, byte[] pan, int timeOut);
	public static native byte[] getPinModeOneWithDisperse(byte skeyno, byte wkeyno, int minLen, 
										int maxLen, byte[] disNo, byte[] pan, 
										byte[] disperse, int timeOut);

	public static native byte[] getPinModeTwo(byte pikIndex, int minLen, int maxLen,
			byte[] disNo, byte[] pan, int timeOut);
	public static native byte[] getPinModeTwoWithDisperse(byte skeyno, byte wkeyno,
			int minLen, int maxLen, byte[] disNo,
			byte[] pan, byte[] disperse, int timeOut);
	public static native byte[] getMac(byte b1, byte[] b2, byte b3, byte b4, byte[] b5, boolean b6);
	public static native byte[] display(int atr, byte[] disNo, byte type);
	public static native byte[] encryptData(byte wkeyNo, byte mode, byte[] data);
	public static native byte[] encryptDataWithDisper(byte wkeyno, byte mode, byte[] disperse, byte[] inData);
	public static native byte[] clearWKey(byte mode, byte wkeyNo);
	public static native byte[] downloadMkey(byte b1, byte b2, byte[] pinreqio1);

    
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
        	// Runs on the looper thread and only logs. The ring buffer and semaphore are already
        	// updated before this message is handled.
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
     * Static and synchronized, so events for all instances are processed one at a time under the
     * class lock. weak_this must be the WeakReference created in the constructor, or the cast
     * fails.
     */
    private static synchronized void postEventFromNative(Object weak_this, int tag,
            int what, int arg1, int arg2, Object obj) {
    	SerialPort7Native t = (SerialPort7Native)((WeakReference<?>) weak_this).get();
        
    	if (t == null) {
            return;
        }
       
        if (t.mEventHandler != null) {
        	Message m = t.mEventHandler.obtainMessage(what, arg1, arg2, obj);
        	// The message is queued before the switch, so the handler also sees event types the
        	// switch rejects.
        	t.mEventHandler.sendMessage(m);
        	
        	switch(what){
        		case MSG0:{
        			// Type 0 events must carry a byte array: another type fails the cast and null
        			// fails on data.length. ringBuffer must already exist, which only
        			// receiveData(int) arranges.
        			byte[] data = (byte[]) obj;
        			Log.w("postEventFromNative","Response Data:\n"+formatHex(data, data.length));
        			ringBuffer.store(data);
        			// Releases whichever semaphore the static field holds now, which is the one a
        			// waiting receiveData(int) created just before it waited.
        			receiveDataSem.release();
        			break;
        		}
        		default:
        			Log.e("postEventFromNative", "Unknown message type " + what);
        	}

        	// Released for every event that has a live handler, including unknown types.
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
	 * Synchronized on this instance only, while the buffer and semaphores are shared by every
	 * instance.
	 */
	public synchronized byte[] receiveData(int timeout) throws Exception{
		Log.w(TAG, "receiveData");
		byte[] data;
		// When recvFlag is false (after load, open or close), the ring buffer of 4096 is replaced
		// (anything buffered before is lost), then native receiving starts with mThis as weak_this.
		if(!recvFlag){
			ringBuffer = new RingBuffer(RING_BUFFER_LEN);
			// The native result is only logged, and recvFlag is set even when starting failed, so
			// the start is not retried until open or close.
			int ret = receiveData(mThis);
			Log.w(TAG, "receiveData, ret: " + ret);
			recvFlag = true;
		}
		// Data already buffered is returned without waiting, so a read after several events drains
		// the buffer without blocking.
		if(!ringBuffer.bufferEmpty()){
			data = ringBuffer.read();
			Log.w(TAG, "receiveData0 len: " + data.length);
			return data;
		}
		// The unit below is milliseconds, so 0 turns into a 60 ms wait, not 60 seconds. Negative
		// values make tryAcquire return immediately.
		if(timeout==0){
			timeout = OPERATE_TIME_OUT;
		}
		
		// Replacing the semaphore throws away permits from events whose data was already read
		// above, so the wait below ends only on an event stored after this point.
		receiveDataSem = new Semaphore(0);
		if(receiveDataSem.tryAcquire(timeout, TimeUnit.MILLISECONDS)){
			data = ringBuffer.read();
			Log.w(TAG, "receiveData1 len: " + data.length);
			return data;
		}
		// Null means no type 0 event arrived within the timeout; an empty buffer is never returned
		// as an empty array.
		return null;
	}
	
	/**
	 * Supplies mThis as weak_this and a null header. teid fills the native time parameter and
	 * eventId fills times, so for example doCmdAsync(5, req, 1000, 0, 2, 3) calls the native with
	 * time 2 and times 3.
	 */
	public int doCmdAsync(int cmd, byte[] requestData, int timeout, 
			int flags, int teid, int eventId){
		return doCmdAsync(mThis,null, cmd, requestData, timeout, flags, teid, eventId);
	}
}
