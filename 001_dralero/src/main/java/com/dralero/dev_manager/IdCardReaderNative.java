/*
 * Bridges an ID card reader's native library to Java and turns its asynchronous receive callback
 * into a blocking call. The static block loads the library before any native method can run.
 * receiveData(int) creates a fresh semaphore, hands native code a weak reference to this object,
 * and waits. Native code later calls postEventFromNative with that reference, which forwards the
 * event to a Handler, stores the bytes in a static field and releases the semaphore. Because the
 * response and the semaphores are static, every instance shares one pending result.
 */
package com.dralero.dev_manager;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class IdCardReaderNative extends Utils {
	private final static String	TAG = "IdCardReaderNative";
	private final static int	OPERATE_TIME_OUT = 60;
	private static byte[]		response;
	private static byte[]		receiveDataResponse;
	private EventHandler		mEventHandler;
	private final static int MSG0 = 0;
	private final static int MSG1 = 1;
	private Object				mThis; 

	static {
		loadJniLib("libdm_idcard_client.so");
	}
	/**
	 * Handler messages are delivered on the constructing thread's looper when it has one,
	 * otherwise on the main looper. With neither, no handler exists and postEventFromNative does
	 * nothing for this object.
	 */
	public IdCardReaderNative() {
		Looper looper;        
        if ((looper = Looper.myLooper()) != null) {
        	mEventHandler = new EventHandler(looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
        	mEventHandler = new EventHandler(looper);
        } else {
        	mEventHandler = null;
        }
		// Native code receives this weak reference rather than the object, so a pending callback
		// does not keep the reader alive. A collected reader makes postEventFromNative return
		// early.
		mThis = new WeakReference(this);
	}
	private static Semaphore postEventSem = new Semaphore(0);
	private static Semaphore receiveDataSem = new Semaphore(0);
	private static Semaphore doExtendFuncSem = new Semaphore(1);
	private static int eventID;
	private class EventHandler extends Handler {

        public EventHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            Log.w("handleMessage", "msg: " + message.what + " , arg1: " + message.arg1 + " ,arg2: " + message.arg2);

            switch(message.what) {
            case MSG0:	// receiveData
                if (message.arg2 != 0) {
                } else {
                }
                break;
				
            default:
        		Log.e("handleMessage", "Unknown message type " + message.what);            	
                break;
            }
        }
   }
	// Called from native code
	private static synchronized void postEventFromNative(Object this_ref, int eventID, int msg, int arg1, int arg2, Object data) {
		IdCardReaderNative p = (IdCardReaderNative)((WeakReference)this_ref).get();
	    if (p == null) {
	        return;
	    }
	    if (p.mEventHandler != null) {
	        Message message = p.mEventHandler.obtainMessage(msg, arg1, arg2, data);
	        p.mEventHandler.sendMessage(message);
			switch(msg) {
        	case MSG0: // receiveData
    			byte[] receiveDataResult = (byte[]) data;
    			Log.w("postEventFromNative", "Response Data:\n" + formatHex(receiveDataResult, receiveDataResult.length));	
    			receiveDataResponse = receiveDataResult;
    			receiveDataSem.release();
    			break;
        		
    		default:
    			Log.e("postEventFromNative", "Unknown message type " + msg);
    			break;
			}
			postEventSem.release();
	    }
	}
	// Load device
	public static native int openDev(byte port,int baudrate,byte dataBits, byte parity, byte stopBits);

	// Close device
	public static native int devClose();

	// Send data to the idcard device
	public static native byte[] sendData(byte[] sendData);

	// Receive data from idcard device
	public static native int receiveData(Object this_ref);

	/**
	 * Example: time 0 waits 60 * 1000 = 60000 ms, and time 2500 waits 2500 ms. A result that
	 * arrives in time is returned, otherwise null. The semaphore is replaced before the native
	 * call, so a permit released by a callback that came after an earlier timeout cannot satisfy
	 * this wait.
	 */
	public synchronized byte[] receiveData(int time)  throws Exception {
		Log.w(TAG, "receiveData");		
		receiveDataSem = new Semaphore(0);
		int ret = receiveData(mThis);
		
		Log.w(TAG, "receiveData, ret: " + ret);
		// The time is in milliseconds, and 0 selects OPERATE_TIME_OUT seconds.
		int  TIME_OUT = (time==0) ? OPERATE_TIME_OUT * 1000 : time ; //超时时间
		if (receiveDataSem.tryAcquire(TIME_OUT, TimeUnit.MILLISECONDS)) {
			return receiveDataResponse;
		}
		else
		{
			return null;
		}
	}
	
	// Parsing Photo
	public static native byte[] parsePicture(final byte[] cardInfo);  

    public static native int devOpen();

    public static native byte[] doCmdSync(int cmdID, byte[] cmdParam);

    public static native int doCmdAsync(Object callBackObject, byte[] cmdID, int str_prm_cnt, byte[] obj_prm_ary, int obj_obj_cnt, 
    		int flag, int timeout, int msgID);
}
