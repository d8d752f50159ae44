/*
 * Drives an external PIN pad through ExternalPINPadInf: PIN entry, key loading, MAC, encryption,
 * random, display and serial number. Results come back as JsResponse JSON, hex strings or callback
 * messages. Every device use is bracketed by open and close, which share the opened flag and the
 * owner thread under the object lock. open refuses while another operation holds the pad, and
 * close acts only for the thread that opened it. PIN entry runs on a new thread per request, so
 * the pad stays open while the user types, and cancelGetPin reaches it through the shared pinPad
 * field.
 */
package com.dralero.smartpos.dev.impl;

import com.dralero.mid.bean.ExternalPINpadUtil;
import com.dralero.mid.exception.DraleroApiException;
import com.dralero.mid.imp.socketimp.DeviceFactory;
import com.dralero.mid.inf.ExternalPINPadInf;
import com.dralero.smartpos.bean.JsResponse;
import com.dralero.smartpos.bean.Loger;
import com.dralero.smartpos.dev.IPinPadDev;
import com.dralero.smartpos.util.dataconverter.HexUtil;

import java.util.Arrays;

/**
 * 类描述：外接密码键盘相关业务接口实现类
 * Each operation opens the pad, does one job and closes it, as PinPadDevImpl does with the
 * built-in pad. The constructor does not touch the device.
 */
class ExternalPinPadDev implements IPinPadDev {
    private static final Loger logger = Loger.getLogger(ExternalPinPadDev.class);

    /**
     * Key types of the external pad. downTMK loads the master key once for each of them (0, 1, 2),
     * and a work key is decrypted under the master key of its own type.
     */
    private static final byte PIN_KEY = 0, MAC_KEY = 1, DATA_KEY = 2;

    /**
     * Fetched again from DeviceFactory on each successful open. It stays set after close, so
     * cancelGetPin also tests opened.
     */
    private ExternalPINPadInf pinPad = null;
    /**
     * True from a successful pinPad.open until its owner closes the pad. While it is true, open
     * returns false, so a second operation fails rather than sharing the pad.
     */
    private boolean opened = false;
    /**
     * The thread that opened the pad. close ignores every other thread, so a caller whose open
     * failed cannot close another caller's session from its finally block.
     */
    private Thread owner = null;

    /**
     * Returns false when the pad is already open, or when fetching or opening the device throws;
     * the error is only logged. opened and owner are set only after pinPad.open succeeds.
     */
    private synchronized boolean open() {
        if (opened) {
            return false;
        }
        try {
            pinPad = DeviceFactory.getExternalPINPadDev();
            pinPad.open();
            opened = true;
            owner = Thread.currentThread();
            logger.debug("外接密码键盘打开成功");
        } catch (final Exception e) {
            e.printStackTrace();
            logger.debug("外接密码键盘打开失败" + e);
        }
        return opened;
    }

    /**
     * Acts only when the pad is open and the caller is the owning thread. In every other case it
     * does nothing, which lets each operation call it in finally whether or not its own open
     * succeeded.
     */
    private synchronized void close() {
        try {
            if (pinPad != null && opened && owner == Thread.currentThread()) {
                pinPad.close();
                opened = false;
            }
        } catch (final Exception e) {
            e.printStackTrace();
            logger.debug("外接密码键盘关闭失败" + e);
        }
    }

    @Override
    public void getPin(final PinCmd cmd, final PinCallback callback) {
        getPinWithMethodOne(cmd, callback);
    }

    @Override
    public void getPinWithMethodOne(final PinCmd cmd, final PinCallback callback) {
        // Returns at once. The result arrives later through the callback, from a new thread that
        // owns the pad until entry ends.
        new Thread(new ReadPinHandler(callback, cmd, false)).start();
    }

    @Override
    public void getPinWithMethodTwo(final PinCmd cmd, final PinCallback callback) {
        // Same flow as method one, except that modeTwo makes the worker call getPinModeTwo on the
        // pad.
        new Thread(new ReadPinHandler(callback, cmd, true)).start();
    }

