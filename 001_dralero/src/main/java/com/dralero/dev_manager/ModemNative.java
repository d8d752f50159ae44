/*
 * Wraps the native modem client. Dial, AT-command and send/receive calls each start a native
 * operation and then block on their own semaphore until the native layer answers through
 * postEventFromNative. That callback picks a buffer field and a semaphore by event ID, stores the
 * payload and releases the semaphore, so each Java method reads its buffer only after a successful
 * tryAcquire. The connected field tracks link state. pshutdown sets it to 4 and wakes blocked dial
 * and send/receive callers, which then throw InterruptedException instead of waiting out their
 * timeouts.
 */
package com.dralero.dev_manager;

import android.util.Log;

import com.dralero.mid.exception.DraleroApiException;
import com.dralero.mid.util.M3Utility;

import java.lang.ref.WeakReference;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class ModemNative extends Utils {

    /**
     * Weak reference to this instance, passed to each native call so the static callback can find
     * the instance again; being weak, it does not stop the object from being collected.
     */
    private Object mThis;
    /**
     * Every semaphore starts with zero permits, so a caller blocks until the callback for its
     * event ID releases one; the byte array of the same name holds that event's payload.
     */
    private Semaphore dialsem;
    private Semaphore atsem;
    private Semaphore sendatasem;
    private Semaphore recvdatasem;
    private byte dialRecvData[];
    private byte atrecvData[];
    private byte sendRecvData[];
    private byte readRecvData[];
    /**
     * Link state: 0 not connected, 1 set right after ndial accepts the request, 2 dial succeeded,
     * 4 shut down by pshutdown; dial and senddata check for 4 after each wake-up.
     */
    private int connected = 0;
    private static final String TAG = "ModemNative";

    public ModemNative() {
        this.dialsem = new Semaphore(0);
        this.atsem = new Semaphore(0);
        this.sendatasem = new Semaphore(0);
        this.recvdatasem = new Semaphore(0);
        this.mThis = new WeakReference(this);
    }

    public native int ndial(Object mThis, byte[] number);

    /**
     * Static and synchronized, so callbacks for all instances run one at a time. The payload is
     * stored before the semaphore is released, so the woken thread reads the new array. Event IDs
     * other than the four handled here are only logged.
     */
    private static synchronized void postEventFromNative(
            Object mThis,
            int bufLen,
            int result,
            int eventID,
            int indicate,
            Object data) {
        Log.d(TAG, "postEventFromNative,method:" + bufLen + ",msg:" + result + ",eventID:" + eventID + ",indicate:" + indicate);
        if (data!=null){
            Log.d(TAG, "DATA:" + M3Utility.byteToString((byte[])data));
        }

        ModemNative modemNative = (ModemNative) ((WeakReference) mThis).get();

        if (eventID == 0xc1) {
            modemNative.dialRecvData = (byte[]) data;
            modemNative.dialsem.release();
        } else if (eventID == 0xb4) {
            modemNative.atrecvData = (byte[]) data;
            modemNative.atsem.release();
        } else if (eventID == 0xb6) {
            modemNative.sendRecvData = (byte[]) data;
            modemNative.sendatasem.release();
        } else if (eventID == 0xb3) {
            modemNative.readRecvData = (byte[]) data;
            modemNative.recvdatasem.release();
            // A receive event also clears the native message chain with flag 0, the same call
            // pshutdown makes.
            deleteMsgChainAllDevClient(0);
        }

    }

    static {
        loadJniLib("libdm_modem_client.so");
    }

    /**
     * Once event 0xc1 arrives within timeout milliseconds, returns the second byte of the dial
     * response. For example {0x00, 0x00} returns 0 and sets connected to 2, while {0x00, 0x05}
     * returns 5 and resets connected to 0. Returns -1 without waiting when ndial gives nonzero,
     * and throws SocketReadTimeoutException on timeout.
     */
    public int dial(byte[] dialData, int timeout) throws Exception {
        if (ndial(mThis, dialData) != 0) {
            return -1;
        }
        connected = 1;
        System.out.println("connected = 1");
        boolean ret = this.dialsem.tryAcquire(timeout, TimeUnit.MILLISECONDS);
        System.out.println("sem return.");
        if (ret) {
            System.out.println("sem return1.");
            // A permit may come from pshutdown rather than from a dial response; connected equal
            // to 4 tells the two apart, and dialRecvData is not read in that case.
            if (connected == 4) {
                throw new InterruptedException("dial interrpted,try dial again.");
            }
            if (this.dialRecvData[1] == 0) {
                connected = 2;//success
            } else {
                connected = 0;//not connected
            }
            return this.dialRecvData[1];
        } else {
            System.out.println("sem return2.");
            connected = 0;//not connected
            throw new DraleroApiException.SocketReadTimeoutException();
        }
    }

    public native int natcmd(Object mThis, byte[] AtToSend);

    /**
     * Sends an AT command and waits up to timeout milliseconds for event 0xb4, then returns its
     * payload. A nonzero natcmd result throws DevOperateException at once. pshutdown does not
     * release atsem, so this wait always runs to a reply or a timeout.
     */
    public byte[] atcmd(byte[] AtToSend, int timeout) throws Exception {
        if (natcmd(mThis, AtToSend) == 0) {
            if (this.atsem.tryAcquire(timeout, TimeUnit.MILLISECONDS)) {
                return this.atrecvData;
            } else {
                throw new DraleroApiException.SocketReadTimeoutException();
            }
        } else {
            throw new DraleroApiException.DevOperateException();
        }
    }

    public static native byte[] getVersion();

    public native int nsendata(Object mThis, byte[] sendData);

    /**
     * Waits in two stages: up to sendTimeout ms for the send event 0xb6, then up to recvTimeout ms
     * for the reply event 0xb3, whose payload is returned. Either timeout throws
     * SocketReadTimeoutException, and the connected check after each stage turns a pshutdown
     * wake-up into InterruptedException.
     */
    public byte[] senddata(byte[] sendData, int sendTimeout, int recvTimeout) throws Exception {
        if (nsendata(mThis, sendData) == 0) {
            boolean ret = this.sendatasem.tryAcquire(sendTimeout, TimeUnit.MILLISECONDS);
            if (ret) {
                if (connected == 4) {
                    throw new InterruptedException("dial interrpted,try dial again.");
                }
                // 发送数据成功，直接去等待数据回复
                if (this.recvdatasem.tryAcquire(recvTimeout, TimeUnit.MILLISECONDS)) {
                    if (connected == 4) {
                        throw new InterruptedException("dial interrpted,try dial again.");
                    }
                    return this.readRecvData;
                } else {
                    throw new DraleroApiException.SocketReadTimeoutException();
                }
            } else {
                throw new DraleroApiException.SocketReadTimeoutException();
            }
        } else {
            throw new DraleroApiException.DevOperateException();
        }
    }

    public static native byte[] commtest(byte[] testData);

    public static native byte[] getConnMode();

    public static native byte[] getLinkState();

    public native int nrecvData(Object mThis);

    public static native byte[] readStorage(byte[] storageData);

    public static native int shutdown();

    /**
     * Clears the native message chain and marks the link as shut down. It releases the dial, send
     * and receive semaphores only when a thread is queued on them, so no spare permit is left for
     * a later call. Returns the native shutdown result.
     */
    public int pshutdown() {

        deleteMsgChainAllDevClient(0);
        connected = 4;
        System.out.println("dialsem.getQueueLength() == " + dialsem.getQueueLength());
        if (dialsem.getQueueLength() > 0) {
            this.dialsem.release();
        }
        if (sendatasem.getQueueLength() > 0) {
            this.sendatasem.release();
        }
        if (recvdatasem.getQueueLength() > 0) {
            this.recvdatasem.release();
        }
        return shutdown();
    }

    public static native byte[] setParam(byte[] arrayOfByte);

    public static native int devOpen();

    public static native int devClose();

    public static native byte[] doCmdSync(int commandName, byte[] arrayOfByte);

    public static native int doCmdAsync(Object mThis, byte[] arrayOfByte0, int result,
                                        byte[] testData, int bufLen, int arg4, int devType, int cmdtimeout);

    public static native int deleteMsgChainAllDevClient(int flag);
}
