/*
 * Connects page JavaScript to an IC card reader and a card payment kernel. Each method marked with
 * @JavascriptInterface either works directly and returns a status (openDev, closeDev,
 * stopSearchCard, resetPboc) or starts a thread that drives a device interface. Threaded methods
 * report back by posting a "javascript:callback('json')" string to commonHd. Three device handles
 * from DeviceFactory are created lazily by whichever method first needs them, shared by every
 * later call, and released and cleared by closeDev. startPboc and readCardInfo start a kernel
 * process whose event callbacks answer some event ids themselves and forward the rest to the page;
 * endPboc passes an online response in and completes the process. The nested EMVTAG class builds
 * the 4-byte tag lists that those kernel calls take.
 */
package com.dralero.smartpos.webview;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.dralero.mid.bean.TrackData;
import com.dralero.mid.exception.DraleroApiException;
import com.dralero.mid.imp.socketimp.DeviceFactory;
import com.dralero.mid.inf.ICCardFinancialAppCmdInf;
import com.dralero.mid.inf.ICCardFinancialKernelCmdInf;
import com.dralero.mid.inf.ICCardLoadToKernelRequstCmdInf;
import com.dralero.smartpos.bean.JsResponse;
import com.dralero.smartpos.util.dataconverter.HexUtil;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * Instance state is the three device handles and the search flag, read and written both by the
 * bridge methods and by the threads and device callbacks they start. Every asynchronous result
 * reaches the page only through commonHd from the base class.
 */
public class PbocDevJsIfc extends AbstractDevJsIfc {
    /**
     * Used as the "what" code of every message posted to commonHd; the message object is the
     * javascript: string to run.
     */
    private static final int MESSAGE_PBOC = 0;

    // ic卡服务
    private ICCardFinancialAppCmdInf icappCmdInf;
    /**
     * Kernel handle used by startPboc, readCardInfo, endPboc and resetPboc. It stays null until
     * one of them obtains it from DeviceFactory, and closeDev resets it to null so the next use
     * obtains a new one.
     */
    private ICCardFinancialKernelCmdInf kernelCmdInf;

    // 交易补充接口
    private ICCardLoadToKernelRequstCmdInf loadRequestCmdInf;

    /**
     * True while a searchCard thread is inside its checkCard call. It gates whether card events
     * are forwarded to the page, and it tells closeDev whether a search must be cancelled before
     * release.
     */
    private boolean isSearchCard;

    /**
     * Passes the WebView to the base class. Device handles start null and are obtained on first
     * use, so constructing the bridge touches no hardware.
     */
    public PbocDevJsIfc(WebView webView) {
        super(webView);
        icappCmdInf = null;
        kernelCmdInf = null;
        loadRequestCmdInf = null;
        isSearchCard = false;
    }

    /**
     * Does nothing and returns null. Devices are opened lazily by the methods that use them, not
     * here.
     */
    @JavascriptInterface
    public String openDev() throws Exception {
        return null;
    }

    /**
     * Releases whatever handles exist and nulls them, then returns null. Handles that were never
     * obtained are skipped, so calling this twice or before any use is harmless.
     */
    @JavascriptInterface
    public String closeDev() throws Exception {
        if (icappCmdInf != null) {
            // A search still running is cancelled before the app handle is released. Clearing the
            // flag first makes a late card event from that search skip its callback to the page.
            if (isSearchCard) {
                isSearchCard = false;
                icappCmdInf.cancelCheckCard();
            }
            icappCmdInf.release();
            icappCmdInf = null;
        }
        if (kernelCmdInf != null) {
            // The kernel is reset with argument 0 before release; resetPboc uses 0x01 for its
            // reset instead.
            kernelCmdInf.resetKernel((byte) 0);
            kernelCmdInf.release();
            kernelCmdInf = null;
        }
        // The load-request handle is only obtained inside kernel event callbacks, so it may be
        // null here even when the kernel handle is not.
        if (loadRequestCmdInf != null) {
            loadRequestCmdInf.release();
            loadRequestCmdInf = null;
        }

        return null;
    }

    /**
     * Holds EMV tag identifiers as 4-byte arrays and builds the concatenated tag lists passed to
     * the kernel's process and read calls.
     */
    private static class EMVTAG {
        /**
         * Each constant goes through combine, so 0x5A becomes {0x5A, 0, 0, 0} and two-byte tags
         * come out with their bytes swapped.
         */
        public static final byte[] EMVTAG_APP_PAN = combine(0x5A);
        public static final byte[] EMVTAG_APP_PAN_SN = combine(0x5F, 0x34);
        public static final byte[] EMVTAG_TRACK2 = combine(0x57);
        public static final byte[] EMVTAG_AC = combine(0x9F, 0x26);

        public static final byte[] EMVTAG_CID = combine(0x9F, 0x27);
        public static final byte[] EMVTAG_IAD = combine(0x9F, 0x10);
        public static final byte[] EMVTAG_RND_NUM = combine(0x9F, 0x37);
        public static final byte[] EMVTAG_ATC = combine(0x9F, 0x36);
        public static final byte[] EMVTAG_TVR = combine(0x95);
        public static final byte[] EMVTAG_TXN_DATE = combine(0x9A);
        public static final byte[] EMVTAG_TXN_TYPE = combine(0x9C);
        public static final byte[] EMVTAG_AMOUNT = combine(0x9F, 0x02);
        public static final byte[] EMVTAG_CURRENCY = combine(0x5F, 0x2A);
        public static final byte[] EMVTAG_AIP = combine(0x82);
        public static final byte[] EMVTAG_COUNTRY_CODE = combine(0x9F, 0x1A);
        public static final byte[] EMVTAG_OTHER_AMOUNT = combine(0x9F, 0x03);
        public static final byte[] EMVTAG_TERM_CAP = combine(0x9F, 0x33);
        public static final byte[] EMVTAG_CVM = combine(0x9F, 0x34);
        public static final byte[] EMVTAG_TERM_TYPE = combine(0x9F, 0x35);
        public static final byte[] EMVTAG_IFD = combine(0x9F, 0x1E);
        public static final byte[] EMVTAG_DF = combine(0x84);
        public static final byte[] EMVTAG_APP_VER = combine(0x9F, 0x09);
        public static final byte[] EMVTAG_TXN_SN = combine(0x9F, 0x41);
        public static final byte[] EMVTAG_CARD_ID = combine(0x9F, 0x63);
        public static final byte[] EMVTAG_AID = combine(0x4F);
        // Script Result
        public static final byte[] EMVTAG_SCRIPT_RESULT = combine(0xDF, 0x31);
        // others
        public static final byte[] EMVTAG_ARC = combine(0x8A);
        public static final byte[] EMVTAG_ISS_COUNTRY_CODE = combine(0x5F, 0x28);