    /**
     * Runs one PIN entry on its own thread and reports through PinPadHandler with the codes of
     * PinPadDevImpl: 0 with the PIN block, 1 on timeout, 3 when cancelled, 4 on other errors.
     */
    private class ReadPinHandler implements Runnable {
        private final PinPadHandler pinPadHandler;
        private final PinCmd pinCmd;
        private final boolean modeTwo;

        ReadPinHandler(final PinCallback callback, final PinCmd pinCmd, final boolean modeTwo) {
            pinPadHandler = new PinPadHandler(callback);
            this.pinCmd = pinCmd;
            this.modeTwo = modeTwo;
        }

        @Override
        public void run() {
            // If another operation holds the pad, the request ends at once with code 4 and no
            // device call is made.
            if (!open()) {
                pinPadHandler.obtainMessage(4, "pinpadClosed").sendToTarget();
                return;
            }
            try {
                // The pad shows the amount while the PIN is keyed in; it counts its timeout in
                // seconds, PinCmd in milliseconds.
                final byte[] text = ExternalPINpadUtil.formartStr(pinCmd.getAmt() == null ? "" : pinCmd.getAmt(), true);
                // A null PAN is passed on as null; otherwise its bytes in the platform default
                // charset go to the pad.
                final byte[] pan = pinCmd.getPan() == null ? null : pinCmd.getPan().getBytes();
                // Integer division truncates: 60000 ms gives 60 seconds, and anything below 1000
                // ms gives 0.
                final int timeout = pinCmd.getTimeout() / 1000;
                final byte[] pinBlock = modeTwo
                        ? pinPad.getPinModeTwo(pinCmd.getwKeyId(), pinCmd.getMin(), pinCmd.getMax(), text, pan, timeout)
                        : pinPad.getPinModeOne(pinCmd.getwKeyId(), pinCmd.getMin(), pinCmd.getMax(), text, pan, timeout);
                // A null block from the pad counts as cancellation (code 3); any returned block
                // counts as success.
                if (pinBlock == null) {
                    pinPadHandler.obtainMessage(3, "按键被取消").sendToTarget();
                } else {
                    pinPadHandler.obtainMessage(0, pinBlock).sendToTarget();
                }
            } catch (final DraleroApiException.SocketReadTimeoutException e) {
                pinPadHandler.obtainMessage(1, "外接密码键盘输入超时").sendToTarget();
                logger.debug("外接密码键盘输入PIN超时");
            } catch (final Exception e) {
                e.printStackTrace();
                pinPadHandler.obtainMessage(4, e.getMessage()).sendToTarget();
                logger.debug("外接密码键盘输入PIN发生异常" + e);
            } finally {
                // Runs on this worker thread, which is the owner, so the pad is released whatever
                // the outcome.
                close();
            }
        }
    }

    /**
     * A PIN entry in progress does not hold this up, because its worker holds the lock only inside
     * open and close. The call fails when no operation has the pad open.
     */
    @Override
    public synchronized String cancelGetPin() {
        final JsResponse js = new JsResponse();
        try {
            if (pinPad != null && opened) {
                pinPad.cancelGetPin();
                js.setSuc(true, "取消PIN输入成功");
            } else {
                js.setSuc(false, "密码键盘未打开，取消PIN输入失败");
            }
        } catch (final Exception e) {
            e.printStackTrace();
            js.setSuc(false, "取消PIN输入发生异常");
        }
        return js.toJson();
    }

    @Override
    public void confirmGetPin() {
        // The external pad is confirmed on its own keyboard; nothing is sent from here.
    }

