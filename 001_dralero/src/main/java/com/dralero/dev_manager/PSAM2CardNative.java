/*
 * Drives a second native card client through the same asynchronous pattern. Extended reset and
 * operate calls start the native operation, then block on a static semaphore until
 * postEventFromNative saves the reply in the static response field and releases it. A one-permit
 * static semaphore lets only one extended call of this class run at a time. Its semaphores are
 * separate from those of the other card classes, so calls to different classes do not block each
 * other. Replies also go to a Handler that only logs them.
 */
package com.dralero.dev_manager;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class PSAM2CardNative extends Utils {

    /**
     * Weak reference to this instance, given to native calls so the static callback can reach it
     * without holding it alive.
     */
    private Object mThis;
    private static int eventID;
    private static int detectCardFlag;
    /**
     * One field for all instances of this class; written by the callback before the release, read
     * by the waiter after acquiring.
     */
    private static byte[] response;//全局变量
    private static Semaphore postEventSem;
    private static Semaphore doExtendFuncSem;
    private EventHandler mEventHandler;
    /**
     * Applies to taking the lock and to waiting for the reply, so one extended call may block as
     * long as 60 + 60 = 120 seconds.
     */
    private static final int OPERATE_CARD_TIME_OUT = 60;//秒
    private static final int MSG0 = 0;
    private static final int MSG1 = 1;

    static {
        // The zero-permit postEventSem makes waiters block until a reply; the one-permit
        // doExtendFuncSem allows a single extended call at a time.
        loadJniLib("libdm_psam2_card_client.so");
        postEventSem = new Semaphore(0);
        doExtendFuncSem = new Semaphore(1);
    }

    /**
     * Uses the current thread's looper, else the main looper. Without a handler the callback
     * stores and releases nothing, and the waiter returns null after 60 seconds.
     */
    public PSAM2CardNative() {
        Looper looper;
        if ((looper = Looper.myLooper()) != null) {
            mEventHandler = new EventHandler(looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
            mEventHandler = new EventHandler(looper);
        } else {
            mEventHandler = null;
        }

        this.mThis = new WeakReference(this);
    }

    /**
     * Invoked from native code with the weak reference; static synchronized, so all callbacks of
     * this class run one after another. It returns early, releasing nothing, if the instance is
     * already collected.
     */
    private static synchronized void postEventFromNative(Object mThis, int bufLen, int result, int eventID, int indicate, Object data) {
        PSAM2CardNative psam2CardNative = (PSAM2CardNative) ((WeakReference) mThis).get();
        if (psam2CardNative == null) {
            return;
        }

        //利用handle进行JNI本地线程与java线程的交互
        if (psam2CardNative.mEventHandler != null) {
            // what holds result, arg1 holds eventID, arg2 holds indicate and obj holds the
            // payload.
            Message m = psam2CardNative.mEventHandler.obtainMessage(result, eventID, indicate, data);
            psam2CardNative.mEventHandler.sendMessage(m);

            switch (result) {
                case MSG0:
                    //存储数据
                    byte[] d = (byte[]) data;
                    Log.w("postEventFromNative", "Response Data:\n" + Utils.formatHex(d, d.length));
                    // Only result 0 stores data. Other results clear response and still release,
                    // so the waiter then returns null.
                    response = d;
                    break;
                default:
                    Log.e("postEventFromNative", "Unknown message type " + result);
                    response = null;
                    break;
            }

            //此语句的调用点为等待JNI数据回复的函数调用之后。
            postEventSem.release();
        }
        return;
    }

    public static native int devOpen();

    public static native int devClose();

    public static native int devSetETU(byte etu);

    public static native byte[] doCmdSync(int cmd, byte[] pkg);

    /**
     * Handles messages on the looper thread by logging them; no caller depends on it for the
     * reply.
     */
    private class EventHandler extends Handler {
        public EventHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Log.w("handleMessage", "msg: " + msg.what + " , arg1: " + msg.arg1 + " ,arg2: " + msg.arg2);
            switch (msg.what) {
                case MSG0:
                    if (msg.arg2 != 0) {//ret value
                        int ret = msg.arg2;
                    }
                    break;
                default:
                    Log.e("handleMessage", "Unknown message type " + msg.what);
                    break;
            }
        }

    }

    public static native int doCmdAsync(Object mThis, byte[] pkg, int pkgLen, byte[] rsp, int rspLen, int timeout, int proType, int serialNo);

    public static native byte[] resetCard();

    public static native byte[] operateCard(byte[] pkg);

    public static native int operateCardExtend(Object mThis, byte[] pkg);

    /**
     * Returns the reply to pkg. Null results from a lock timeout of 60 seconds, from a nonzero
     * native return, or from a reply wait longer than 60 seconds.
     */
    public byte[] operateCardExtend(byte[] pkg) throws Exception {
        Log.w("operateCardExtend", "begin! ");
        boolean ret1, ret2;
        ret1 = doExtendFuncSem.tryAcquire(OPERATE_CARD_TIME_OUT, TimeUnit.SECONDS);
        if (!ret1) {
            //信号量获取超时
            return null;
        }

        // Drops permits released by replies that arrived after an earlier timeout, so this wait
        // cannot end on an older response.
        postEventSem.drainPermits();
        int ret = operateCardExtend(mThis, pkg);
        Log.w("operateCardExtend", "ret: " + ret);
        // This path frees the lock itself, since the try/finally below is never entered.
        if (ret != 0) {
            //直接退出
            doExtendFuncSem.release();
            return null;
        }

        //等待信号量
        try {
            // Even an interrupted wait frees the lock through the finally before
            // InterruptedException propagates.
            ret2 = postEventSem.tryAcquire(OPERATE_CARD_TIME_OUT, TimeUnit.SECONDS);
        } finally {
            doExtendFuncSem.release();
        }

        if (ret2) {
            return response;
        } else {
            return null;
        }
    }

    public static native int resetCardExtend(Object mThis);

    /**
     * Runs the same lock, drain and wait sequence as operateCardExtend around a native reset, with
     * the same null results on failure.
     */
    public byte[] resetCardExtend() throws Exception {
        Log.w("resetCardExtend", "begin! ");
        boolean ret1, ret2;
        ret1 = doExtendFuncSem.tryAcquire(OPERATE_CARD_TIME_OUT, TimeUnit.SECONDS);
        if (!ret1) {
            //信号量获取超时
            return null;
        }

        // Draining first means only this reset's callback can satisfy the following wait.
        postEventSem.drainPermits();
        int ret = resetCardExtend(mThis);
        Log.w("resetCardExtend", "ret: " + ret);
        if (ret != 0) {
            //直接退出
            doExtendFuncSem.release();
            return null;
        }

        //等待信号量
        try {
            // At most 60 seconds of waiting; the finally frees the lock in every case.
            ret2 = postEventSem.tryAcquire(OPERATE_CARD_TIME_OUT, TimeUnit.SECONDS);
        } finally {
            doExtendFuncSem.release();
        }

        if (ret2) {
            return response;
        } else {
            return null;
        }
    }
}
