/*
 * Wraps a key device native library and turns its key event callback into a blocking wait.
 * monitorKeyEvent(int) installs a fresh semaphore, passes a weak reference to this object into
 * native monitorKeyEvent, and waits with a timeout. Native code answers through
 * postEventFromNative, which sends the event to the Handler, stores the bytes of a message 0 event
 * in a static field, and releases the semaphore. The stored response and the semaphores are
 * static, so every instance shares them.
 */
package com.dralero.dev_manager;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class KeyDevNative extends Utils {
	private final static String	TAG = "KeyDevNative";
	/**
	 * In milliseconds: 60000 ms is 60 s, used when monitorKeyEvent is given 0.
	 */
	private final static int	OPERATE_TIME_OUT = 60000; //超时时间
	private static byte[]		response;
	private static byte[]		monitorKeyEventResponse;
	private EventHandler		mEventHandler;
	private final static int MSG0 = 0;
	private final static int MSG1 = 1;
	private final static int KEY_EVENT_MSG = 0;

	private Object	mThis; 

	static {
		loadJniLib("libdm_key_dev_client.so");
	}
	/**
	 * Uses the current thread's looper, else the main looper; without either, postEventFromNative
	 * skips all work for this object.
	 */
	public KeyDevNative() {
		Looper looper;        
        if ((looper = Looper.myLooper()) != null) {
        	mEventHandler = new EventHandler(looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
        	mEventHandler = new EventHandler(looper);
        } else {
        	mEventHandler = null;
        }
		mThis = new WeakReference(this);
	}
	private static Semaphore postEventSem = new Semaphore(0);
	private static Semaphore monitorKeyEventSem = new Semaphore(0);

	private class EventHandler extends Handler {

        public EventHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            switch(message.what) {
            case MSG0:
            	if (message.arg2 != 0) {
            	} else {
            	}
                break;
                
            default:
                break;
            }
        }
   }
	// Called from native code
	private static synchronized void postEventFromNative(Object this_ref, int method, int msg, int eventID, int arg1, Object data) {
		KeyDevNative p = (KeyDevNative)((WeakReference)this_ref).get();
	    if (p == null) {
	        return;
	    }
	    if (p.mEventHandler != null) {
	        Message message = p.mEventHandler.obtainMessage(msg, eventID, arg1, data);
	        p.mEventHandler.sendMessage(message);
	        byte[] receiveDataResult = (byte[]) data;
	        Log.w("postEventFromNative", "Response Data:\n" + formatHex(receiveDataResult, receiveDataResult.length));
			switch(msg) {
        	case KEY_EVENT_MSG:
        		monitorKeyEventResponse = receiveDataResult;
        		monitorKeyEventSem.release();
        		break;
        		
    		default:
    			Log.e("postEventFromNative", "Unknown message type " + msg);
    			break;
			}
			postEventSem.release();
	    }
	}
	/**
	 * Example: time 0 waits 60000 ms and time 300 waits 300 ms. The stored key event bytes are
	 * returned if the callback arrives in time, otherwise null. The native return value is only
	 * logged, so a failed start still waits for the full timeout.
	 */
	public synchronized byte[] monitorKeyEvent(int time)  throws Exception {
		Log.w(TAG, "monitorKeyEvent, enter");		
		monitorKeyEventSem = new Semaphore(0);
		
		int ret = monitorKeyEvent(mThis);
		Log.w(TAG, "monitorKeyEvent, ret: " + ret);
		int  TIME_OUT = (time==0) ? OPERATE_TIME_OUT : time ; //超时时间
		if (monitorKeyEventSem.tryAcquire(TIME_OUT, TimeUnit.MILLISECONDS)) {
			return monitorKeyEventResponse;
		}
		else
		{
			return null;
		}
	}

	public static native int monitorKeyEvent(Object this_ref);

	public static native int execShellCmd(byte[] cmd);
	
	public static native int monitorTouchEvent(Object this_ref);
	
    public static native int devOpen();

    public static native byte[] doCmdSync(int cmdID, byte[] cmdParam);

    public static native int doCmdAsync(Object callBackObject, byte[] cmdID, int str_prm_cnt, byte[] obj_prm_ary, int obj_obj_cnt, 
    		int flag, int timeout, int msgID);

    public static native int devClose();


}
