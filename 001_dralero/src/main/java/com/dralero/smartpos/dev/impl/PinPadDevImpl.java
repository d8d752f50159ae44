/*
 * Drives the built-in PIN pad for key loading, MAC and data encryption, random numbers, the serial
 * number and PIN entry, and returns most results as JSON strings built with JsResponse. Key
 * loading, MAC, encryption, random and PIN entry all use the same cycle: open() fetches a device
 * from DeviceFactory and sets opened, the work runs, and close() in a finally block releases it,
 * so the device stays open only for one call. Synchronized methods run these cycles one at a time
 * on this instance. PIN entry runs on a new thread through ReadPinHandler, which reports progress
 * and outcome as numbered messages to a PinPadHandler built around the caller's PinCallback.
 */
package com.dralero.smartpos.dev.impl;

import android.os.Bundle;
import android.os.Message;

import com.dralero.mid.exception.DraleroApiException;
import com.dralero.mid.imp.socketimp.DeviceFactory;
import com.dralero.mid.inf.PINPadDevInf;
import com.dralero.mid.inf.SystemDevInf;
import com.dralero.mid.util.KeyEventCallBack;
import com.dralero.smartpos.bean.JsResponse;
import com.dralero.smartpos.bean.Loger;
import com.dralero.smartpos.dev.IPinPadDev;
import com.dralero.smartpos.util.dataconverter.HexUtil;

import java.io.ByteArrayOutputStream;
import java.util.List;

/**
 * 类描述：内置密码键盘相关业务接口实现类
 */
class PinPadDevImpl extends ChunkSplitter implements IPinPadDev {
    private static final Loger logger = Loger.getLogger(PinPadDevImpl.class);

    /**
     * Replaced with a fresh DeviceFactory result on every open() and left set after close(), so
     * confirmGetPin still reaches the last device used.
     */
    private PINPadDevInf pinPad = null;
    /**
     * True only between a successful open() and the next successful close(); close() and
     * cancelGetPin act only while it is true, so a second close() does not call the device again.
     */
    private boolean opened = false;

    /**
     * 功能描述：打开内置密码键盘 <br>
     *
     * @return 是否打开成功
     */
    private synchronized boolean open() {
        // opened becomes true only after pinPad.open() returns, so any exception leaves it false
        // and the method returns false after logging. Each call replaces pinPad, even when the
        // device is already open.
        boolean result = false;
        try {
            pinPad = DeviceFactory.getPINPadDev();
            pinPad.open();
            opened = true;
            result = true;
            logger.debug("内置密码键盘打开成功");
        } catch (final Exception e) {
            e.printStackTrace();
            logger.debug("内置密码键盘打开失败" + e);
        }
        return result;
    }

    /**
     * 功能描述：关闭内置密码键盘 <br>
     *
     * @return 是否关闭成功
     */
    private synchronized boolean close() {
        // Returns true only when the device was open and closed without error. When opened is
        // false it does nothing and returns false, and callers log that as a close failure. If
        // pinPad.close() throws, opened stays true.
        boolean result = false;
        try {
            if (pinPad != null && opened) {
                pinPad.close();
                result = true;
                opened = false;
                logger.debug("内置密码键盘关闭成功");
            }
        } catch (final Exception e) {
            e.printStackTrace();
            logger.debug("内置密码键盘关闭失败" + e);
        }
        return result;
    }

    /**
     * 功能描述：中止指定类型的密码输入 <br>
     *
     * @return 中止是否成功
     */
    @Override
    public synchronized String cancelGetPin() {
        // Every other operation closes the device before it returns, so opened is normally true
        // only while a ReadPinHandler thread waits in pinPad.getPin. That thread does not hold
        // this lock during the wait, so this call can get in and stop the entry. Otherwise it
        // answers F001.
        final JsResponse js = new JsResponse();
        try {
            if (pinPad != null && opened) {
                pinPad.cancelGetPin();
                js.setSuc(true, "取消PIN输入成功", "F000");
                logger.debug("取消Pin输入成功");
            } else {
                js.setSuc(false, "密码键盘未打开，取消PIN输入失败", "F001");
                logger.debug("密码键盘未打开，取消PIN输入失败");
            }
        } catch (final Exception e) {
            e.printStackTrace();
            js.setSuc(false, "取消PIN输入发生异常", "F002");
            logger.debug("取消PIN输入发生异常" + e);
        }
        return js.toJson();
    }