        // EC
        public static final byte[] EMVTAG_EC_AUTH_CODE = combine(0x9F, 0x74);
        public static final byte[] EMVTAG_EC_BALANCE = combine(0x9F, 0x79);
        public static final byte[] EMVTAG_TSI = combine(0x9B);

        public static final byte[] EMVTAG_APP_LABEL = combine(0x50);
        public static final byte[] EMVTAG_APP_NAME = combine(0x9F, 0x12);

        // 标签字节倒序写入，并补0至4字节
        private static byte[] combine(int... tagId) {
            // Worked example: combine(0x9F, 0x26) writes 0x26, then 0x9F, then two zero bytes,
            // giving {0x26, 0x9F, 0x00, 0x00}. A one-byte tag such as 0x95 gives {0x95, 0x00,
            // 0x00, 0x00}.
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream(4);
            for (int i = 0, len = tagId.length; i < len; i++) {
                // Reads the arguments from last to first. ByteArrayOutputStream.write(int) keeps
                // only the low 8 bits, so each argument must fit in 0x00 to 0xFF to come out
                // unchanged.
                outputStream.write(tagId[len - i - 1]);
            }
            // Pads to 4 bytes. With more than four arguments the count is negative, nothing is
            // padded, and the result is longer than 4 bytes, which would misalign any list built
            // from it.
            for (int i = 0, len = 4 - tagId.length; i < len; i++) {
                outputStream.write(0x00);
            }
            return outputStream.toByteArray();
        }

        /**
         * 获取脚本返回结果数据标签
         */
        public static byte[] getLakalaScriptResultTag() throws Exception {
            // Builds 11 tags of 4 bytes each, 44 bytes in all. endPboc passes this list to
            // readKernelData after completion and reports what comes back as scriptExeResponse.
            // The kernel receives the tags in the order written here.
            ByteArrayOutputStream tagStream = new ByteArrayOutputStream();
            tagStream.write(combine(0x9F, 0x33));
            tagStream.write(combine(0x95));
            tagStream.write(combine(0x9F, 0x37));
            tagStream.write(combine(0x9F, 0x1E));
            tagStream.write(combine(0x9F, 0x10));
            tagStream.write(combine(0x9F, 0x26));
            tagStream.write(combine(0x9F, 0x36));
            tagStream.write(combine(0x82));
            tagStream.write(combine(0xDF, 0x31));
            tagStream.write(combine(0x9F, 0x1A));
            tagStream.write(combine(0x9A));
            return tagStream.toByteArray();
        }

        /**
         * Builds three tags (0x5A, 0x57, 0x5F34), 12 bytes in all. readCardInfo passes this list
         * to the kernel process call it makes on event 0x80.
         */
        public static byte[] getReadCardInfoTag() throws Exception {
            ByteArrayOutputStream tagStream = new ByteArrayOutputStream();
            tagStream.write(combine(0x5A));
            tagStream.write(combine(0x57));
            tagStream.write(combine(0x5F, 0x34));
            return tagStream.toByteArray();
        }

        /**
         * Builds 21 tags, 84 bytes in all. startPboc hands it to the kernel process call, and
         * endPboc hands it to the completion call. Changing the order or count changes what the
         * kernel is asked for in both places.
         */
        public static byte[] getLakalaQueryBalanceTag() throws Exception {
            ByteArrayOutputStream tagStream = new ByteArrayOutputStream();
            tagStream.write(combine(0x9F, 0x26));
            tagStream.write(combine(0x9F, 0x27));
            tagStream.write(combine(0x9F, 0x10));
            tagStream.write(combine(0x9F, 0x37));
            tagStream.write(combine(0x9F, 0x36));
            tagStream.write(combine(0x95));
            tagStream.write(combine(0x9A));
            tagStream.write(combine(0x9C));
            tagStream.write(combine(0x9F, 0x02));
            tagStream.write(combine(0x5F, 0x2A));
            tagStream.write(combine(0x82));
            tagStream.write(combine(0x9F, 0x1A));
            tagStream.write(combine(0x9F, 0x03));
            tagStream.write(combine(0x9F, 0x33));
            tagStream.write(combine(0x9F, 0x34));
            tagStream.write(combine(0x9F, 0x35));
            tagStream.write(combine(0x9F, 0x1E));
            tagStream.write(combine(0x84));
            tagStream.write(combine(0x9F, 0x09));
            tagStream.write(combine(0x9F, 0x41));
            tagStream.write(combine(0x9F, 0x63));
            return tagStream.toByteArray();
        }
    }

