/*
 * Drives an upgrade through a native library and reports its progress to a listener from
 * UpdateM3Inf. startM3Upgrade(listener) keeps the listener in a static field, starts the native
 * upgrade with a weak reference to this object, then blocks for up to 120 s. Native code calls
 * postEventFromNative with progress events. Each event with an ID from 0 to 100 goes to
 * doStartM3Upgrade, which reports the first payload byte and, once it reaches 100, signals
 * completion and ends the wait. Every outcome after the native start ends with
 * deleteMsgChainDevClient.
 */
package com.dralero.dev_manager;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.dralero.mid.inf.UpdateM3Inf;

import java.lang.ref.WeakReference;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class M3UpgradeNative extends Utils {
	private final static String	TAG = "M3UpgradeNative";
	private final static int EVENT_ID_START_M3_UPGRADE = 0;
	/**
	 * In seconds; startM3Upgrade waits with TimeUnit.SECONDS, so this is 120 s.
	 */
	private final static int UPGRADE_TIME_OUT = 120; //超时时间
	private static byte[]		startM3UpgradeResponse;
	
	private static UpdateM3Inf.OnUpdateM3Listener	M3Upgradelistener;
	private EventHandler		mEventHandler;
	private final static int MSG0 = 0;
	private final static int MSG1 = 1;
	private Object				mThis; 

	static {
		loadJniLib("libdm_m3_upgrade_client.so");
	}
	
	public M3UpgradeNative() {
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
	
	private static Semaphore startM3UpgradeSem = new Semaphore(0);
	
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
		M3UpgradeNative p = (M3UpgradeNative)((WeakReference)this_ref).get();
	    if (p == null) {
	        return;
	    }
	    if (p.mEventHandler != null) {
			byte[] receiveDataResult = (byte[]) data;
			
        	Message message = p.mEventHandler.obtainMessage(msg, eventID, arg1, data);
			p.mEventHandler.sendMessage(message);
			
			if (arg1 == 1) { // Error
				Log.e(TAG, "postEventFromNative, Error, data: " + formatHex((byte[])data, ((byte[])data).length));
				return;
			}
			
			Log.w(TAG, "postEventFromNative, Response Data:\n" + formatHex(receiveDataResult, receiveDataResult.length));
			// Progress events carry an event ID from 0 to 100
			if (eventID >= 0 && eventID <= 100) {
        		startM3UpgradeResponse = receiveDataResult;
                doStartM3Upgrade(receiveDataResult);
			} else {
    			Log.e("postEventFromNative", "Unknown eventID: " + eventID);
			}
 	    }
	}

	public static native int devOpen();
	public static native int devClose();
	public static native byte[] doCmdSync(int cmdId, byte[] inData);
    public static native int doCmdAsync(Object callBackObject, byte[] cmdId, int str_prm_cnt, byte[] obj_prm_ary, int obj_obj_cnt, 
    		int flag, int timeout, int msgID);

	public static native int openM3Upgrade();

	public static native int closeM3Upgrade();

	public static native int deleteMsgChainDevClient();
	
	private static native int startM3Upgrade(Object this_ref);
	
	/**
	 * Returns null at once when the native start gives a nonzero result. Otherwise it returns the
	 * last progress payload when progress reaches 100 within 120 s, or null on timeout.
	 */
	public synchronized byte[] startM3Upgrade(UpdateM3Inf.OnUpdateM3Listener listener) throws Exception {
		Log.w(TAG, "startM3Upgrade");
		M3Upgradelistener = listener;
		int ret = startM3Upgrade(mThis);
		Log.w(TAG, "startM3Upgrade, ret: " + ret);
		if (ret != 0) {
			deleteMsgChainDevClient();
			Log.e(TAG, "startM3Upgrade fail!");
			return null;
		}
		startM3UpgradeSem = new Semaphore(0);
		if (startM3UpgradeSem.tryAcquire(UPGRADE_TIME_OUT, TimeUnit.SECONDS)) {
			deleteMsgChainDevClient();
			return startM3UpgradeResponse;
		}
		else
		{
			deleteMsgChainDevClient();
			return null;
		}
	}
	
	/**
	 * data[0] is a signed byte, so only 100 to 127 count as finished, and a byte above 127 reads
	 * as negative. Example: payload {40} calls onUpdate(40) only. Payload {100} calls
	 * onUpdate(100) and onFinished, then releases startM3UpgradeSem, so startM3Upgrade returns
	 * that payload. startM3Upgrade must have set the listener first, and data needs at least one
	 * byte.
	 */
	private static void doStartM3Upgrade(byte[] data) {		
		byte total = data[0];
		
		M3Upgradelistener.onUpdate(total);
		if(total >= 100){
			M3Upgradelistener.onFinished();
			startM3UpgradeSem.release();
		}
	}
}
