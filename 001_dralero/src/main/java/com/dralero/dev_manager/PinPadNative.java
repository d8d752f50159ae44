/*
 * Drives a PIN pad through native calls from the library loaded in the static block, and turns its
 * asynchronous replies into blocking Java calls. setParam, getPin and manufactureTest reset static
 * state, start a native request with mThis (a WeakReference to this object) and then wait on a
 * static semaphore with a timeout. The native side calls postEventFromNative, which routes each
 * event body by event id to doSetParam, doGetPIN or the manufacture-test branch. These fill static
 * results and flags, pass prompts to the caller's callback and release the semaphore. All of that
 * state is static, so every instance shares it.
 */
package com.dralero.dev_manager;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.dralero.mid.bean.PINPadUtil;
import com.dralero.mid.exception.DraleroApiException;
import com.dralero.mid.util.KeyEventCallBack;
import com.dralero.mid.util.ProduceTestCallBack;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * loadJniLib and formatHex are not declared here and are reached through Utils.
 */
public class PinPadNative extends Utils {

    private static final String TAG = "PinPadNative";
    public static native int devOpen();
    public static native int devClose();
    public static native byte[] doCmdSync(int type, byte[] cmd);
    public static native int doCmdAsync(Object obj, byte[] cmd, int cmdlen, byte[] replyBuff,
                                        int replyBuffSize, int class1, int class2, int time);
    public static native byte[] sendCmd(byte[] cmd);
    public static native int firmwareSignAuth(byte[] authCode);
    /**
     * Native form of the instance setParam. The instance methods pass mThis as obj, the same
     * WeakReference type that postEventFromNative casts its first argument to.
     */
    public static native int setParam(Object obj,byte class1);
    public static native int cancelSetParam(byte class1);
    public static native int PSWAuthenticate(Object obj, byte mode);
    public static native int cancelPSWAuthenticate(byte class1);
    public static native int getPIN(Object obj, byte[] cmd);
    public static native int cancelGetPIN(byte class1);
    public static native byte[] transportEncrypt(byte[] plainText);
    public static native byte[] commStoreDeEncrypt(byte[] plainText);
    public static native byte[] RSADeEncrypt(byte[] plainText);
    public static native byte[] calcAuthCode(byte[] data);
    public static native byte[] calcMAC(byte[] data);
    public static native byte[] TDKDataEncrypt(byte[] plainText);
    public static native int certPublicKeyStore(byte[] cert);
    public static native int pinPadSleep();
    //manufacture test related cmd begin
    public static native byte[] commTest();
    public static native int boardTest();
    public static native int manufactureTest(Object obj,byte class1);
    public static native byte[] getRandomNum();
    public static native byte[] getSetRTC(byte[] rtc);
    public static native int downloadKey(byte[] keyPackage);
    public static native int recvEventAcknowledge(byte[] event);
    public static native byte[] checkSafeContact();
    //manufacture test related cmd end

    public static native byte[] checkShort();
    public static native int resetA10M3(byte[] class1);
    public static native byte[] getPinPadState();
    public static native byte[] getKeyInfo();
    public static native int setKeyVoice(byte class1);

    public static native int deleteMsgChainDevClient(int class1, int class2);

    /**
     * Null when neither the calling thread nor the main thread has a Looper; postEventFromNative
     * then drops every event without routing it.
     */
    private EventHandler mEventHandler;
    private Object mThis;
    /**
     * PIN block stored by doGetPIN and returned by getPin.
     */
    private static byte[] pinblock = null;
    /**
     * Outcome code that getPin reads after waking: 0 reset, 1 timeout event, 2 encoding failure, 3
     * PIN block stored, 4 cancelled, 5 failure with status byte 0x04.
     */
    private static int getpinflag = 0;

    private final static int MSG_TYPE_GET_PIN = 0;
    /**
     * Compared with manufactureMode to find where the result byte of an EVENT_ID_PQC body sits.
     */
    private final static int KEY_TEST = 3;      //键盘测试
    /**
     * For this mode manufactureTest returns the native result at once without waiting.
     */
    private final static int UART_TEST = 2;      //串口测试
    private final static int MANUFACTURE_TEST_TIMEOUT = 60;