    /**
     * 搜卡
     *
     * @param type
     *            卡片类型
     * @param timeOut
     *            超时时间
     * @param callback
     *            js回调函数名
     */
    @JavascriptInterface
    public void searchCard(final int type, final int timeOut,
            final String callback) {
        // A new response object is made for each call and shared by every event of that call, so
        // each message reflects the latest setSuc and addData on the same object.
        final JsResponse response = new JsResponse();
        // Runs on its own thread so the bridge call returns at once; the outcome is reported only
        // through the callback.
        new Thread() {
            @Override
            public void run() {
                try {
                    // While an earlier search is active, this call ends without starting a second
                    // search and without calling back to the page.
                    if (isSearchCard) {
                        return;
                    }

                    isSearchCard = true;

                    // The app handle is created here on first use and reused by later searches,
                    // updateAid, updatePk and stopSearchCard.
                    if (icappCmdInf == null) {
                        icappCmdInf = DeviceFactory.getICCardFinancialAppDev();
                    }

                    // Both ints are cast to byte, so only their low 8 bits reach the device; for
                    // example a timeOut of 300 arrives as 44. Every event from the reader goes to
                    // the handleMessage below.
                    icappCmdInf.checkCard((byte) type, (byte) timeOut,
                            new ICCardFinancialAppCmdInf.ICCardAppMsgReport() {
                                @Override
                                public void handleMessage(int id, byte[] buff) {
                                    // Each event is reported as a success carrying its event id.
                                    // Only id 0 adds card fields.
                                    response.setSuc(true, "检卡命令执行成功.");
                                    response.addData("eventid", id);
                                    // For event 0 the buffer is taken as second-track data.
                                    // TrackData extracts the card number, and the track bytes are
                                    // sent back as a string produced by HexUtil.bcd2str.
                                    if (id == 0) {
                                        TrackData trackData = new TrackData();
                                        trackData.setSecondTrackData(buff);
                                        response.addData("cardno",
                                                trackData.getCardNo());
                                        response.addData("trackData",
                                                HexUtil.bcd2str(trackData
                                                        .getSecondTrackData()));
                                    }

                                    // Results are forwarded only while the flag is still set. An
                                    // event that arrives after stopSearchCard, closeDev or the
                                    // finally block below has cleared it is dropped.
                                    if (isSearchCard) {
                                        commonHd
                                                .sendMessage(commonHd
                                                        .obtainMessage(
                                                                MESSAGE_PBOC,
                                                                new StringBuilder(
                                                                        "javascript:")
                                                                        .append(callback)
                                                                        .append("('")
                                                                        .append(response
                                                                                .toJson())
                                                                        .append("')")
                                                                        .toString()));
                                    }

                                }
                            });
                } catch (Exception e) {
                    // Failures from obtaining the device or from checkCard are reported to the
                    // page with a "type" field that separates a socket read timeout from any other
                    // error.
                    e.printStackTrace();

                    if (e instanceof DraleroApiException.SocketReadTimeoutException) {
                        response.setSuc(false, new StringBuilder("检卡超时[")
                                .append(e.getMessage()).append("]").toString());
                        response.addData("type", "timeout");
                    } else {
                        response.setSuc(false, new StringBuilder("检卡出错[")
                                .append(e.getMessage()).append("]").toString());
                        response.addData("type", "exception");
                    }

                    // As with events, an error is reported only if the search was not cancelled in
                    // the meantime.
                    if (isSearchCard) {
                        commonHd.sendMessage(commonHd.obtainMessage(
                                MESSAGE_PBOC,
                                new StringBuilder("javascript:").append(callback)
                                        .append("('").append(response.toJson())
                                        .append("')").toString()));
                    }
                } finally {
                    // Runs on every exit, including the early return for a search already in
                    // progress, so the flag is cleared once this thread leaves run().
                    isSearchCard = false;
                }
            }
        }.start();
    }