    /**
     * 功能描述：下载MAK工作密钥操作 <br>
     *
     * @param macKey 待发散mac密钥
     * @param macIndex mac工作密钥号
     * @param mkIndex 主密钥号
     * @return 工作密钥发散是否成功
     */
    @Override
    public synchronized String disperseMak(final String macKey, final byte macIndex, final byte mkIndex) {
        // Builds a download frame and sends it with downloadKEK_WK: a control byte, the master key
        // index, the MAC key index, two 0xFF bytes, then a 20-byte key field. Parameters are
        // checked only after the device is opened, and the finally block closes it on every path.
        final JsResponse js = new JsResponse();
        ByteArrayOutputStream bos = null;
        try {
            if (open()) {
                final String error = checkDisperseParams("MAC", macKey, macIndex, mkIndex);
                // An empty string from checkDisperseParams means every check passed. Any other
                // value is the error text, which is returned with code F004.
                if ("".equals(error)) {
                    bos = new ByteArrayOutputStream();
                    // 密钥长度为16或32个字符时控制字为0xC2，否则为0x82。
                    if (macKey.length() == 16 || macKey.length() == 32) {
                        bos.write(new byte[] { (byte) 0xC2 });
                    } else {
                        bos.write(new byte[] { (byte) 0x82 });
                    }
                    // 写入主密钥索引
                    bos.write(new byte[] { mkIndex });
                    // 写入工作密钥索引
                    bos.write(new byte[] { macIndex });
                    // 写入是否校验的标准域
                    bos.write(new byte[] { (byte) 0xFF, (byte) 0xFF });
                    // 写入密钥域
                    // 如果密钥为8字节，需要补全密钥校验值。
                    if (macKey.length() == 16) { // 8个字节的密钥
                        // Worked example: a 16-character key K becomes K + K + FFFFFFFF, which is
                        // 16 + 16 + 8 = 40 hex characters, or 20 bytes. Every accepted length ends
                        // up at 40 characters.
                        final String result = macKey + macKey + "FFFFFFFF";
                        bos.write(HexUtil.hexStringToByte(result));
                    } else if (macKey.length() == 24) { // 12个字节的密钥
                        // A 24-character key repeats its first 16 characters and keeps its last 8:
                        // 16 + 16 + 8 = 40 characters.
                        final String result = macKey.substring(0, 16) + macKey.substring(0, 16) + macKey.substring(16);
                        bos.write(HexUtil.hexStringToByte(result));
                    } else if (macKey.length() == 32) { // 16个字节的密钥
                        // 32 characters plus 8 characters of F give 40.
                        final String result = macKey + "FFFFFFFF";
                        bos.write(HexUtil.hexStringToByte(result));
                    } else if (macKey.length() == 40) { // 20个字节的密钥
                        // 40 characters are already 20 bytes and go in unchanged.
                        final String result = macKey;
                        bos.write(HexUtil.hexStringToByte(result));
                    }
                    // checkDisperseParams lets through only lengths 16, 24, 32 and 40, so exactly
                    // one branch above has run. The frame is therefore 1 + 1 + 1 + 2 + 20 = 25
                    // bytes.
                    pinPad.downloadKEK_WK(bos.toByteArray());
                    js.setSuc(true, "下载MAK工作密钥成功", "F003");
                    logger.debug("下载MAK工作密钥成功");
                } else {
                    js.setSuc(false, error, "F004");
                    logger.debug("发散MAC工作密钥时" + error);
                }
            } else {
                js.setSuc(false, "发散MAC工作密钥打开内置密码键盘失败", "F005");
                logger.debug("发送MAC工作密钥时打开内置密码键盘失败");
            }
        } catch (final Exception e) {
            e.printStackTrace();
            logger.debug("发散MAC工作密钥发生异常" + e);
            js.setSuc(false, "发散MAC工作密钥发生异常", "F006");
        } finally {
            // close() is called before bos.close(), so the device is released first. Anything
            // thrown here is printed, and the response already built is still returned.
            try {
                if (close()) {
                    logger.debug("发散MAC工作密钥之后，内置密码键盘关闭成功");
                } else {
                    logger.debug("发散MAC工作密钥之后，内置密码键盘关闭失败");
                }
                bos.close();
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
        return js.toJson();
    }

    /**
     * 功能描述：下载PIN工作密钥操作 <br>
     *
     * @param pinKey 待发散密钥
     * @param pinIndex pin密钥号
     * @param mkIndex 主密钥号
     * @return 是否下载成功
     */
    @Override
    public synchronized String dispersePik(final String pinKey, final byte pinIndex, final byte mkIndex) {
        // Same frame layout and key padding as disperseMak. It differs only in the control bytes
        // 0xC1/0x81, the PIK label passed to checkDisperseParams, and the response codes F007 to
        // F010.
        final JsResponse js = new JsResponse();
        ByteArrayOutputStream bos = null;
        try {
            if (open()) {
                final String error = checkDisperseParams("PIK", pinKey, pinIndex, mkIndex);
                if ("".equals(error)) {
                    bos = new ByteArrayOutputStream();
                    // 密钥长度为16或32个字符时控制字为0xC1，否则为0x81。
                    if (pinKey.length() == 16 || pinKey.length() == 32) {
                        bos.write(new byte[] { (byte) 0xC1 });
                    } else {
                        bos.write(new byte[] { (byte) 0x81 });
                    }
                    // 写入主密钥索引
                    bos.write(new byte[] { mkIndex });
                    // 写入工作密钥索引
                    bos.write(new byte[] { pinIndex });
                    // 写入是否校验的标准域
                    bos.write(new byte[] { (byte) 0xFF, (byte) 0xFF });
                    // 写入密钥域
                    // 如果密钥为8字节，需要补全密钥校验值。
                    if (pinKey.length() == 16) { // 8个字节的密钥
                        // Same padding as the MAC case: an 8-byte key is doubled and followed by
                        // FFFFFFFF to fill the 20-byte key field.
                        final String result = pinKey + pinKey + "FFFFFFFF";
                        bos.write(HexUtil.hexStringToByte(result));
                    } else if (pinKey.length() == 24) { // 12个字节的密钥
                        final String result = pinKey.substring(0, 16) + pinKey.substring(0, 16) + pinKey.substring(16);
                        bos.write(HexUtil.hexStringToByte(result));
                    } else if (pinKey.length() == 32) { // 16个字节的密钥
                        final String result = pinKey + "FFFFFFFF";
                        bos.write(HexUtil.hexStringToByte(result));
                    } else if (pinKey.length() == 40) { // 20个字节的密钥
                        final String result = pinKey;
                        bos.write(HexUtil.hexStringToByte(result));
                    }
                    pinPad.downloadKEK_WK(bos.toByteArray());
                    js.setSuc(true, "下载PIN工作密钥成功", "F007");
                    logger.debug("下载PIN工作密钥成功");
                } else {
                    js.setSuc(false, error, "F008");
                    logger.debug("发散PIN工作密钥时" + error);
                }
            } else {
                // F009 marks an open failure, F008 bad parameters, and F010 an exception from the
                // device or the frame building.
                js.setSuc(false, "发散PIN工作密钥打开内置密码键盘失败", "F009");
                logger.debug("发送PIN工作密钥时打开内置密码键盘失败");
            }
        } catch (final Exception e) {
            e.printStackTrace();
            logger.debug("发散PIN工作密钥发生异常" + e);
            js.setSuc(false, "发散PIN工作密钥发生异常", "F010");
        } finally {
            try {
                if (close()) {
                    logger.debug("发散PIN工作密钥之后，内置密码键盘关闭成功");
                } else {
                    logger.debug("发散PIN工作密钥之后，内置密码键盘关闭失败");
                }
                bos.close();
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
        return js.toJson();
    }

    /**
     * 功能描述：下载TDK工作密钥操作 <br>
     *
     * @param magKey 待发散密钥
     * @param tdk2Index tdk密钥号
     * @param mkIndex 主密钥号
     * @return 是否下载成功
     */
    @Override
    public synchronized String disperseTdk(final String magKey, final byte tdk2Index, final byte mkIndex) {
        // Same flow as disperseMak and dispersePik, with control bytes 0xC3/0x83 and codes F011 to
        // F014. The magKey parameter is the key that is checked and padded.
        final JsResponse js = new JsResponse();
        ByteArrayOutputStream bos = null;
        try {
            if (open()) {
                final String error = checkDisperseParams("TDK", magKey, tdk2Index, mkIndex);
                if ("".equals(error)) {
                    bos = new ByteArrayOutputStream();
                    // 密钥长度为16或32个字符时控制字为0xC3，否则为0x83。
                    if (magKey.length() == 16 || magKey.length() == 32) {
                        bos.write(new byte[] { (byte) 0xC3 });
                    } else {
                        bos.write(new byte[] { (byte) 0x83 });
                    }
                    // 写入主密钥索引
                    bos.write(new byte[] { mkIndex });
                    // 写入工作密钥索引
                    bos.write(new byte[] { tdk2Index });
                    // 写入是否校验的标准域
                    bos.write(new byte[] { (byte) 0xFF, (byte) 0xFF });
                    // 写入密钥域
                    // 如果密钥为8字节，需要补全密钥校验值。
                    if (magKey.length() == 16) { // 8个字节的密钥
                        final String result = magKey + magKey + "FFFFFFFF";
                        bos.write(HexUtil.hexStringToByte(result));
                    } else if (magKey.length() == 24) { // 12个字节的密钥
                        // Example with a 24-character key: characters 0 to 15 appear twice, then
                        // characters 16 to 23, giving 40 characters.
                        final String result = magKey.substring(0, 16) + magKey.substring(0, 16) + magKey.substring(16);
                        bos.write(HexUtil.hexStringToByte(result));
                    } else if (magKey.length() == 32) { // 16个字节的密钥
                        final String result = magKey + "FFFFFFFF";
                        bos.write(HexUtil.hexStringToByte(result));
                    } else if (magKey.length() == 40) { // 20个字节的密钥
                        final String result = magKey;
                        bos.write(HexUtil.hexStringToByte(result));
                    }
                    pinPad.downloadKEK_WK(bos.toByteArray());
                    js.setSuc(true, "下载TDK工作密钥成功", "F011");
                    logger.debug("下载TDK工作密钥成功");
                } else {
                    js.setSuc(false, error, "F012");
                    logger.debug("发散TDK工作密钥时" + error);
                }
            } else {
                js.setSuc(false, "发散TDK工作密钥打开内置密码键盘失败", "F013");
                logger.debug("发送TDK工作密钥时打开内置密码键盘失败");
            }
        } catch (final Exception e) {
            e.printStackTrace();
            logger.debug("发散TDK工作密钥发生异常" + e);
            js.setSuc(false, "发散TDK工作密钥发生异常", "F014");
        } finally {
            try {
                if (close()) {
                    logger.debug("发散TDK工作密钥之后，内置密码键盘关闭成功");
                } else {
                    logger.debug("发散TDK工作密钥之后，内置密码键盘关闭失败");
                }
                bos.close();
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
        return js.toJson();

    }

    /**
     * 功能描述：Mac计算</br>
     *
     * @param cmd MAC指令
     * @return MAC数据
     */
    @Override
    public synchronized String getMac(final MacCmd cmd) throws Exception {
        // Hands cmd to the device unchanged. The data is only logged here, and no padding is added
        // by this method. A null device result gives F016 and a null cmd gives F017. Exceptions
        // from the device are caught and reported as F019 instead of being thrown, and on success
        // the MAC goes out as hex under the key mac.
        final JsResponse js = new JsResponse();
        try {
            if (open()) {
                if (cmd != null) {
                    logger.debug("mac补位后的内容为" + HexUtil.bytesToHexString(cmd.getData()));
                    final byte[] mac = pinPad.getMac(cmd);
                    if (mac != null) {
                        js.setSuc(true, "MAC计算成功", "F015");
                        js.addData("mac", HexUtil.bytesToHexString(mac));
                        logger.debug("内置密码键盘MAC计算成功");
                    } else {
                        js.setSuc(false, "mac计算失败，内置密码键盘返回为null", "F016");
                    }
                } else {
                    js.setSuc(false, "mac计算失败，MacCmd不能为空", "F017");
                    logger.debug("MAC计算失败，MacCmd不能为null");
                }
            } else {
                js.setSuc(false, "计算MAC时打开内置密码键盘失败", "F018");
                logger.debug("计算MAC时打开内置密码键盘失败");
            }
        } catch (final Exception e) {
            e.printStackTrace();
            logger.debug("计算MAC时发生异常" + e);
            js.setSuc(false, "计算MAC时发生异常", "F019");
        } finally {
            try {
                if (close()) {
                    logger.debug("计算MAC之后，内置密码键盘关闭成功");
                } else {
                    logger.debug("计算MAC之后，内置密码键盘关闭失败");
                }
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }

        return js.toJson();
    }

    /**
     * 功能描述：加密 </br>
     *
     * @param mode 加密模式
     * @param keyIndex 工作密钥索引
     * @param randomData 随机数
     * @param data 数据
     * @return JSON格式的结果，成功时包含加密后的data数据
     */
    @Override
    public synchronized String encryptData(final byte mode, final byte keyIndex, byte[] randomData,
                                           final byte[] data) throws Exception {
        // A bad length throws IllegalArgumentException straight to the caller before the device is
        // opened, instead of coming back as a JSON error like the later checks.
        if (data.length % 8 != 0) {
            throw new IllegalArgumentException("待加密数据必须为8字节的倍数");
        }
        byte[] dataResult = null;

        // 转换后的随机数
        byte[] randomResult = new byte[0];

        // 字节数组输出流
        final ByteArrayOutputStream bos = new ByteArrayOutputStream();

        final JsResponse js = new JsResponse();
        try {
            if (open()) {
                // Mode 0x00 needs no random data and mode 0x01 needs exactly 8 bytes. Any other
                // mode is rejected with F021.
                final String error = checkEncryptParams(mode, keyIndex, randomData, data);
                if ("".equals(error)) {
                    if (mode == 0x00) {
                        // In mode 0x00 the random data is swapped for the empty array, so whatever
                        // the caller passed is ignored and the header is just mode and key index,
                        // 2 bytes. In mode 0x01 the header is 2 + 8 = 10 bytes.
                        randomData = randomResult;
                    }
                    // 写入加密模式
                    bos.write(new byte[] { mode });
                    // 写入工作密钥索引
                    bos.write(new byte[] { keyIndex });
                    // 写入随机数
                    bos.write(randomData);
                    // encryptBlocks puts this header in front of every chunk, and the hex of the
                    // joined chunk results is returned under the key data.
                    dataResult = encryptBlocks(bos.toByteArray(), data);
                    js.setSuc(true, "数据加密成功", "F020");
                    js.addData("data", HexUtil.bytesToHexString(dataResult));
                    logger.debug("数据加密成功");
                } else {
                    js.setSuc(false, error + "", "F021");
                    logger.debug(error);
                }
            } else {
                js.setSuc(false, "数据加密时打开内置密码键盘失败", "F022");
                logger.debug("数据加密时打开内置密码键盘失败");
            }
        } catch (final Exception e) {
            e.printStackTrace();
            logger.debug("数据加密时发生异常" + e);
            js.setSuc(false, "数据加密时发生异常", "F023");
        } finally {
            try {
                // ByteArrayOutputStream.close() has no effect, so the device close() after it is
                // reached.
                bos.close();
                if (close()) {
                    logger.debug("数据加密之后，内置密码键盘关闭成功");
                } else {
                    logger.debug("数据加密之后，内置密码键盘关闭失败");
                }
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
        return js.toJson();
    }

    /**
     * 功能描述：对一个字节数组进行加密，需要考虑分组的问题</br>
     *
     * @param bys 数据
     * @param data 需要加密的数据
     * @return byte[]
     */
    private synchronized byte[] encryptBlocks(final byte[] bys, final byte[] data) throws Exception {
        // Converts data to hex and cuts it with the inherited split(). For each piece it sends
        // header plus piece bytes to pinPad.encryptData and appends the reply as hex, then turns
        // the joined hex back into bytes. Every device call sees the same header, so in mode 0x01
        // every piece uses the same random bytes. Any exception is printed and null is returned,
        // which drops pieces already encrypted.
        byte[] result = null;
        try {
            final ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // 将数据切分成若干组
            final List<String> dataList = this.split(HexUtil.bytesToHexString(data));
            byte[] tempEncryptResult = null;
            final StringBuffer accumResult = new StringBuffer();
            for (final String temp : dataList) {
                tempEncryptResult = null;
                // A new buffer for each piece means the header is written fresh each time, rather
                // than piling up earlier pieces.
                final ByteArrayOutputStream dataBos = new ByteArrayOutputStream();
                final String tempData = temp.toString();
                dataBos.write(bys);
                dataBos.write(HexUtil.hexStringToByte(tempData));
                logger.debug("内置密码键盘加密前数据为:" + HexUtil.bytesToHexString(dataBos.toByteArray()));
                tempEncryptResult = pinPad.encryptData(dataBos.toByteArray());
                logger.debug("内置密码键盘加密后数据为" + HexUtil.bytesToHexString(tempEncryptResult));
                accumResult.append(HexUtil.bytesToHexString(tempEncryptResult));
                dataBos.close();
            }
            result = HexUtil.hexStringToByte(accumResult.toString());
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns the empty string when the parameters are valid and otherwise the first failing
     * message; encryptData decides by comparing with the empty string. keyIndex is a signed byte,
     * so values above 0x7F arrive negative and fail the < 0 test.
     */
    private synchronized String checkEncryptParams(final byte mode, final byte keyIndex, final byte[] randomData,
                                                   final byte[] data) {
        String error = "";
        if (mode == 0x00) {
            // 模式0：工作密钥索引范围是0~28之间。
            if (keyIndex < 0 || keyIndex > 28) {
                // In mode 0x00 randomData is never examined.
                error = "数据加密，工作密钥索引范围不合法，必须为0~28之间";
            } else if (data == null || data.length % 8 != 0) {
                error = "数据加密部分数据不能为null，且长度必须为8的整数倍，请检查";
            } else {
                error = "";
            }
        } else if (mode == 0x01) {
            // 模式1：工作密钥索引范围是0~28之间，且需要8字节随机数。
            if (keyIndex < 0 || keyIndex > 28) {
                error = "数据加密，工作密钥索引范围不合法，必须为0~28之间";
            } else if (randomData == null || randomData.length != 8) {
                error = "使用指定工作密钥加密，必须设置随机数，且长度必须为8字节";
            } else if (!(data.length % 8 == 0)) {
                error = "数据加密部分数长度必须为8的整数倍";
            } else {
                error = "";
            }
        } else {
            error = "数据加密MODE参数设置有误，请参考encryptData接口数据说明";
        }
        return error;
    }

    /**
     * Passes both lines straight to the callback on the calling thread; the device is not opened
     * or used.
     */
    @Override
    public synchronized void display(final String showLine1, final String showLine2, final DisplayCallback cb) {
        cb.execute(showLine1, showLine2);
    }

    /**
     * Starts ReadPinHandler on a new thread and returns at once, so the lock is held only while
     * the thread starts. Results reach cb through PinPadHandler messages. cmd is passed as given,
     * so its input count comes from the caller.
     */
    @Override
    public synchronized void getPinWithMethodOne(final PinCmd cmd, final PinCallback cb) {
        new Thread(new ReadPinHandler(cb, cmd)).start();
    }

    /**
     * Forces the command to two entries before starting the same reader. ReadPinHandler reports
     * device event 14 from such an entry as message 6 with the mismatch text. A null cmd skips the
     * setting and is rejected inside the thread.
     */
    @Override
    public synchronized void getPinWithMethodTwo(final PinCmd cmd, final PinCallback cb) {
        if (cmd != null) {
            cmd.setInputTimes(PinCmd.MODE_INPUT_TIMES_TWICE);
        }
        new Thread(new ReadPinHandler(cb, cmd)).start();
    }

    /**
     * 功能描述：判断字符串是否为空</br>
     *
     * @param param 字符串
     * @return 是否为空
     */
    private boolean isEmpty(final String param) {
        // null and the empty string both count as empty; a string of spaces does not.
        if (null != param) {
            return "".equals(param) ? true : false;
        }
        return true;
    }

    /**
     * 功能描述：验证发散密钥接口参数是是否合法 </br>
     * 注：有需要可自行完善
     *
     * @param keyName 密钥名称
     * @param dispersekey 待发散密钥
     * @param keyIndex 发散后密钥索引
     * @param mkIndex 主密钥号
     * @return 验证结果，如果验证合法，返回结果为空。
     */
    private synchronized String checkDisperseParams(final String keyName, final String dispersekey,
                                                    final byte keyIndex, final byte mkIndex) {
        // Checks in this order: key length, work key index 0 to 28, then master key index 0 to 7.
        // It returns the message of the first failure, or the empty string when all pass. The four
        // accepted lengths match the four padding branches of the dispersal methods; the
        // characters themselves are not checked here.
        String error = "";
        if (isEmpty(dispersekey)
                || !(dispersekey.length() == 16 || dispersekey.length() == 24 || dispersekey.length() == 32 || dispersekey
                        .length() == 40)) {
            error = "发散" + keyName + "工作密钥时，密钥值不合法";
        } else if ((keyIndex > 28 || keyIndex < 0)) {
            error = "发散" + keyName + "工作密钥时，工作密钥索引取值不合法，请检查";
        } else if ((mkIndex > 7 || mkIndex < 0)) {
            error = "发散" + keyName + "工作密钥时，主密钥索引取值不合法，请检查";
        }
        return error;
    }

    /**
     * 功能描述：主密钥灌装</br>
     * 注：有需要可自行完善
     *
     * @param mkIndex 主密钥索引
     * @param mk 主密钥
     * @return 是否成功
     */
    @Override
    public synchronized String disperseMkey(final byte mkIndex, final String mk) {
        // Builds the same 25-byte frame shape as the work-key methods, but with 0xFF in the work
        // key index slot. A 32-character key gives 16 bytes plus four 0xFF check bytes, and a
        // 40-character key gives 20 bytes directly, so the key field is 20 bytes either way.
        // Parameters are checked after open(), and invalid input yields F025.
        final JsResponse result = new JsResponse();
        final ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            if (open()) {
                // 对参数进行有效性验证
                if ((mkIndex >= 0 && mkIndex <= 7) && (mk.length() == 32 || mk.length() == 40)) {
                    // 写入主密钥的控制
                    if (mk.length() == 32) {
                        bos.write(new byte[] { (byte) 0xC0 });
                    } else {
                        bos.write(new byte[] { (byte) 0x80 });
                    }
                    // 写入主密钥索引
                    bos.write(new byte[] { mkIndex });
                    // 写入TMK密钥索引
                    bos.write(new byte[] { (byte) 0xFF });
                    // 写入是否校验的标准域
                    bos.write(new byte[] { (byte) 0xFF, (byte) 0xFF });
                    // 写入密钥
                    bos.write(HexUtil.hexStringToByte(mk));
                    // 如果为16字节的密钥，那么需要补全校验值
                    if (mk.length() == 32) {
                        final String checkData = "FFFFFFFF";
                        bos.write(HexUtil.hexStringToByte(checkData));
                    }
                    pinPad.downloadKEK_WK(bos.toByteArray());
                    result.setSuc(true, "主密钥灌装成功", "F024");
                    logger.debug("内置密码键盘主密钥灌装成功");
                } else {
                    result.setSuc(false, "主密钥下载参数不合法", "F025");
                    logger.debug("主密钥下载参数不合法，请参考operDownloadMkey接口说明");
                }
            } else {
                result.setSuc(false, "主密钥下载时打开内置密码键盘失败", "F026");
                logger.debug("主密钥下载时，打开内置密码键盘失败");
            }
        } catch (final Exception e) {
            e.printStackTrace();
            logger.debug("主密钥下载时发生异常" + e);
            result.setSuc(false, "主密钥下载时发生异常", "F027");
        } finally {
            try {
                bos.close();
                if (close()) {
                    logger.debug("主密钥下载之后，内置密码键盘关闭成功");
                } else {
                    logger.debug("主密钥下载之后，内置密码键盘关闭失败");
                }
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
        return result.toJson();
    }

    /**
     * Not synchronized, but it only starts a thread; unlike getPinWithMethodTwo it leaves cmd
     * untouched.
     */
    @Override
    public void getPin(final PinCmd cmd, final PinCallback callback) {
        new Thread(new ReadPinHandler(callback, cmd)).start();
    }

    /**
     * Runs one PIN entry off the caller's thread and turns each outcome into a PinPadHandler
     * message. what 0 carries the PIN block, 1 a timeout, 2 each key event with its value and type
     * in a Bundle, 3 a null result or cancellation, 4 open failures and other errors, and 6 the
     * two-entry mismatch.
     */
    private class ReadPinHandler implements Runnable {

        private PinCallback pinPadCallback = null;
        private PinPadHandler pinPadHandler = null;
        private PinCmd pinCmd = null;

        public ReadPinHandler(final PinCallback pinPadCallback, final PinCmd pinCmd) {
            this.pinPadCallback = pinPadCallback;
            // The handler is built here, on the thread that called the getPin method, not inside
            // run().
            pinPadHandler = new PinPadHandler(this.pinPadCallback);
            this.pinCmd = pinCmd;
        }

        @Override
        public void run() {
            // open() and close() take this instance's lock, but the blocking pinPad.getPin call
            // below does not, so cancelGetPin and confirmGetPin can reach the device during entry.
            // A failed open sends message 4 and skips the finally below, since that finally
            // belongs to the try in the else branch.
            if (!open()) {
                pinPadHandler.obtainMessage(4, "pinpadClosed").sendToTarget();
                logger.debug("内置密码键盘PIN输入失败，密码键盘打开失败");
            } else {
                try {
                    if (pinCmd == null) {
                        logger.debug("读取密码失败，PIN指令为空");
                        // Thrown inside the try, so the finally block below still closes the
                        // device.
                        throw new DeviceException("读取密码失败：PIN指令为空！");
                    }

                    // 设置输入超时时间
                    pinPad.setInputTimeOut(pinCmd.getTimeout());
                    logger.debug("输入PIN超时时间为" + pinCmd.getTimeout());
                    // Blocks until entry ends. Each time the device reports a key, the callback
                    // forwards the key value and type to the handler as message 2; the handler is
                    // never null here, since the constructor sets it.
                    final byte[] pinBlock = pinPad.getPin(pinCmd, new KeyEventCallBack() {

                        @Override
                        public void excute(final byte keyValue, final String keyType) {
                            final Message msg = Message.obtain();
                            msg.what = 2;
                            final Bundle bundle = new Bundle();
                            bundle.putInt(PinPadHandler.MessageFiled.READPINLEN, keyValue);
                            bundle.putString(PinPadHandler.MessageFiled.READMSG, keyType);
                            msg.setData(bundle);
                            if (pinPadHandler != null) {
                                pinPadHandler.sendMessage(msg);
                            }
                        }
                    });
                    // A null block is reported as message 3, the same code as a cancelled entry
                    // but with a different text.
                    if (pinBlock == null) {
                        pinPadHandler.obtainMessage(3, "获取内置密码输入为NULL")
                                .sendToTarget();
                        logger.debug("获取PIN输入为null");
                    } else {
                        pinPadHandler.obtainMessage(0, pinBlock).sendToTarget();
                    }
                } catch (final DraleroApiException.SocketReadCancelException e) {
                    e.printStackTrace();
                    // Cancellation becomes message 3 and timeout (below) message 1; both are
                    // caught before the general Exception handler.
                    pinPadHandler.obtainMessage(3, "按键被取消").sendToTarget();
                    logger.debug("PIN输入被取消");
                } catch (final DraleroApiException.SocketReadTimeoutException e) {
                    e.printStackTrace();
                    pinPadHandler.obtainMessage(1, "内置密码键盘输入超时")
                            .sendToTarget();
                    logger.debug("内置密码键盘输入PIN超时");
                } catch (final Exception e) {
                    e.printStackTrace();
                    if (e instanceof DraleroApiException.IndicationException) {
                        final DraleroApiException.IndicationException exception = (DraleroApiException.IndicationException) e;
                        // ERR_LIST maps the event id to a description for the log only. For the
                        // caller, event id 14 selects message 6, and any other id forwards the
                        // exception text as message 4.
                        logger.debug("LogActivity [" + exception.getDevId() + "|" + exception.getEventId() + ":"
                                + IPinPadDev.C.ERR_LIST.get(exception.getEventId()) + "]");
                        if (exception.getEventId() == 14) {
                            pinPadHandler.obtainMessage(6, "两次输入PIN不一致")
                                    .sendToTarget();
                            logger.debug("内置密码键盘，两次输入PIn不一致");
                        } else {
                            pinPadHandler.obtainMessage(4, e.getMessage())
                                    .sendToTarget();
                            logger.debug("内置密码键盘输入PIN发生未知异常" + e.getMessage());
                        }
                    } else {
                        pinPadHandler.obtainMessage(4, e.getMessage())
                                .sendToTarget();
                        logger.debug("内置密码键盘输入PIN发生未知异常" + e.getMessage());
                    }
                } finally {
                    try {
                        // Runs on every path once the device was opened, including cancellation
                        // and timeout. A close error is sent as a further message 4, after the
                        // outcome has already been sent.
                        if (close()) {
                            logger.debug("输入PIN之后，内置密码键盘关闭成功");
                        } else {
                            logger.debug("输入PIN之后，内置密码键盘关闭失败");
                        }
                    } catch (final Exception e) {
                        pinPadHandler.obtainMessage(4, e.getMessage())
                                .sendToTarget();
                        logger.debug("输入PIN之后，关闭内置密码键盘发生异常");
                    }
                }
            }
        }
    }

    /**
     * Returns the device's random bytes as hex, or null when open fails or the device returns
     * null. The method is not synchronized itself, but open() and close() are. Exceptions from
     * pinPad.getRandom propagate to the caller.
     */
    @Override
    public String getRandom() throws Exception {
        byte[] result = null;
        String random = null;
        if (open()) {
            result = pinPad.getRandom();
            random = result == null ? null : HexUtil.bytesToHexString(result);
        }
        close();
        return random;
    }

    /**
     * Uses pinPad directly without open() or close(), so it acts on whatever device the last
     * open() assigned, such as the one a running ReadPinHandler is waiting on. Failures, including
     * pinPad still being null, are caught and logged.
     */
    @Override
    public void confirmGetPin() {
        try {
            pinPad.confirmGetPin();
        } catch (final Exception e) {
            e.printStackTrace();
            logger.debug("按下内置密码键盘确认键函数执行出现异常" + e.getMessage());
        }

    }

    /**
     * Requires exactly 32 hex characters (16 bytes), checked before the device is opened, so a bad
     * length never touches it. Codes: F028 bad length, F029 open failure, F030 success, F031
     * exception.
     */
    @Override
    public String downKEY(final String key) {
        final JsResponse result = new JsResponse();
        if (key.length() != 32) {
            result.setSuc(false, "KEK参数不合法，必须为16字节数据", "F028");
        } else {
            try {
                if (this.open()) {
                    pinPad.downKEY(HexUtil.hexStringToByte(key));
                    result.setSuc(true, "下载KEK成功", "F030");
                    logger.debug("下载KEK成功");
                } else {
                    result.setSuc(false, "下载KEK时打开内置密码键盘失败", "F029");
                    logger.debug("下载KEK时打开内置密码键盘失败");
                }
            } catch (final Exception e) {
                e.printStackTrace();
                logger.debug("下载KEK发生异常" + e.getMessage());
                result.setSuc(false, "下载KEK发生异常", "F031");
            } finally {
                if (this.close()) {
                    logger.debug("下载KEK之后，关闭密码键盘成功");
                } else {
                    logger.debug("下载KEK之后，关闭密码键盘失败");
                }
            }
        }
        return result.toJson();
    }

    /**
     * Accepts 32 or 40 hex characters and a master key index 0 to 7, both checked before opening.
     * A 40-character key is split into its first 32 characters (16 bytes) and its last 8
     * characters (4 bytes), which go as the second argument. A 32-character key passes null there.
     */
    @Override
    public String downTMK(final String key, final byte keyIndex) {
        final JsResponse result = new JsResponse();
        if (key.length() != 32 && key.length() != 40) {
            result.setSuc(false, "TMK参数不合法，必须为16字节或20字节数据", "F032");
        } else {
            if (keyIndex >= 0 && keyIndex <= 7) {
                try {
                    if (this.open()) {
                        if (key.length() == 32) {
                            pinPad.downTMK(HexUtil.hexStringToByte(key), null, keyIndex);
                        } else {
                            pinPad.downTMK(HexUtil.hexStringToByte(key.substring(0, 32)),
                                    HexUtil.hexStringToByte(key.substring(32)), keyIndex);
                        }
                        result.setSuc(true, "下载TMK成功", "F034");
                        logger.debug("下载TMK成功");
                    } else {
                        result.setSuc(false, "下载TMK时打开内置密码键盘失败", "F035");
                        logger.debug("下载TMK时打开内置密码键盘失败");
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                    logger.debug("下载TMK发生异常" + e.getMessage());
                    result.setSuc(false, "下载TMK发生异常", "F036");
                } finally {
                    if (this.close()) {
                        logger.debug("下载TMK之后，关闭密码键盘成功");
                    } else {
                        logger.debug("下载TMK之后，关闭密码键盘失败");
                    }
                }

            } else {
                result.setSuc(false, "TMK索引不合法，必须为0~7之间的整数", "F033");
            }
        }
        return result.toJson();
    }

    /**
     * 功能简述：获取密码键盘SN <br/>
     *
     * @return SN的十六进制字符串，失败时返回null
     */
    @Override
    public String getPinPadSn() throws Exception {
        // Reads through the system device rather than the PIN pad, so there is no open()/close()
        // cycle. The four command bytes are sent as given.
        String sn = null;
        try {
            final SystemDevInf systemDevInf = DeviceFactory.getSystemDev();
            final byte first = 0x04;
            final byte second = (byte) 0x80;
            final byte[] cmdData = new byte[] { first, 0x00, second, 0x00 };

            final byte[] responseData = systemDevInf.readStorageLog(cmdData);
            // SN位于返回数据第12字节起的8个字节
            final byte[] snData = new byte[8];
            // Copies bytes 12 through 19. A null response or one shorter than 20 bytes throws
            // inside the try, and the method then returns null.
            System.arraycopy(responseData, 12, snData, 0, snData.length);
            return HexUtil.bytesToHexString(snData);
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return sn;
    }

}