    /**
     * Loads a clear master key (32 hex characters, or 40 with a check value) for all three key
     * types, as ExternalPINPadDevSocketImp.downTMK does with a decrypted one.
     */
    @Override
    public synchronized String disperseMkey(final byte mkIndex, final String mk) {
        final JsResponse js = new JsResponse();
        try {
            // Only the length is checked here, not the characters.
            if (mk == null || !(mk.length() == 32 || mk.length() == 40)) {
                js.setSuc(false, "主密钥下载参数不合法");
            } else if (open()) {
                // The whole decoded key, 16 or 20 bytes, goes unchanged to all three key types
                // under the same mkIndex. If a later download throws, the types already loaded
                // keep the new key and the reply reports an exception.
                final byte[] key = HexUtil.hexStringToByte(mk);
                pinPad.downloadMkey(mkIndex, PIN_KEY, key);
                pinPad.downloadMkey(mkIndex, MAC_KEY, key);
                pinPad.downloadMkey(mkIndex, DATA_KEY, key);
                js.setSuc(true, "主密钥灌装成功");
            } else {
                js.setSuc(false, "主密钥下载时打开外接密码键盘失败");
            }
        } catch (final Exception e) {
            e.printStackTrace();
            js.setSuc(false, "主密钥下载时发生异常");
        } finally {
            // Also reached after a failed length check or a failed open. close then does nothing,
            // because this thread does not own an open pad.
            close();
        }
        return js.toJson();
    }

    @Override
    public String dispersePik(final String key, final byte wKey, final byte mkIndex) {
        // Uses the PIN key type 0; disperseMak and disperseTdk pass 1 and 2 to the same routine.
        return disperse(PIN_KEY, key, wKey, mkIndex);
    }

    @Override
    public String disperseMak(final String key, final byte wKey, final byte mkIndex) {
        return disperse(MAC_KEY, key, wKey, mkIndex);
    }

    @Override
    public String disperseTdk(final String key, final byte wKey, final byte mkIndex) {
        return disperse(DATA_KEY, key, wKey, mkIndex);
    }

    /**
     * Loads a work key encrypted under the master key mkIndex: 32 hex characters, or 40 whose
     * last 8 are its check value.
     */
    private synchronized String disperse(final byte type, final String key, final byte wKey, final byte mkIndex) {
        final JsResponse js = new JsResponse();
        try {
            if (key == null || !(key.length() == 32 || key.length() == 40)) {
                js.setSuc(false, "发散工作密钥时，密钥值不合法");
            } else if (open()) {
                final byte[] data = HexUtil.hexStringToByte(key);
                // The first 16 bytes are the encrypted key. For a 40-character input, the 40 hex
                // characters decode to 20 bytes, and bytes 16 to 19 become the check value; for a
                // 32-character input, null is passed instead.
                pinPad.updateWKey(type, wKey, mkIndex, Arrays.copyOf(data, 16),
                        data.length == 20 ? Arrays.copyOfRange(data, 16, 20) : null);
                js.setSuc(true, "下载工作密钥成功");
            } else {
                js.setSuc(false, "发散工作密钥时打开外接密码键盘失败");
            }
        } catch (final Exception e) {
            e.printStackTrace();
            js.setSuc(false, "发散工作密钥发生异常");
        } finally {
            close();
        }
        return js.toJson();
    }

    /**
     * Returns the MAC as hex (PinPadJsIfc wraps it); the pad pads the raw data by the MAC type.
     */
    @Override
    public synchronized String getMac(final MacCmd cmd) throws Exception {
        // Unlike the key-loading methods, a failure to open throws ExternalPINPadException instead
        // of returning a failure reply.
        if (!open()) {
            throw new DraleroApiException.ExternalPINPadException();
        }
        try {
            // A non-null random is passed with a true flag, and a null random with false.
            return HexUtil.bytesToHexString(pinPad.getMac(cmd.getMode(), cmd.getData(), cmd.getwKeyId(),
                    cmd.getType(), cmd.getRandom(), cmd.getRandom() != null));
        } finally {
            close();
        }
    }

    @Override
    public synchronized String getRandom() throws Exception {
        if (!open()) {
            // Returns null rather than throwing when the pad cannot be opened; getPinPadSn does
            // the same.
            return null;
        }
        try {
            return HexUtil.bytesToHexString(pinPad.getRandom());
        } finally {
            close();
        }
    }

