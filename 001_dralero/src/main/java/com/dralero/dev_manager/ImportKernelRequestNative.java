/*
 * Loads a native library and exposes its device, command and reply entry points as static native
 * methods, with a callback path back into Java. Each instance owns a Handler on its creating
 * thread's looper (or the main looper) and a weak reference to itself. Native code passes that
 * reference back when it calls postEventFromNative. The callback keeps no state and releases no
 * semaphore: it only forwards the event to the Handler and logs the payload.
 */
package com.dralero.dev_manager;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

public class ImportKernelRequestNative extends Utils {
	private final static String	TAG = "ImportKernelRequest";
	private EventHandler		mEventHandler;
	private final static int MSG0 = 0;
	private final static int MSG1 = 1;
	private Object				mThis; 

	static {
		loadJniLib("libdm_import_kernel_request_client.so");
	}
	/**
	 * Picks the current thread's looper, falling back to the main looper; with neither, callbacks
	 * for this object are dropped.
	 */
	public ImportKernelRequestNative() {
		Looper looper;        
        if ((looper = Looper.myLooper()) != null) {
        	mEventHandler = new EventHandler(looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
        	mEventHandler = new EventHandler(looper);
        } else {
        	mEventHandler = null;
        }
		// Weak, so a callback still held by native code does not keep this object alive; once it
		// is collected, postEventFromNative returns at once.
		mThis = new WeakReference(this);
	}
	
	private class EventHandler extends Handler {
        public EventHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            Log.w("handleMessage", "msg: " + message.what + " , arg1: " + message.arg1 + " ,arg2: " + message.arg2);

            switch(message.what) {
            case MSG0:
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
	private static synchronized void postEventFromNative(Object this_ref, int method, int msg, int eventID, int arg1, Object data) {
		ImportKernelRequestNative p = (ImportKernelRequestNative)((WeakReference)this_ref).get();
	    if (p == null) {
	        return;
	    }
	    if (p.mEventHandler != null) {
	    	byte[] receiveDataResult = (byte[]) data;
	        Message message = p.mEventHandler.obtainMessage(msg, eventID, arg1, data);
	        p.mEventHandler.sendMessage(message);
	        
			if (arg1 == 1) { // Error
				Log.e(TAG, "postEventFromNative, Error, data: " + formatHex((byte[])data, ((byte[])data).length));
			} else {
				Log.w(TAG, "postEventFromNative, Response Data:\n" + formatHex(receiveDataResult, receiveDataResult.length));	
				Log.e("postEventFromNative", "Unknown eventID: " + eventID);
			}    		
	    }
	}

	public static native int devOpen();
	public static native int devClose();
	public static native byte[] doCmdSync(int cmdId, byte[] inData);
    public static native int doCmdAsync(Object callBackObject, byte[] cmdId, int str_prm_cnt, byte[] obj_prm_ary, int obj_obj_cnt, 
    		int flag, int timeout, int msgID);	
    public static native int enterUserMoneySum(byte[] inData);
    public static native int enterUserPINData(byte[] inData);
    public static native int selectUserAccountType(byte[] inData);
    public static native int authCardHolderIdentityResult(byte[] inData);
    public static native int selectMultiAIDResult(byte[] inData);
    public static native int issuingBankVoiceRefResult(byte[] inData);
    public static native int hintExecutionResult(byte[] inData);
    public static native int configureAppData(byte[] inData);
    public static native int resultOfElectricCashTip(byte[] inData);
}