    private static int SET_PARAM_TIME_OUT = 60; // 参数设置超时时间，秒
    private final static char MODE_SET_PSW = 0x01;  // 设置新PSW
    private final static char MODE_SET_PSW1 = 0x02; // 设置新PSW1
    private final static char MODE_SET_PSW2 = 0x03; // 设置新PSW2
    private final static char MODE_SET_RAK = 0x04; // 设置新RAK
    private final static char MODE_SET_CHKVAL = 0x05; // 设置新CheckValue

    /**
     * Values of buf[1] in event bodies; doGetPIN reads them with the same meaning.
     */
    private final static char SET_PARAM_SUCESS = 0;  // 设置成功
    private final static char SET_PARAM_FAIL = 1;  // 设置失败
    private final static char SET_PARAM_PENDING = 2;  // 设置进行时
    private final static char EVENT_ID_REQUEST_SIGN = 0x00;            //请求进行固件签名
    private final static char EVENT_ID_SET_PSW = 0x01;                 //进入 设置新PSW
    private final static char EVENT_ID_SET_PSW1 = 0x02;                 //进入设置新PSW1
    private final static char EVENT_ID_SET_PSW2 = 0x03;                 //进入设置新PSW2
    private final static char EVENT_ID_AUTH_PSW = 0x04;                 //进入验证PSW
    private final static char EVENT_ID_AUTH_PSW1 = 0x05;                 //进入验证PSW1
    private final static char EVENT_ID_AUTH_PSW2 = 0x06;                 //进入验证PSW2
    private final static char EVENT_ID_SET_RAK = 0x07;                   //设置新RAK
    private final static char EVENT_ID_SET_CHKVAL = 0x08;                //设置新CheckValue
    private final static char EVENT_ID_GET_PIN = 0x09;                   //获取输入PIN码
    private final static char EVENT_ID_READ_FLASH = 0x0a;                   //读Flash
    private final static char EVENT_ID_WRITE_FLASH = 0x0b;                 //写Flash
    private final static char EVENT_ID_BUZZ = 0x0c;                      //蜂鸣器
    private final static char EVENT_ID_DISPLAY = 0x0d;                  //显示字符串
    private final static char EVENT_ID_TEST_RTC = 0x0e;                  //测试RTC
    private final static char EVENT_ID_TEST_KEY = 0x0f;                  //测试键盘
    private final static char EVENT_ID_PQC    =  0X10;
    private final static char EVENT_ID_SHORTCUT_KEY = 0x11;
    private final static char EVENT_ID_A10_UI_KEY = 0x14;             //A10 上层控制按钮事件
    private final static char EVENT_ID_OPEN_MACHINE = (char)0XAA;
    private final static char EVENT_ID_TIME_OUT_SIGN = 0x80;
    private final static char EVENT_ID_TIME_OUT_SET_PSW = 0x81;
    private final static char EVENT_ID_TIME_OUT_SET_PSW1 = 0x82;
    private final static char EVENT_ID_TIME_OUT_SET_PSW2 = 0x83;
    private final static char EVENT_ID_TIME_OUT_AUTH_PSW = 0x84;
    private final static char EVENT_ID_TIME_OUT_AUTH_PSW1 = 0x85;
    private final static char EVENT_ID_TIME_OUT_AUTH_PSW2 = 0x86;
    private final static char EVENT_ID_TIME_OUT_SET_RAK = 0x87;
    private final static char EVENT_ID_TIME_OUT_SET_CHKVAL = 0x88;
    private final static char EVENT_ID_TIME_OUT_GET_PIN = 0x89;
    private final static char EVENT_ID_TIME_OUT_READ_FLASH = 0x8a;
    private final static char EVENT_ID_TIME_OUT_WRITE_FLASH = 0x8b;

    /**
     * Counts successful doSetParam events since setParam last reset it, and selects the next
     * prompt.
     */
    private static int setParamCount = 0;
    private static byte setParamMode;
    private static boolean setParamFail = false;
    /**
     * Shared by setParam and getPin. It must be set by one of them before an event reaches
     * doSetParam or doGetPIN, which call it without a null check.
     */
    private static KeyEventCallBack keyEventCallback;
    private static byte[] manufactureTestResponse;