    /**
     * Encrypts (mode 0) or decrypts (mode 1) data under the data key keyIndex and returns it as
     * hex; the external pad takes no random.
     */
    @Override
    public synchronized String encryptData(final byte mode, final byte keyIndex, final byte[] random,
                                           final byte[] data) throws Exception {
        // Checked before opening, so a bad length never reaches the device: 16 bytes pass, 15
        // throw IllegalArgumentException, and a null array throws NullPointerException here.
        if (data.length % 8 != 0) {
            throw new IllegalArgumentException("待加密数据必须为8字节的倍数");
        }
        if (!open()) {
            throw new DraleroApiException.ExternalPINPadException();
        }
        try {
            // The pad takes keyIndex before mode, the reverse of this method's parameter order.
            return HexUtil.bytesToHexString(pinPad.encryptData(keyIndex, mode, data));
        } finally {
            close();
        }
    }

    @Override
    public synchronized String downKEY(final String key) {
        final JsResponse js = new JsResponse();
        try {
            // Requires exactly 32 hex characters, which decode to 16 bytes. Unlike downTMK, no
            // form with a check value is accepted.
            if (key == null || key.length() != 32) {
                js.setSuc(false, "KEK参数不合法，必须为16字节数据");
            } else if (open()) {
                pinPad.downKEY(HexUtil.hexStringToByte(key));
                js.setSuc(true, "下载KEK成功");
            } else {
                js.setSuc(false, "下载KEK时打开外接密码键盘失败");
            }
        } catch (final Exception e) {
            e.printStackTrace();
            js.setSuc(false, "下载KEK发生异常");
        } finally {
            close();
        }
        return js.toJson();
    }

    @Override
    public synchronized String downTMK(final String key, final byte keyIndex) {
        final JsResponse js = new JsResponse();
        try {
            if (key == null || !(key.length() == 32 || key.length() == 40)) {
                js.setSuc(false, "TMK参数不合法，必须为16字节或20字节数据");
            } else if (open()) {
                // Splits the hex string: the first 32 characters are the key, and the last 8 of a
                // 40-character input are the check value (otherwise null). keyIndex goes last.
                pinPad.downTMK(HexUtil.hexStringToByte(key.substring(0, 32)),
                        key.length() == 40 ? HexUtil.hexStringToByte(key.substring(32)) : null, keyIndex);
                js.setSuc(true, "下载TMK成功");
            } else {
                js.setSuc(false, "下载TMK时打开外接密码键盘失败");
            }
        } catch (final Exception e) {
            e.printStackTrace();
            js.setSuc(false, "下载TMK发生异常");
        } finally {
            close();
        }
        return js.toJson();
    }

    /**
     * Shows two lines (at most 16 characters each) on the pad, then runs the callback.
     */
    @Override
    public synchronized void display(final String content1, final String content2, final DisplayCallback callback) {
        try {
            if (open()) {
                // Each line is formatted separately with false, and the two results are joined,
                // line1 then line2, into one buffer for a single display call.
                final byte[] line1 = ExternalPINpadUtil.formartStr(content1, false);
                final byte[] line2 = ExternalPINpadUtil.formartStr(content2, false);
                final byte[] lines = Arrays.copyOf(line1, line1.length + line2.length);
                System.arraycopy(line2, 0, lines, line1.length, line2.length);
                pinPad.display(0, lines, (byte) 0);
                // The callback runs only after the display call succeeds. It is skipped when the
                // pad cannot be opened or when display throws.
                callback.execute(content1, content2);
            }
        } catch (final Exception e) {
            e.printStackTrace();
            logger.debug("外接密码键盘显示失败" + e);
        } finally {
            close();
        }
    }

    @Override
    public synchronized String getPinPadSn() throws Exception {
        if (!open()) {
            return null;
        }
        try {
            // The serial number comes from the version record and is returned as hex.
            return HexUtil.bytesToHexString(pinPad.getVersion().getSn());
        } finally {
            close();
        }
    }
}