    /**
     * 取消同步检卡
     */
    @JavascriptInterface
    public int stopSearchCard() {
        // Returns 1 both when no search is active and after a successful cancel. It returns 0 only
        // when obtaining the handle or cancelling throws, and in that case the flag stays set
        // until the search thread clears it.
        try {
            if (!isSearchCard) {
                return 1;
            }
            // Normally already set by searchCard; the factory is asked only if it is still null.
            if (icappCmdInf == null) {
                icappCmdInf = DeviceFactory.getICCardFinancialAppDev();
            }
            icappCmdInf.cancelCheckCard();
            // Clearing the flag here also stops any later event from the cancelled search from
            // reaching the page.
            isSearchCard = false;
            return 1;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 读卡信息
     *
     * @param pinblock
     *            密码信息
     * @param callback
     *            js回调函数名
     */
    @JavascriptInterface
    public void readCardInfo(final String pinblock, final String callback) {
        // Runs a kernel process to read card data with a fixed start buffer. Events it can answer
        // itself go straight back to the kernel; every other event, and any failure, becomes a
        // callback to the page.
        final JsResponse response = new JsResponse();
        new Thread() {
            @Override
            public void run() {
                try {

                    // Shared kernel handle, obtained once and reused by the other kernel methods.
                    if (kernelCmdInf == null) {
                        kernelCmdInf = DeviceFactory
                                .getICCardFinancialKernelDev();
                    }

                    ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
                    // Start buffer is the two bytes {0x05, 0x00}. startPboc sends the caller's
                    // transType as the first byte instead of 0x05.
                    dataStream.write(0x05);
                    dataStream.write(0x00);
                    kernelCmdInf.standardDebitAndCreditStartProcInf(
                            dataStream.toByteArray(),
                            new ICCardFinancialKernelCmdInf.ICCardKernelMsgReport() {
                                @Override
                                public void handleMessage(int id, byte[] buff) {
                                    // Every event first marks the response successful; the
                                    // branches below may overwrite that on error.
                                    response.setSuc(true, "接收事件成功...");
                                    // Event 5 is answered with resultOfMessageExcute(0x01) and
                                    // nothing is sent to the page on success. The same answer is
                                    // given for event 5 in the nested callback and in startPboc.
                                    if (id == 5) {
                                        try {
                                            if (loadRequestCmdInf == null) {
                                                loadRequestCmdInf = DeviceFactory
                                                        .getICCardLoadToKernelRequstCmdInf();
                                            }
                                            // Only the selection byte 0x01 is ever sent for this
                                            // event.
                                            byte bSel = 0x01;
                                            loadRequestCmdInf
                                                    .resultOfMessageExcute(bSel);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            response.setSuc(false, "发生错误........");
                                            commonHd.sendMessage(commonHd
                                                    .obtainMessage(
                                                            MESSAGE_PBOC,
                                                            new StringBuilder(
                                                                    "javascript:")
                                                                    .append(callback)
                                                                    .append("('")
                                                                    .append(response
                                                                            .toJson())
                                                                    .append("')")
                                                                    .toString()));
                                            // Leaves this event handler only; the kernel process
                                            // itself is not stopped by this return.
                                            return;
                                        }
                                    } else if (id == 9) {
                                        // Event 9 is answered with appConfigData carrying the
                                        // single byte 0x00, and on success the page is not told.
                                        try {
                                            if (loadRequestCmdInf == null) {
                                                loadRequestCmdInf = DeviceFactory
                                                        .getICCardLoadToKernelRequstCmdInf();
                                            }
                                            // One-byte buffer holding 0x00.
                                            byte[] transTypeBuff = new byte[1];
                                            transTypeBuff[0] = (byte) 0x00;
                                            loadRequestCmdInf
                                                    .appConfigData(transTypeBuff);
                                        } catch (Exception e) {

                                            e.printStackTrace();
                                            response.setSuc(false, "发生错误........");
                                            commonHd.sendMessage(commonHd
                                                    .obtainMessage(
                                                            MESSAGE_PBOC,
                                                            new StringBuilder(
                                                                    "javascript:")
                                                                    .append(callback)
                                                                    .append("('")
                                                                    .append(response
                                                                            .toJson())
                                                                    .append("')")
                                                                    .toString()));
                                            return;
                                        }
                                    } else if (id == 0x80) {
                                        // Event 0x80 starts the second kernel stage, asking for
                                        // the three read-card tags. All further events of this
                                        // stage go to the nested handler below.
                                        try {
                                            kernelCmdInf
                                                    .standardDebitAndCreditKernelProcInf(
                                                            EMVTAG.getReadCardInfoTag(),
                                                            new ICCardFinancialKernelCmdInf.ICCardKernelMsgReport() {

                                                                @Override
                                                                public void handleMessage(
                                                                        int id,
                                                                        byte[] buff) {
                                                                    response.setSuc(
                                                                            true,
                                                                            "接收事件成功...");
                                                                    // Event 1 is answered with the PIN: a 0x01 prefix
                                                                    // byte followed by the caller's pinblock decoded
                                                                    // from hex.
                                                                    if (id == 1) {
                                                                        try {
                                                                            if (loadRequestCmdInf == null) {
                                                                                loadRequestCmdInf = DeviceFactory
                                                                                        .getICCardLoadToKernelRequstCmdInf();
                                                                            }
                                                                            // For example a pinblock string of 16 hex characters
                                                                            // produces a buffer of one prefix byte followed by
                                                                            // its decoded bytes.
                                                                            ByteArrayOutputStream pinSteam = new ByteArrayOutputStream();
                                                                            pinSteam.write(0x01);
                                                                            pinSteam.write(HexUtil
                                                                                    .hexStringToByte(pinblock));

                                                                            loadRequestCmdInf
                                                                                    .pinByUser(pinSteam
                                                                                            .toByteArray());
                                                                        } catch (Exception e) {
                                                                            // Errors while decoding or sending the PIN are
                                                                            // reported to the page, and the kernel is left
                                                                            // without a PIN answer.
                                                                            e.printStackTrace();
                                                                            response.setSuc(
                                                                                    false,
                                                                                    "导入PIN发生错误........");
                                                                            commonHd.sendMessage(commonHd
                                                                                    .obtainMessage(
                                                                                            MESSAGE_PBOC,
                                                                                            new StringBuilder(
                                                                                                    "javascript:")
                                                                                                    .append(callback)
                                                                                                    .append("('")
                                                                                                    .append(response
                                                                                                            .toJson())
                                                                                                    .append("')")
                                                                                                    .toString()));
                                                                            return;
                                                                        }

                                                                    } else if (id == 5) {
                                                                        // Same answer for event 5 as in the first stage:
                                                                        // resultOfMessageExcute(0x01), silent on success.
                                                                        try {
                                                                            if (loadRequestCmdInf == null) {
                                                                                loadRequestCmdInf = DeviceFactory
                                                                                        .getICCardLoadToKernelRequstCmdInf();
                                                                            }
                                                                            byte bSel = 0x01;
                                                                            loadRequestCmdInf
                                                                                    .resultOfMessageExcute(bSel);
                                                                        } catch (Exception e) {
                                                                            e.printStackTrace();
                                                                            response.setSuc(
                                                                                    false,
                                                                                    "发生错误........");
                                                                            commonHd.sendMessage(commonHd
                                                                                    .obtainMessage(
                                                                                            MESSAGE_PBOC,
                                                                                            new StringBuilder(
                                                                                                    "javascript:")
                                                                                                    .append(callback)
                                                                                                    .append("('")
                                                                                                    .append(response
                                                                                                            .toJson())
                                                                                                    .append("')")
                                                                                                    .toString()));
                                                                            return;
                                                                        }

                                                                    } else if (id == 3) {
                                                                        // Event 3 is answered with
                                                                        // resultOfUserAuthentication using the fixed two
                                                                        // bytes {0x01, 0x00}, silent on success.
                                                                        try {
                                                                            if (loadRequestCmdInf == null) {
                                                                                loadRequestCmdInf = DeviceFactory
                                                                                        .getICCardLoadToKernelRequstCmdInf();
                                                                            }
                                                                            // The content is fixed and does not depend on any
                                                                            // input from the page.
                                                                            ByteArrayOutputStream identBuf = new ByteArrayOutputStream();
                                                                            identBuf.write(0x01);
                                                                            identBuf.write(0x00);
                                                                            loadRequestCmdInf
                                                                                    .resultOfUserAuthentication(identBuf
                                                                                            .toByteArray());
                                                                        } catch (Exception e) {
                                                                            e.printStackTrace();
                                                                            response.setSuc(
                                                                                    false,
                                                                                    "身份认证导入错误.......");
                                                                            commonHd.sendMessage(commonHd
                                                                                    .obtainMessage(
                                                                                            MESSAGE_PBOC,
                                                                                            new StringBuilder(
                                                                                                    "javascript:")
                                                                                                    .append(callback)
                                                                                                    .append("('")
                                                                                                    .append(response
                                                                                                            .toJson())
                                                                                                    .append("')")
                                                                                                    .toString()));
                                                                            return;
                                                                        }
                                                                    } else {
                                                                        // Any other event id of this stage goes to the page
                                                                        // with its id and buff converted by HexUtil.bcd2str.
                                                                        // This is where the requested tag data reaches the
                                                                        // page.
                                                                        response.addData(
                                                                                "eventid",
                                                                                id);
                                                                        response.addData(
                                                                                "data",
                                                                                HexUtil.bcd2str(buff));
                                                                        commonHd.sendMessage(commonHd
                                                                                .obtainMessage(
                                                                                        MESSAGE_PBOC,
                                                                                        new StringBuilder(
                                                                                                "javascript:")
                                                                                                .append(callback)
                                                                                                .append("('")
                                                                                                .append(response
                                                                                                        .toJson())
                                                                                                .append("')")
                                                                                                .toString()));
                                                                    }
                                                                }
                                                            });
                                        } catch (Exception e) {
                                            // Reached if building the tag list or starting the
                                            // second stage throws. Unlike the other catches, no
                                            // stack trace is printed.
                                            response.setSuc(false,
                                                    "kernel pboc 发生错误................");
                                            commonHd.sendMessage(commonHd
                                                    .obtainMessage(
                                                            MESSAGE_PBOC,
                                                            new StringBuilder(
                                                                    "javascript:")
                                                                    .append(callback)
                                                                    .append("('")
                                                                    .append(response
                                                                            .toJson())
                                                                    .append("')")
                                                                    .toString()));
                                            return;
                                        }
                                    } else {
                                        // Events of the first stage that have no branch, including
                                        // id 0, are forwarded to the page with their id and
                                        // converted data.
                                        response.addData("eventid", id);
                                        response.addData("data",
                                                HexUtil.bcd2str(buff));

                                        commonHd.sendMessage(commonHd
                                                .obtainMessage(
                                                        MESSAGE_PBOC,
                                                        new StringBuilder(
                                                                "javascript:")
                                                                .append(callback)
                                                                .append("('")
                                                                .append(response
                                                                        .toJson())
                                                                .append("')")
                                                                .toString()));
                                    }
                                }
                            });
                } catch (Exception e) {
                    // Covers failures in obtaining the kernel, building the start buffer or
                    // starting the process. The trailing return has no effect, since it is the
                    // last step of run().
                    e.printStackTrace();
                    response.setSuc(false, "startpboc 发生错误................");
                    commonHd.sendMessage(commonHd.obtainMessage(
                            MESSAGE_PBOC,
                            new StringBuilder("javascript:").append(callback)
                                    .append("('").append(response.toJson())
                                    .append("')").toString()));
                    return;
                }

            }
        }.start();
    }

    /**
     * 开始PBOC
     */
    @JavascriptInterface
    public void startPboc(final int transType, final String money,
            final String pinblock, final String callback) {
        // Same two-stage flow as readCardInfo, but it starts with the caller's transaction type,
        // answers event 0 with the amount, and asks the second stage for the 21-tag list from
        // getLakalaQueryBalanceTag.
        final JsResponse response = new JsResponse();
        new Thread() {
            @Override
            public void run() {
                try {

                    if (kernelCmdInf == null) {
                        kernelCmdInf = DeviceFactory
                                .getICCardFinancialKernelDev();
                    }

                    // The start buffer is {transType, 0x00}. write(int) keeps only the low 8 bits,
                    // so a transType of 256 would be sent as 0.
                    ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
                    dataStream.write(transType);
                    dataStream.write(0x00);
                    kernelCmdInf.standardDebitAndCreditStartProcInf(
                            dataStream.toByteArray(),
                            new ICCardFinancialKernelCmdInf.ICCardKernelMsgReport() {
                                @Override
                                public void handleMessage(int id, byte[] buff) {
                                    response.setSuc(true, "接收事件成功...");
                                    // Event 0 is answered with the amount, and the page is not
                                    // told on success. readCardInfo has no such branch and
                                    // forwards event 0 to the page instead.
                                    if (id == 0) {
                                        try {
                                            if (loadRequestCmdInf == null) {
                                                loadRequestCmdInf = DeviceFactory
                                                        .getICCardLoadToKernelRequstCmdInf();
                                            }
                                            // The buffer is 0x01 followed by formartAmount(money).
                                            // For an empty money string that method returns null,
                                            // write(null) throws NullPointerException, and the
                                            // page receives the amount error below.
                                            ByteArrayOutputStream amountStream = new ByteArrayOutputStream();
                                            amountStream.write(0x01);
                                            amountStream
                                                    .write(formartAmount(money));
                                            loadRequestCmdInf
                                                    .amountByUser(amountStream
                                                            .toByteArray());
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            response.setSuc(false, "导入金额发生错误........");
                                            commonHd.sendMessage(commonHd
                                                    .obtainMessage(
                                                            MESSAGE_PBOC,
                                                            new StringBuilder(
                                                                    "javascript:")
                                                                    .append(callback)
                                                                    .append("('")
                                                                    .append(response
                                                                            .toJson())
                                                                    .append("')")
                                                                    .toString()));
                                            return;
                                        }
                                    } else if (id == 9) {
                                        // Event 9 gets the same fixed appConfigData({0x00}) answer
                                        // as in readCardInfo.
                                        try {
                                            if (loadRequestCmdInf == null) {
                                                loadRequestCmdInf = DeviceFactory
                                                        .getICCardLoadToKernelRequstCmdInf();
                                            }
                                            byte[] transTypeBuff = new byte[1];
                                            transTypeBuff[0] = (byte) 0x00;
                                            loadRequestCmdInf
                                                    .appConfigData(transTypeBuff);
                                        } catch (Exception e) {

                                            e.printStackTrace();
                                            response.setSuc(false, "发生错误........");
                                            commonHd.sendMessage(commonHd
                                                    .obtainMessage(
                                                            MESSAGE_PBOC,
                                                            new StringBuilder(
                                                                    "javascript:")
                                                                    .append(callback)
                                                                    .append("('")
                                                                    .append(response
                                                                            .toJson())
                                                                    .append("')")
                                                                    .toString()));
                                            return;
                                        }
                                    } else if (id == 5) {
                                        // Event 5 in the first stage is answered with
                                        // resultOfMessageExcute(0x01).
                                        try {
                                            if (loadRequestCmdInf == null) {
                                                loadRequestCmdInf = DeviceFactory
                                                        .getICCardLoadToKernelRequstCmdInf();
                                            }
                                            byte bSel = 0x01;
                                            loadRequestCmdInf
                                                    .resultOfMessageExcute(bSel);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            response.setSuc(false, "发生错误........");
                                            commonHd.sendMessage(commonHd
                                                    .obtainMessage(
                                                            MESSAGE_PBOC,
                                                            new StringBuilder(
                                                                    "javascript:")
                                                                    .append(callback)
                                                                    .append("('")
                                                                    .append(response
                                                                            .toJson())
                                                                    .append("')")
                                                                    .toString()));
                                            return;
                                        }

                                    } else if (id == 0x80) {
                                        // On event 0x80 the second stage asks for the 21 tags
                                        // listed by getLakalaQueryBalanceTag. endPboc later passes
                                        // the same list to the completion step.
                                        try {
                                            kernelCmdInf
                                                    .standardDebitAndCreditKernelProcInf(
                                                            EMVTAG.getLakalaQueryBalanceTag(),
                                                            new ICCardFinancialKernelCmdInf.ICCardKernelMsgReport() {

                                                                @Override
                                                                public void handleMessage(
                                                                        int id,
                                                                        byte[] buff) {
                                                                    response.setSuc(
                                                                            true,
                                                                            "接收事件成功...");
                                                                    // Event 1 is answered with 0x01 followed by the
                                                                    // hex-decoded pinblock, as in readCardInfo.
                                                                    if (id == 1) {
                                                                        try {
                                                                            if (loadRequestCmdInf == null) {
                                                                                loadRequestCmdInf = DeviceFactory
                                                                                        .getICCardLoadToKernelRequstCmdInf();
                                                                            }
                                                                            ByteArrayOutputStream pinSteam = new ByteArrayOutputStream();
                                                                            pinSteam.write(0x01);
                                                                            pinSteam.write(HexUtil
                                                                                    .hexStringToByte(pinblock));

                                                                            loadRequestCmdInf
                                                                                    .pinByUser(pinSteam
                                                                                            .toByteArray());
                                                                        } catch (Exception e) {
                                                                            e.printStackTrace();
                                                                            response.setSuc(
                                                                                    false,
                                                                                    "导入PIN发生错误........");
                                                                            commonHd.sendMessage(commonHd
                                                                                    .obtainMessage(
                                                                                            MESSAGE_PBOC,
                                                                                            new StringBuilder(
                                                                                                    "javascript:")
                                                                                                    .append(callback)
                                                                                                    .append("('")
                                                                                                    .append(response
                                                                                                            .toJson())
                                                                                                    .append("')")
                                                                                                    .toString()));
                                                                            return;
                                                                        }

                                                                    } else if (id == 5) {
                                                                        // Event 5 of the second stage also gets
                                                                        // resultOfMessageExcute(0x01).
                                                                        try {
                                                                            if (loadRequestCmdInf == null) {
                                                                                loadRequestCmdInf = DeviceFactory
                                                                                        .getICCardLoadToKernelRequstCmdInf();
                                                                            }
                                                                            byte bSel = 0x01;
                                                                            loadRequestCmdInf
                                                                                    .resultOfMessageExcute(bSel);
                                                                        } catch (Exception e) {
                                                                            e.printStackTrace();
                                                                            response.setSuc(
                                                                                    false,
                                                                                    "发生错误........");
                                                                            commonHd.sendMessage(commonHd
                                                                                    .obtainMessage(
                                                                                            MESSAGE_PBOC,
                                                                                            new StringBuilder(
                                                                                                    "javascript:")
                                                                                                    .append(callback)
                                                                                                    .append("('")
                                                                                                    .append(response
                                                                                                            .toJson())
                                                                                                    .append("')")
                                                                                                    .toString()));
                                                                            return;
                                                                        }

                                                                    } else if (id == 3) {
                                                                        // Event 3 gets the fixed authentication result
                                                                        // {0x01, 0x00}.
                                                                        try {
                                                                            if (loadRequestCmdInf == null) {
                                                                                loadRequestCmdInf = DeviceFactory
                                                                                        .getICCardLoadToKernelRequstCmdInf();
                                                                            }
                                                                            ByteArrayOutputStream identBuf = new ByteArrayOutputStream();
                                                                            identBuf.write(0x01);
                                                                            identBuf.write(0x00);
                                                                            loadRequestCmdInf
                                                                                    .resultOfUserAuthentication(identBuf
                                                                                            .toByteArray());
                                                                        } catch (Exception e) {
                                                                            e.printStackTrace();
                                                                            response.setSuc(
                                                                                    false,
                                                                                    "身份认证导入错误.......");
                                                                            commonHd.sendMessage(commonHd
                                                                                    .obtainMessage(
                                                                                            MESSAGE_PBOC,
                                                                                            new StringBuilder(
                                                                                                    "javascript:")
                                                                                                    .append(callback)
                                                                                                    .append("('")
                                                                                                    .append(response
                                                                                                            .toJson())
                                                                                                    .append("')")
                                                                                                    .toString()));
                                                                            return;
                                                                        }
                                                                    } else {
                                                                        // Remaining second-stage events, including the one
                                                                        // carrying the requested tag data, go to the page
                                                                        // under "eventid" and "data".
                                                                        response.addData(
                                                                                "eventid",
                                                                                id);
                                                                        response.addData(
                                                                                "data",
                                                                                HexUtil.bcd2str(buff));
                                                                        commonHd.sendMessage(commonHd
                                                                                .obtainMessage(
                                                                                        MESSAGE_PBOC,
                                                                                        new StringBuilder(
                                                                                                "javascript:")
                                                                                                .append(callback)
                                                                                                .append("('")
                                                                                                .append(response
                                                                                                        .toJson())
                                                                                                .append("')")
                                                                                                .toString()));
                                                                    }
                                                                }
                                                            });
                                        } catch (Exception e) {
                                            // Failure to build the tag list or to start the second
                                            // stage is reported with the same text readCardInfo
                                            // uses.
                                            response.setSuc(false,
                                                    "kernel pboc 发生错误................");
                                            commonHd.sendMessage(commonHd
                                                    .obtainMessage(
                                                            MESSAGE_PBOC,
                                                            new StringBuilder(
                                                                    "javascript:")
                                                                    .append(callback)
                                                                    .append("('")
                                                                    .append(response
                                                                            .toJson())
                                                                    .append("')")
                                                                    .toString()));
                                            return;
                                        }
                                    } else {
                                        // First-stage events with no branch are forwarded
                                        // unchanged to the page.
                                        response.addData("eventid", id);
                                        response.addData("data", HexUtil.bcd2str(buff));

                                        commonHd.sendMessage(commonHd
                                                .obtainMessage(
                                                        MESSAGE_PBOC,
                                                        new StringBuilder(
                                                                "javascript:")
                                                                .append(callback)
                                                                .append("('")
                                                                .append(response
                                                                        .toJson())
                                                                .append("')")
                                                                .toString()));
                                    }
                                }
                            });
                } catch (Exception e) {
                    // Failures before any event arrives, such as the kernel handle not being
                    // available, end here and produce a single error callback.
                    e.printStackTrace();
                    response.setSuc(false, "startpboc 发生错误................");
                    commonHd.sendMessage(commonHd.obtainMessage(
                            MESSAGE_PBOC,
                            new StringBuilder("javascript:").append(callback)
                                    .append("('").append(response.toJson())
                                    .append("')").toString()));
                }
            }
        }.start();
    }

    /**
     * Converts a decimal amount string to 12 digits in minor units. For "12.34": 12.34 × 100 =
     * 1234, which becomes "000000000000" + "1234", and the last 12 characters "000000001234" go to
     * HexUtil.hexStringToByte.
     */
    private static byte[] formartAmount(String money) {
        // An empty string gives null instead of a zero amount; a null string throws
        // NullPointerException, and non-numeric text makes the BigDecimal constructor throw
        // NumberFormatException.
        if (money.equals("")) {
            return null;
        }
        // BigDecimal keeps the multiplication exact, for example "0.1" becomes exactly 10.0,
        // before the value is turned into a double for formatting.
        BigDecimal temp = new BigDecimal(money).multiply(new BigDecimal("100"));
        // "##0" prints no fraction digits and rounds with DecimalFormat's default half-even mode,
        // so 1234.5 becomes "1234" and 1235.5 becomes "1236".
        DecimalFormat formatter = new DecimalFormat("##0");
        String fen = formatter.format(temp.doubleValue());
        // Left-pads with twelve zeros so the next substring always has at least 12 characters to
        // take.
        String fullFen = new StringBuilder("000000000000").append(fen)
                .toString();
        // Keeps only the rightmost 12 characters, so an amount of 13 or more digits loses its
        // leading digits; for example "1234567890123" becomes "234567890123".
        String amount = fullFen.substring(fullFen.length() - 12,
                fullFen.length());
        return HexUtil.hexStringToByte(amount);
    }

    /**
     * 结束PBOC
     */
    @JavascriptInterface
    public void endPboc(final int type, final String scriptExcuteResponse,
            final String callback) {
        // Passes the online result to the kernel. On event 0x80 it runs the completion step, reads
        // the script-result tags, resets the kernel and reports everything in one callback; any
        // other event is reported directly.
        final JsResponse response = new JsResponse();
        new Thread() {
            @Override
            public void run() {
                try {

                    if (kernelCmdInf == null) {
                        kernelCmdInf = DeviceFactory
                                .getICCardFinancialKernelDev();
                    }

                    // Buffer is the low byte of type followed by scriptExcuteResponse decoded from
                    // hex.
                    ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
                    dataStream.write(type);
                    dataStream
                            .write(HexUtil.hexStringToByte(scriptExcuteResponse));
                    // All events from this step go to the handler below; there are no silent
                    // answers here as there are in startPboc.
                    kernelCmdInf.inputOnlineRespDataInf(dataStream.toByteArray(),
                            new ICCardFinancialKernelCmdInf.ICCardKernelMsgReport() {
                                @Override
                                public void handleMessage(int id, byte[] buff) {
                                    // Only 0x80 leads to completion. Any other id ends this
                                    // method's work with one callback to the page.
                                    if (id == 0x80) {
                                        ByteArrayOutputStream output = new ByteArrayOutputStream();
                                        try {
                                            // Copies the 84-byte list from
                                            // getLakalaQueryBalanceTag; the completion step asks
                                            // for the same tags as startPboc's second stage.
                                            output.write(EMVTAG
                                                    .getLakalaQueryBalanceTag());

                                            // Each completion event produces one callback. Each
                                            // such event also reads the kernel data and resets the
                                            // kernel before that callback is sent.
                                            kernelCmdInf
                                                    .standardDebitAndCreditCompleteProcInf(
                                                            output.toByteArray(),
                                                            new ICCardFinancialKernelCmdInf.ICCardKernelMsgReport() {

                                                                @Override
                                                                public void handleMessage(
                                                                        int id,
                                                                        byte[] buff) {
                                                                    // The result is reported under "type" and "data",
                                                                    // not under the "eventid" key used by startPboc and
                                                                    // readCardInfo.
                                                                    response.setSuc(
                                                                            true,
                                                                            "执行 complete pboc 成功.....");
                                                                    response.addData(
                                                                            "type",
                                                                            id);
                                                                    response.addData(
                                                                            "data",
                                                                            HexUtil.bcd2str(buff));
                                                                    // The 44-byte tag list from getLakalaScriptResultTag
                                                                    // is read back, converted with bcd2str, and added as
                                                                    // scriptExeResponse. If the read throws, success is
                                                                    // turned to false but the type and data already
                                                                    // added stay in the response.
                                                                    try {
                                                                        response.addData(
                                                                                "scriptExeResponse",
                                                                                HexUtil.bcd2str(kernelCmdInf
                                                                                        .readKernelData(EMVTAG
                                                                                                .getLakalaScriptResultTag())));
                                                                    } catch (Exception e) {
                                                                        e.printStackTrace();
                                                                        response.setSuc(
                                                                                false,
                                                                                "执行 complete pboc失败.....");
                                                                    }
                                                                    // The kernel is reset with 0x01 whether or not the
                                                                    // read succeeded. The 0 or 1 that resetPboc returns
                                                                    // is ignored, and the callback is sent either way.
                                                                    resetPboc();
                                                                    commonHd.sendMessage(commonHd
                                                                            .obtainMessage(
                                                                                    MESSAGE_PBOC,
                                                                                    new StringBuilder(
                                                                                            "javascript:")
                                                                                            .append(callback)
                                                                                            .append("('")
                                                                                            .append(response
                                                                                                    .toJson())
                                                                                            .append("')")
                                                                                            .toString()));
                                                                }
                                                            });
                                        } catch (Exception e) {
                                            // Reached when building the tag list or starting
                                            // completion throws. No reset is done on this path.
                                            e.printStackTrace();
                                            response.setSuc(false,
                                                    "complete pboc出错.....");
                                            commonHd.sendMessage(commonHd
                                                    .obtainMessage(
                                                            MESSAGE_PBOC,
                                                            new StringBuilder(
                                                                    "javascript:")
                                                                    .append(callback)
                                                                    .append("('")
                                                                    .append(response
                                                                            .toJson())
                                                                    .append("')")
                                                                    .toString()));
                                        }
                                    } else {
                                        // The result of importing the online data is forwarded as
                                        // a success with its id under "type".
                                        response.setSuc(true,
                                                "执行 导入联机命令成功.....");
                                        response.addData("type", id);
                                        response.addData("data", HexUtil.bcd2str(buff));

                                        commonHd.sendMessage(commonHd
                                                .obtainMessage(
                                                        MESSAGE_PBOC,
                                                        new StringBuilder(
                                                                "javascript:")
                                                                .append(callback)
                                                                .append("('")
                                                                .append(response
                                                                        .toJson())
                                                                .append("')")
                                                                .toString()));
                                    }
                                }
                            });
                } catch (Exception e) {
                    // Failures before the online data reaches the kernel, such as a bad hex string
                    // or no kernel handle, end here with one error callback.
                    e.printStackTrace();
                    e.printStackTrace();
                    response.setSuc(false, "导入联机结果出错.....");
                    commonHd.sendMessage(commonHd.obtainMessage(
                            MESSAGE_PBOC,
                            new StringBuilder("javascript:").append(callback)
                                    .append("('").append(response.toJson())
                                    .append("')").toString()));
                }
            }
        }.start();
    }

    /**
     * 更新aid参数
     */
    @JavascriptInterface
    public void updateAid(final String param, final int flag,
            final String callback) {
        // Obtains the app handle on the calling thread so that a failure can be reported before
        // any thread starts; the update itself then runs on a new thread.
        final JsResponse response = new JsResponse();

        // If obtaining the handle throws, the exception message goes to the page and the method
        // returns without starting the update thread.
        if (icappCmdInf == null) {
            try {
                icappCmdInf = DeviceFactory.getICCardFinancialAppDev();
            } catch (Exception e) {
                e.printStackTrace();

                response.setSuc(false, e.getMessage());
                commonHd.sendMessage(commonHd.obtainMessage(
                        MESSAGE_PBOC,
                        new StringBuilder("javascript:").append(callback)
                                .append("('").append(response.toJson())
                                .append("')").toString()));

                return;
            }
        }

        new Thread() {
            public void run() {
                try {
                    // flag is cast to byte, so only its low 8 bits are sent; param is decoded from
                    // hex before it reaches the device.
                    icappCmdInf.updateAIDParams((byte) flag,
                            HexUtil.hexStringToByte(param));

                    // Success is reported only after updateAIDParams returns without throwing; a
                    // thrown exception sends its message instead.
                    response.setSuc(true, "更新成功.");
                    commonHd.sendMessage(commonHd.obtainMessage(
                            MESSAGE_PBOC,
                            new StringBuilder("javascript:").append(callback)
                                    .append("('").append(response.toJson())
                                    .append("')").toString()));
                } catch (Exception e) {
                    e.printStackTrace();
                    response.setSuc(false, e.getMessage());
                    commonHd.sendMessage(commonHd.obtainMessage(
                            MESSAGE_PBOC,
                            new StringBuilder("javascript:").append(callback)
                                    .append("('").append(response.toJson())
                                    .append("')").toString()));
                }
            }
        }.start();
    }

    /**
     * 更新pk参数
     */
    @JavascriptInterface
    public void updatePk(final String param, final int flag,
            final String callback) {
        // Same pattern as updateAid: the handle is obtained on the calling thread with early error
        // reporting, then updateCAPKParams runs on a new thread.
        final JsResponse response = new JsResponse();

        // Failure to obtain the app handle is reported through the callback, and the update is
        // skipped.
        if (icappCmdInf == null) {
            try {
                icappCmdInf = DeviceFactory.getICCardFinancialAppDev();
            } catch (Exception e) {
                e.printStackTrace();

                response.setSuc(false, e.getMessage());
                commonHd.sendMessage(commonHd.obtainMessage(
                        MESSAGE_PBOC,
                        new StringBuilder("javascript:").append(callback)
                                .append("('").append(response.toJson())
                                .append("')").toString()));

                return;
            }
        }

        new Thread() {
            public void run() {
                try {
                    // As in updateAid, only the low 8 bits of flag are sent, and param is
                    // hex-decoded first.
                    icappCmdInf.updateCAPKParams((byte) flag,
                            HexUtil.hexStringToByte(param));

                    response.setSuc(true, "更新成功.");
                    commonHd.sendMessage(commonHd.obtainMessage(
                            MESSAGE_PBOC,
                            new StringBuilder("javascript:").append(callback)
                                    .append("('").append(response.toJson())
                                    .append("')").toString()));

                } catch (Exception e) {
                    e.printStackTrace();
                    response.setSuc(false, e.getMessage());
                    commonHd.sendMessage(commonHd.obtainMessage(
                            MESSAGE_PBOC,
                            new StringBuilder("javascript:").append(callback)
                                    .append("('").append(response.toJson())
                                    .append("')").toString()));
                }
            }
        }.start();
    }

    /**
     * 重置内核
     */
    @JavascriptInterface
    public int resetPboc() {
        // Called from the page and also at the end of endPboc's completion step. It returns 1
        // after a successful reset and 0 on any exception, including failure to obtain the kernel
        // handle.
        try {
            if (kernelCmdInf == null) {
                kernelCmdInf = DeviceFactory.getICCardFinancialKernelDev();
            }
            // Resets with argument 0x01. closeDev resets with 0 just before releasing the handle.
            kernelCmdInf.resetKernel((byte) 0x01);

            return 1;
        } catch (Exception e) {
            e.printStackTrace();

            // The exception is only printed; the caller sees 0, and the kernel handle, if already
            // set, is kept for later calls.
            return 0;
        }
    }

}