    /**
     * All three start with no permits, so a waiter blocks until an event handler or a cancel
     * releases one. getPin and manufactureTest replace theirs with a new one on each call.
     */
    private static Semaphore setParamSem = new Semaphore(0);
    private static Semaphore getPinSem = new Semaphore(0);
    private static Semaphore manufactureTestSem = new Semaphore(0);

    /**
     * Set only from a nonzero manufacture test result byte, and returned by manufactureTest.
     */
    private static int manufactureTestRet;
    private static byte manufactureMode;

    static {
        loadJniLib("libdm_pin_pad_client.so");
    }


    private static final byte IPinPadDevId = 0x01;         //PIN PAD
    private final static int MSG0 = 0;
    private final static int MSG1 = 1;
    private final static int MSG2 = 2;
    /**
     * Native return value that getPin and manufactureTest accept like 0, going on to wait.
     */
    private final static int MSG_IS_REGISTERED = -3;


    /**
     * The handler binds to the calling thread's Looper, falling back to the main Looper. Because
     * mThis is a WeakReference, postEventFromNative returns without action once this object has
     * been collected.
     */
    public PinPadNative() {
        Looper looper;
        if ((looper = Looper.myLooper()) != null) {
            mEventHandler = new EventHandler(looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
            mEventHandler = new EventHandler(looper);
        } else {
            mEventHandler = null;
        }
        mThis = new WeakReference<PinPadNative> (this);
    }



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
                case MSG1:
                    break;
                default:
                    Log.e("handleMessage", "Unknown message type " + msg.what);
                    return;
            }
        }
    };


    /**
     * Entry point for native events. Being static synchronized, it handles events one at a time on
     * the class lock, which canCelGetPIN also takes. The switch compares the int event with the
     * char constants, so 0x89 matches 137.
     */
    private static synchronized void postEventFromNative(Object obj, int id, int msg, int event, int arg2, Object body_obj) {
        Log.w("postEventFromNative", "enter");
        Log.w("postEventFromNative", "method:" + id + ",msg:" +
                msg + ",eventid:" + event);
        PinPadNative pinPad = (PinPadNative) ((WeakReference)obj).get();
        if (pinPad == null) {
            return;
        }
        if (pinPad.mEventHandler != null) {
            Message m = pinPad.mEventHandler.obtainMessage(msg, event, arg2, body_obj);
            pinPad.mEventHandler.sendMessage(m);
            // body_obj must be a non-null byte[]: null fails at body.length, and any other type
            // fails the cast.
            byte[] body = (byte[]) body_obj;
            Log.w("postEventFromNative", "Card Data:\n" + formatHex(body, body.length));
            switch (event) {
                case EVENT_ID_SET_PSW:
                case EVENT_ID_SET_PSW1:
                case EVENT_ID_SET_PSW2:
                case EVENT_ID_SET_RAK:
                case EVENT_ID_SET_CHKVAL:
                case EVENT_ID_TIME_OUT_SET_PSW:
                case EVENT_ID_TIME_OUT_SET_PSW1:
                case EVENT_ID_TIME_OUT_SET_PSW2:
                case EVENT_ID_TIME_OUT_SET_RAK:
                case EVENT_ID_TIME_OUT_SET_CHKVAL:
                    Log.w("postEventFromNative", "doSetParam");
                    doSetParam(body);
                    break;
                case EVENT_ID_AUTH_PSW:
                case EVENT_ID_AUTH_PSW1:
                case EVENT_ID_AUTH_PSW2:
                case EVENT_ID_TIME_OUT_AUTH_PSW:
                case EVENT_ID_TIME_OUT_AUTH_PSW1:
                case EVENT_ID_TIME_OUT_AUTH_PSW2:
                    Log.w("postEventFromNative", "doAuthPSW");
                    doSetParam(body);
                    break;
                case EVENT_ID_GET_PIN:
                    doGetPIN(body);
                    break;
                case EVENT_ID_PQC:
                    manufactureTestResponse = body;
                    byte result;

                    // The result byte is at index 27 for KEY_TEST and at index 2 otherwise, so a
                    // key-test body needs at least 28 bytes.
                    if (manufactureMode == KEY_TEST) {
                        result = manufactureTestResponse[27];
                    } else {
                        result = manufactureTestResponse[2];
                    }
                    Log.w("postEventFromNative", "ret: " + result);
                    // A zero result passes the text after the first three bytes to
                    // produceTestCallBack without releasing the semaphore, so manufactureTest
                    // keeps waiting; a nonzero result is stored and wakes it. For a 10-byte body
                    // the callback gets the 7 bytes from index 3, decoded with the default
                    // charset.
                    if (result == (byte)0x00) {
                        byte[] content = new byte[body.length - 3];
                        System.arraycopy(body, 3, content, 0, content.length);
                        produceTestCallBack.excute(new String(content));
                    } else {
                        manufactureTestRet = result;
                        manufactureTestSem.release();
                    }
                    break;
                case EVENT_ID_TIME_OUT_GET_PIN:
                    getpinflag = 1;
                    getPinSem.release();
                    break;
                // Unknown events release no semaphore, so a waiting call runs on to its own
                // timeout.
                default:
                    Log.e("postEventFromNative", "Unknown message type " + msg);
                    return;
            }
        }
        return;
    }


    /* 某些码段对于验证PSW来说，是在此方法中而非doAuthPSW */
    public static int doSetParam(byte[] buf) {
        byte eventID = buf[0];
        Log.d("doSetParam", "参数设置 eventID" + eventID);
        byte result = buf[1];
        byte promptIndex = buf[2];
        String prompt = null;
        if (result == SET_PARAM_SUCESS){
            ++setParamCount;
            if (setParamMode == MODE_SET_RAK){
                switch (setParamCount){
                    case 1:
                        prompt = "PSW1验证成功\n请输入RAK分量一";
                        break;
                    case 2:
                        prompt = "RAK分量一验证成功\n请输入CheckValue分量一";
                        break;
                    case 3:
                        prompt = "CheckValue分量一验证成功\n请输入PSW2";
                        break;
                    case 4:
                        prompt = "PSW2验证成功\n请输入RAK分量二";
                        break;
                    case 5:
                        prompt = "RAK分量二验证成功\n请输入CheckValue分量二";
                        break;
                }
                if(setParamCount == 6) {
                    setParamSem.release();
                }
            } else if ( setParamMode == MODE_SET_PSW || setParamMode == MODE_SET_PSW1 || setParamMode == MODE_SET_PSW2){
                switch (setParamCount){
                    case 1:
                        prompt = "请输入新的PSW密码";
                        break;
                    case 2:
                        prompt = "请再次输入新的PSW密码";
                        break;
                }
                if(setParamCount == 3) {
                    setParamSem.release();
                }
            }
            setParamSem.release();
        }
        else if (result == SET_PARAM_FAIL){
            // Wakes setParam, which then throws. The callback below receives a null prompt.
            setParamFail = true;
            setParamSem.release();
            Log.e("doSetParam", "参数设置失败");
        }
        else if (result == SET_PARAM_PENDING){		//正常进行
            prompt = null;
            byte[] str;
            // Pending text follows a three-byte header plus promptIndex more bytes. For a 12-byte
            // buf with promptIndex 2, the 7 bytes from index 5 become the prompt. A negative
            // index, or one that leaves no bytes, keeps the prompt null.
            if(promptIndex >= 0 && buf.length > promptIndex+3){
                str = new byte
                        [buf.length-promptIndex-3];
                System.arraycopy(buf, promptIndex+3, str, 0,
                        str.length);
                prompt = new String(str);
            }
        }
        keyEventCallback.excute(promptIndex, prompt);
        prompt = null;
        return 0;
    }

    /**
     * Count, mode and failure flag are reset before the native call, so the first event already
     * sees the new mode. keyEventCallback is static even though it is assigned through this. A
     * failed setting or a cancel throws PINPadException.
     */
    public int setParam(byte mode, KeyEventCallBack keyEventCallback) throws Exception {
        setParamCount = 0;
        setParamMode = mode;
        setParamFail = false;
        this.keyEventCallback = keyEventCallback;
        // Drops permits left by an earlier run, such as the extra success release or a cancel, so
        // they cannot end this wait early.
        setParamSem.drainPermits();
        // Calls the static native overload; a nonzero return throws before any wait.
        int ret = setParam(mThis,mode);
        if (ret != 0)
            throw new DraleroApiException.PINPadException();
        // Returns after the first permit; setParamFail then tells a failure or cancel apart from a
        // success.
        boolean result = setParamSem.tryAcquire(SET_PARAM_TIME_OUT, TimeUnit.SECONDS);
        if (!result) {
            Log.e("doSetParam", "参数设置超时");
            throw new DraleroApiException.SocketReadTimeoutException();
        }
        if (setParamFail)
            throw new DraleroApiException.PINPadException();
        return ret;
    }

    public int setParamCancel (byte mode) {
        int ret = cancelSetParam(mode);
        // Wakes a waiting setParam, which then throws, whatever the native cancel returns.
        setParamFail = true;
        setParamSem.release();
        return ret;
    }

    /**
     * Returns 0 and does nothing; authentication events go to doSetParam.
     */
    public static int doAuthPSW() {
        return 0;
    }
    /**
     * Reads the result at buf[1] and a length or prompt index at buf[2]. Every result except
     * pending releases getPinSem, and the flag set here tells getPin how to finish.
     */
    public static int doGetPIN(byte[] buf) {
        Log.d("PinPadNative", "enter");

        // The mask compares the byte as unsigned. Without it, 0x89 as a signed byte is -119 and
        // would never equal EVENT_ID_TIME_OUT_GET_PIN.
        if ((buf[0] & 0xFF) == EVENT_ID_TIME_OUT_GET_PIN) {
            //超时
            Log.d("PinPadNative", "0x89");
            getpinflag = 1;
        }
        byte result = buf[1];
        byte promptIndex = buf[2];
        String prompt = null;
        if (result == SET_PARAM_SUCESS) {
            // 获取PIN成功，存储数据
            Log.d("PinPadNative", "0");
            // On success buf[2] is the PIN block length. For a 12-byte buf with 8 there, indices 3
            // to 10 are copied and the flag becomes 3. If the length does not fit, pinblock is
            // cleared and the flag is left unchanged.
            if (promptIndex >= 0 && buf.length - 3 >= promptIndex) {
                pinblock = new byte[promptIndex];
                System.arraycopy(buf, 3, pinblock, 0, promptIndex);
                getpinflag = 3;
            } else {
                pinblock = null;
            }
        } else if (result == SET_PARAM_PENDING) {
            Log.d("PinPadNative", "2");
            prompt = null;
            byte[] str;
            if (promptIndex >= 0 && buf.length > promptIndex + 3) {
                str = new byte[buf.length - promptIndex - 3];
                System.arraycopy(buf, promptIndex + 3, str, 0,
                        str.length);

                try {
                    // The second text byte picks the prompt: 0x30 and 0x31 give fixed texts, while
                    // any other value, or text shorter than two bytes, leaves it null. The GB2312
                    // round trip sets flag 2 if that charset is missing.
                    switch (str.length > 1 ? str[1] : 0) {
                        case 0x30:
                            prompt = new String("输入长度不够".getBytes("gb2312"),"gb2312");
                            break;
                        case 0x31:
                            prompt = new String("请再次输入......".getBytes("gb2312"),"gb2312");
                            break;
                    }
                } catch(UnsupportedEncodingException e) {
                    getpinflag = 2;
                }
            }
            keyEventCallback.excute(promptIndex, prompt);
        } else if(result == SET_PARAM_FAIL)
        {
            Log.d("PinPadNative", "other");
            // On failure buf[3] is a status. 0x04 sets flag 5, so getPin throws
            // IndicationException. Any other status, or a body shorter than four bytes, clears
            // pinblock and leaves the flag unchanged.
            if (buf.length >= 4) {
                byte pinstatus = buf[3];
                if (pinstatus != 0x04) {
                    pinblock = null;
                }
                else if(pinstatus == 0x04) {
                    getpinflag = 5;
                }
            }
            else {
                pinblock = null;
            }
        }
        // a pending result keeps getPin waiting
        if (result != SET_PARAM_PENDING) {
            Log.d("PinPadNative", "release");
            getPinSem.release();
        }
        return 0;
    }

    /**
     * Sets flag 4 before releasing getPinSem, so the woken getPin returns null; the native cancel
     * runs after the release, and its result is returned. This method locks the class, not the
     * instance that getPin locks, so it can run while getPin waits.
     */
    public synchronized static int canCelGetPIN(byte mode) {
        getpinflag = 4;
        System.out.println("释放锁。。。。");
        getPinSem.release();
        return cancelGetPIN(mode);
    }

    /**
     * Blocks until doGetPIN, a timeout event or canCelGetPIN releases getPinSem, or until
     * SET_PARAM_TIME_OUT seconds pass. The flag then picks the outcome: flag 1 or a missed wait
     * throws SocketReadTimeoutException, 2 throws UnsupportedEncodingException, 5 throws
     * IndicationException and 4 returns null. Flags 0 and 3, or any other value, return pinblock,
     * which can be null.
     */
    public synchronized byte[] getPin(PINPadUtil.GetPINCmd cmd, KeyEventCallBack keyEventCallback) throws Exception {
        pinblock = null;
        getpinflag = 0;
        this.keyEventCallback = keyEventCallback;
        int ret = getPIN(mThis, cmd.getCmd());
        if (ret != 0 && ret != MSG_IS_REGISTERED)
            throw new DraleroApiException.PINPadException();
        // A fresh zero-permit semaphore replaces the shared one, dropping permits left by earlier
        // runs.
        getPinSem = new Semaphore(0);
        boolean result = getPinSem.tryAcquire(SET_PARAM_TIME_OUT, TimeUnit.SECONDS);
        if (!result) {
            Log.d(TAG,"getPin 3");
            Log.e("doGetPIN", "参数设置超时");
            throw new DraleroApiException.SocketReadTimeoutException();
        }
        if (getpinflag == 1) {
            throw new DraleroApiException.SocketReadTimeoutException();
        } else if (getpinflag == 2) {
            throw new UnsupportedEncodingException();
        } else if (getpinflag == 3 || getpinflag == 0) {
            return pinblock;
        } else if (getpinflag == 4) {
            return null;
        }else if (getpinflag == 5) {
            throw new DraleroApiException.IndicationException(1,14);
        }
        return pinblock;
    }


    /**
     * Static although assigned through this; postEventFromNative calls it for each zero-result
     * test event.
     */
    static ProduceTestCallBack produceTestCallBack;

    /**
     * For UART_TEST the native result is returned at once. Otherwise a native result of 0 or
     * MSG_IS_REGISTERED starts a wait of up to MANUFACTURE_TEST_TIMEOUT seconds, which only a
     * nonzero result event ends, and that byte is returned. Other native results throw
     * PINPadException.
     */
    public synchronized int manufactureTest(byte mode, ProduceTestCallBack produceTestCallBack) throws Exception {
        this.produceTestCallBack = produceTestCallBack;
        // Must be set before the native call, since postEventFromNative reads it to find the
        // result byte.
        this.manufactureMode = mode;
        int ret = manufactureTest(mThis, mode);

        if (mode == UART_TEST) {
            return ret;
        } else if (ret == 0 || ret == MSG_IS_REGISTERED){
            manufactureTestSem = new Semaphore(0);
            boolean result = manufactureTestSem.tryAcquire(MANUFACTURE_TEST_TIMEOUT, TimeUnit.SECONDS);
            Log.d("manufactureTest", "TEST");
            if (!result) {
                throw new DraleroApiException.SocketReadTimeoutException();
            }
            Log.w("manufactureTest", "manufactureTestRet: " + manufactureTestRet);
            return manufactureTestRet;
        } else {
            throw new DraleroApiException.PINPadException();
        }
    }


}
