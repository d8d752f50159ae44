/*
 * Drives a printer through native calls and makes its asynchronous replies blocking. sendCmdExtend
 * and printDataFunc take the single permit of doExtendFuncSem, so one request runs at a time. Each
 * drains postEventSem, starts the native call with mThis and waits up to a minute for
 * postEventFromNative, which stores the reply's status byte in eventID and releases postEventSem.
 * print and printExtend build the outgoing bytes and send them through printDataFunc.
 */
package com.dralero.dev_manager;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.dralero.smartpos.util.dataconverter.HexUtil;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class PrinterNative extends Utils {
    public static native int devOpen();
    public static native int devClose();
    public static native byte[] doCmdSync(int type, byte[] cmd);
    public static native int doCmdAsync(Object obj, byte[] cmd, int cmdlen, byte[] replyBuff,
                                          int replyBuffSize, int class1, int class2, int time);
    public static native int sendCmd(byte[] cmd);
    public static native int printData(Object obj, byte[] data);

    public static native int sendCmdExtend(Object obj, byte[] cmd);
    public static native int printDataExtend(Object obj, byte[] data);
    public static native int doPrint(Object obj, int devId, byte[] data);


    /**
     * Status taken from byte 1 of the last MSG0 event and sign-extended from a byte, so 0x85 is
     * returned as -123.
     */
    private static int eventID;

    static {
        loadJniLib("libdm_printer_client.so");
    }

    private EventHandler mEventHandler;

    private Object mThis;

    private final static int MSG0 = 0;
    private final static int MSG1 = 1;  //状态消息类型

    /**
     * Starts without permits; each native event adds one.
     */
    private static Semaphore postEventSem = new Semaphore(0);
    /**
     * One permit, used as a lock shared by sendCmdExtend and printDataFunc.
     */
    private static Semaphore doExtendFuncSem = new Semaphore(1);
    private final static int SEND_CMD_TIME_OUT = 60;//1分钟超时
    private static final int PRINT_DATA_TIME_OUT = 60; //1分钟超时
    /**
     * Longest header that print accepts.
     */
    private static final int MAX_CMD_LEN = 3;
    private class EventHandler extends Handler {
        public EventHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Log.w("handleMessage", "msg: " + msg.what + " , arg1: "+ msg.arg1 + " ,arg2: " + msg.arg2);
            switch (msg.what) {
                case MSG0:
                    break;
                default:
                    Log.e("handleMessage", "Unknown message type " + msg.what);
                    return;
            }
        }
    };


    /**
     * Releases postEventSem for every event, known or not, so any event ends a waiting call. The
     * Message is built with eventID before this event updates it, and the handler only logs it.
     */
    private static synchronized void postEventFromNative(Object obj, int id, int msg, int event, int arg2, Object body_obj) {
        PrinterNative printer = (PrinterNative) ((WeakReference)obj).get();
        if (printer == null) {
            return;
        }
        if (printer.mEventHandler != null) {
            Message m = printer.mEventHandler.obtainMessage(msg, eventID, arg2, body_obj);
            printer.mEventHandler.sendMessage(m);
            switch (msg) {
                case MSG0:
                    // MSG0 bodies must be a byte[] of at least two bytes.
                    byte a[] = (byte[]) body_obj;
                    eventID = a[1];
                    System.out.println(HexUtil.bcd2str(a));
                    Log.w("postEventFromNative", "eventID: " + eventID);
                    if (eventID == 0x00) {
                        Log.w("postEventFromNative", "Printer does ok!!");
                    }
                    break;
                default:
                    Log.e("postEventFromNative", "Unknown message type " + msg);
                    break;
            }
            postEventSem.release();
        } else
            return;
    }

    public PrinterNative(){
        Looper looper;
        if ((looper = Looper.myLooper()) != null) {
            mEventHandler = new EventHandler(looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
            mEventHandler = new EventHandler(looper);
        } else {
            mEventHandler = null;
        }
        mThis = new WeakReference<PrinterNative> (this);
    }

    /**
     * Returns eventID from the reply, or -1 when the lock is not free within 60 seconds, the
     * native call fails or no event arrives in time. The finally block returns the lock even if
     * the wait is interrupted.
     */
    public int sendCmdExtend(byte[] cmd) throws Exception {
        boolean result = doExtendFuncSem.tryAcquire(SEND_CMD_TIME_OUT, TimeUnit.SECONDS);
        if (!result) {
            return -1;
        }
        // Clears permits from events that came after an earlier wait ended, so they cannot end
        // this wait.
        postEventSem.drainPermits();
        int ret = sendCmdExtend(mThis, cmd);
        Log.w("sendCmdExtend", "ret: " + ret);
        if (ret != 0) {
            doExtendFuncSem.release();
            return -1;
        } else {
            try {
                result = postEventSem.tryAcquire(SEND_CMD_TIME_OUT, TimeUnit.SECONDS);
            } finally {
                doExtendFuncSem.release();
            }
            if (result) {
                return eventID;
            } else {
                return -1;
            }

        }
    }

    /**
     * 不对外暴露此方法，发送打印数据并等待打印结果
     * @param send
     * @param extend
     * @return
     * @throws Exception
     */
    private int printDataFunc(byte[] send, int extend) throws Exception {
        boolean result = doExtendFuncSem.tryAcquire(PRINT_DATA_TIME_OUT, TimeUnit.SECONDS);
        if (!result) {
            return -1;
        }

        postEventSem.drainPermits();
        int ret = doPrint(mThis, 1, send);

        // Unlike sendCmdExtend, a native failure code is returned as is; devId 1 is passed to
        // doPrint.
        if (ret != 0) {
            doExtendFuncSem.release();
            return ret;
        } else {
            try {
                result = postEventSem.tryAcquire(PRINT_DATA_TIME_OUT, TimeUnit.SECONDS);
            } finally {
                doExtendFuncSem.release();
            }
            if (result) {
                return eventID;
            } else {
                return -1;
            }

        }
    }

    /**
     * Frames the header between two 0x1c bytes ahead of the body: header {0x01, 0x02} and body B
     * give 1c 01 02 1c B. Returns -1 without printing when both are null or the header is longer
     * than MAX_CMD_LEN.
     */
    public int print(byte[] header, byte[] body) throws Exception {
        ByteArrayOutputStream outputSteam = new ByteArrayOutputStream();
        if(header == null && body == null){
            return -1;
        }
        if(header != null){
            if(header.length > MAX_CMD_LEN){
                return -1;
            }
            outputSteam.write(0x1c);
            outputSteam.write(header);
            outputSteam.write(0x1c);
        }

        if(body != null){
            outputSteam.write(body);
        }

        byte[] send = outputSteam.toByteArray();
        outputSteam.close();
        return printDataFunc(send, 0);
    }


    /**
     * Joins header and body with no separator or length check; returns -1 when both are null.
     */
    public int printExtend(byte[] header, byte[] body) throws Exception {
        ByteArrayOutputStream outputSteam = new ByteArrayOutputStream();
        if(header == null && body == null){
            return -1;
        }
        if(header != null){
            outputSteam.write(header);
        }

        if(body != null){
            outputSteam.write(body);
        }

        byte[] send = outputSteam.toByteArray();
        outputSteam.close();
        return printDataFunc(send, 1);
    }

    /**
     * Same as printExtend with no header, so null data returns -1.
     */
    public int print(byte[] data) throws Exception {
        return printExtend(null, data);
    }
}
