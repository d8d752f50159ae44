/*
 * Wraps a native RF card client. Most calls go straight to static native methods, while
 * operateCardExtend(byte[]) turns an asynchronous native request into a blocking call. The
 * instance hands the native side a weak reference to itself as weak_this. Events come back through
 * postEventFromNative, which forwards each one to the instance's handler; for type 0 it also
 * stores the bytes in the static response and releases postEventSem. operateCardExtend lets one
 * caller through at a time using doExtendFuncSem, drops stale permits, starts the native request
 * and then waits for that permit.
 */
package com.dralero.dev_manager;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class RFCardNative extends Utils {
	@SuppressWarnings("unused")
	private Object mThis;
	
    static {
    	loadJniLib("libdm_rf_card_client.so");
    }

    /**
     * The handler is bound to the constructing thread's looper, or to the main looper when that
     * thread has none. With a null handler, postEventFromNative drops every event, so
     * operateCardExtend can only time out.
     */
    public RFCardNative(){
		Looper looper;
		if ((looper = Looper.myLooper()) != null) {
			mEventHandler = new EventHandler(looper);
		} else if ((looper = Looper.getMainLooper()) != null) {
			mEventHandler = new EventHandler(looper);
		} else {
			mEventHandler = null;
		}
		// A weak reference lets native calls carry this object without keeping it reachable; once
		// it is collected, postEventFromNative ignores its events.
		mThis = new WeakReference<RFCardNative>(this);
    }
    
	public static native int devOpen();
	public static native int devClose();
	public static native byte[] doCmdSync(int cmd, byte[] requestData);
	public static native int doCmdAsync(Object weak_this, byte[] header, int cmd, byte[] requestData, int timeout,
									 int flags, int time,int times);	
	private static native byte[] detectCard();
	public static native byte[] operateCard(byte[] cardReq);
	public static native int operateCardExtend(Object weak_this, byte[] cardReq);
	public static native byte[] resetCard();
	public static native int disconnectCard();
	public static native int setLed(byte[] data);
	public static native int setLedNew(int ledIndex, int ledBlinkMode, int ledColor, int ledVoice);
	public static native byte[] operateM1(byte[] cmd);
    
	private static int eventID; 
	private static int detectCardFlag;
	private static final int MSG0 = 0;
	private static final int MSG1 = 1;

	/**
	 * Returns rc[1] as a sign-extended int when the status byte rc[0] is 0, otherwise 0: {0, 2}
	 * gives 2, {0, 0x81} gives -127 and {1, 5} gives 0. An empty array, or a one-byte array with
	 * status 0, throws ArrayIndexOutOfBoundsException.
	 */
	public static int checkCard() {
		byte rc[] = detectCard();
		return (int) (rc[0] == 0 ? rc[1] : 0);
	}
	
    private class EventHandler extends Handler {
        public EventHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
        	// Runs on the looper thread after postEventFromNative has already stored the data, so
        	// the response hand-off never waits on this method.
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
     * Static and synchronized, so events from every instance are handled one at a time under the
     * class lock. weak_this must be the WeakReference made in the constructor, or the cast fails.
     */
    private static synchronized void postEventFromNative(Object weak_this, int tag,
            int what, int arg1, int arg2, Object obj) {
    	RFCardNative t = (RFCardNative)((WeakReference<?>) weak_this).get();
        
    	if (t == null) {
            return;
        }
       
        if (t.mEventHandler != null) {
        	// The message is queued before the switch, so the handler also sees event types the
        	// switch rejects.
        	Message m = t.mEventHandler.obtainMessage(what, arg1, arg2, obj);
        	t.mEventHandler.sendMessage(m);
        	
        	switch(what){
        		case MSG0:{
        			byte[] data = (byte[]) obj;
        			Log.w("postEventFromNative","Response Data:\n"+formatHex(data, data.length));
        			// response is static and shared by all instances; each response overwrites it.
        			response = data;
        			// Only type 0 events release a permit, so other types never wake
        			// operateCardExtend.
        			postEventSem.release();
        			break;
        		}
        		default:
        			Log.e("postEventFromNative", "Unknown message type " + what);
        	}
        }
    }	
    
	private static Semaphore postEventSem = new Semaphore(0); 
	private static Semaphore doExtendFuncSem = new Semaphore(1); 
	private static byte[] response;	  
    private EventHandler mEventHandler;
    private static final int OPERATE_CARD_TIME_OUT = 60;
	public byte[] operateCardExtend(byte[] cardReq) throws Exception{
		Log.w("operateCardExtend", "begin! ");
		// doExtendFuncSem starts with one permit, so one extended operation runs at a time. A
		// caller that cannot get the permit within 60 seconds gets null without reaching native
		// code.
		if(!doExtendFuncSem.tryAcquire(OPERATE_CARD_TIME_OUT, TimeUnit.SECONDS)){
			return null;
		}
		
		// Discards permits left by events that arrived after an earlier call stopped waiting, so
		// they cannot satisfy this call.
		postEventSem.drainPermits();
		// The Object first argument selects the static native overload. Any non-zero result
		// returns the permit and gives back null.
		int ret = operateCardExtend(mThis, cardReq);
		Log.w("operateCardExtend", "ret: " + ret);
		if(ret!=0){
			doExtendFuncSem.release();
			return null;
		}
		
		// postEventSem starts at zero, and each type 0 event from postEventFromNative adds one permit.
		// Null is returned if none arrives within 60 s.
		boolean bOk;
		try {
			bOk = postEventSem.tryAcquire(OPERATE_CARD_TIME_OUT, TimeUnit.SECONDS);
		} finally {
			doExtendFuncSem.release();
		}
		if(bOk){
			// Because response is static, it holds the latest type 0 payload delivered for any
			// instance.
			return response;
		}else{
			return null;
		}
	}
}
