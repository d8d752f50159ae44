/*
 * Wraps a card reader native library with blocking detect and read calls. detectCard and read each
 * install a fresh semaphore, call the native routine with a weak reference to this object, and
 * wait. Native code answers through postEventFromNative, which stores the payload in a static
 * field chosen by event ID and releases the matching semaphore. cancelDetectCardJar can break a
 * detect wait from another thread. Results, flags and semaphores are static, so every instance
 * shares them.
 */
package com.dralero.dev_manager;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class MagCardNative extends Utils {
	/**
	 * detectCard converts this to milliseconds, so this means 60 s. READ_TIME_OUT is used in seconds.
	 */
	private final static int	DETECT_TIME_OUT = 60;
	private final static int	READ_TIME_OUT = 60;   // Second
	private static byte[]		readData;
	private static byte[]		detectCardData;
	/**
	 * Holds 0 after a detect starts, the payload's second byte when a longer detect payload
	 * arrives, and 2 after a cancel. detectCard returns the cancel form when it reads 2.
	 */
	private static int			detectCardFlag;
	private static int			detectCardCount = 0, readCardCount = 0;
	/**
	 * detectCard treats this native result like 0 and still waits for the callback.
	 */
	private final static int MSG_IS_REGISTERED = -3;
	private Object				mThis;
	
	private EventHandler		mEventHandler;
	private final static int MSG0 = 0;
	private final static int MSG1 = 1;
	private final static int MSG2 = 2;

	static {
		loadJniLib("libdm_mag_card_client.so");
		detectCardFlag = 0x000000FF;
	}
	
	/**
	 * Uses the calling thread's looper, else the main looper; without a handler, events are still
	 * stored but no message is sent.
	 */
	public MagCardNative() {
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
	
	private static Semaphore detectCardSem = new Semaphore(0);
	private static Semaphore detectCardSingletonSem = new Semaphore(1);
	private static Semaphore readCardSem = new Semaphore(0);
	private static Semaphore readCardSingletonSem = new Semaphore(1);
	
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
            case MSG1:
            	break;
                
            default:
        		Log.e("handleMessage", "Unknown message type " + message.what);            	
                break;
            }
        }
   }
	// Called from native code
	private static synchronized void postEventFromNative(Object this_ref, int method, int msg, int eventID, int arg1, Object data) {
		Log.w("postEventFromNative", "method: " + method + " , msg: " + msg + " ,eventID: " + eventID);

		MagCardNative p = (MagCardNative)((WeakReference)this_ref).get();
		Log.w("postEventFromNative", "0: ");
	    if (p == null) {
	        return;
	    }

		Log.w("postEventFromNative", "1: ");
        byte[] receiveDataResult = (byte[]) data;
		switch(eventID) {
		case MSG0: // detect card
			if (receiveDataResult.length > 1) {
				detectCardFlag = receiveDataResult[1];
			}
			if (detectCardFlag == 0){
				Log.w("handleMessage", "Detect card!!");
			} else {
				Log.w("handleMessage", "Detect card error: 0x" + String.format("%X", (byte) detectCardFlag));
			}
			detectCardData = receiveDataResult;
			detectCardSem.release();
			break;
			
    	case MSG1: // read
			readData = receiveDataResult;
			readCardSem.release();			
			break;
			
		default:
			return;
		}
		
	    if (p.mEventHandler != null) {
	        Message message = p.mEventHandler.obtainMessage(msg, eventID, arg1, data);
	        Log.w("postEventFromNative", "2: ");
	        p.mEventHandler.sendMessage(message);
	    }
	}

	/**
	 * Example: time 0 waits 60 * 1000 = 60000 ms. A native result other than 0 or -3 is returned
	 * alone as {ret} without waiting, and a timeout returns {-2}. After a release, a flag of 2
	 * returns {2}. Otherwise the result is ret followed by the payload, so ret 0 and payload {a,
	 * b, c} give {0, a, b, c}. Creating the semaphore before the native call discards any permit a
	 * cancel left when no detect was pending.
	 */
	public synchronized byte[] detectCard(int time) throws Exception {
		Log.w("detectCard", "begin! ");
		
		int TIME_OUT = (time==0) ? DETECT_TIME_OUT * 1000 : time ;
		detectCardSem = new Semaphore(0);
		detectCardFlag = 0;
		byte ret = (byte) detectCard(mThis);
		Log.w("detectCard", "ret: " + ret);		
		byte[] back = new byte[1];
		back[0] = ret;
		if(ret == 0 || ret == MSG_IS_REGISTERED) {
			detectCardCount ++;
			if (detectCardSem.tryAcquire(TIME_OUT, TimeUnit.MILLISECONDS)) {
				if(detectCardFlag == 2){
					byte[] cancelFlag = new byte[1];
					cancelFlag[0] = (byte)detectCardFlag;
					return cancelFlag;
				}
				byte[] startPos = new byte[1 + detectCardData.length];
				startPos[0] = ret;
				System.arraycopy(detectCardData, 0, startPos, 1, detectCardData.length);
				return startPos;
			} else {
				detectCardCount --;
				back[0] = (byte)-2;
			}
		} 
		return back;
	}
	
	/**
	 * 取消刷卡
	 */
	public static int cancelDetectCardJar(){
		Log.w("cancelDetectCardJar", "begin! ");
		int ret = cancelDetectCard();
		detectCardFlag = 0x00000002;
		detectCardSem.release();
		return ret;
	}
	
	/**
	 * Returns null when native readCard gives a nonzero result or no read event arrives in time.
	 * Otherwise it returns the payload that postEventFromNative stored for event 1.
	 */
	public synchronized byte[] read(byte[] startPos) throws Exception {
		Log.w("read", "begin! ");
		
		readCardSem = new Semaphore(0);
		int ret = readCard(mThis, startPos);
		Log.w("read", "ret: " + ret);
		if (ret != 0){
			return null;
		}
		// READ_TIME_OUT counts seconds here, 60 s, while detectCard scales its own timeout to
		// milliseconds.
		if (readCardSem.tryAcquire(READ_TIME_OUT, TimeUnit.SECONDS)){
			return readData;
		}
		else
		{	
			return null;
		}
	}

	public static native int detectCard(Object this_ref);
	public static native int readCard(Object this_ref, byte[] inData);
	private static native int cancelDetectCard();
	public static native byte[] readCardError();
    public static native int setPromptTone(int soundTime);
    public static native byte[] getSwipeCardSpeed();
    
    public static native int devOpen();

    public static native byte[] doCmdSync(int cmdID, byte[] cmdParam);

    public static native int doCmdAsync(Object callBackObject, byte[] cmdID, int str_prm_cnt, byte[] obj_prm_ary, int obj_obj_cnt, 
    		int flag, int timeout, int msgID);

    public static native int devClose();        
}
