/*
 * Drives the customer display for JavaScript callers and returns each result as JSON carrying a
 * C-prefixed code. The opened flag belongs to this instance. Display, clear and LED control check
 * the flag and call open() first when it is false, so callers may skip an explicit open. All
 * public methods are synchronized on the instance, so an automatic open and the command that
 * follows it cannot interleave with another call. Because the factory builds a new object on each
 * request, separate instances keep separate opened flags.
 */
package com.dralero.smartpos.dev.impl;

import android.webkit.JavascriptInterface;

import com.dralero.mid.imp.socketimp.DeviceFactory;
import com.dralero.mid.inf.VFDCustomDisplayDevInf;
import com.dralero.smartpos.bean.JsResponse;
import com.dralero.smartpos.bean.Loger;
import com.dralero.smartpos.dev.ICustomDisplayDev;
import com.dralero.smartpos.util.dataconverter.HexUtil;

/**
 * 客户显示设备接口实现
 */
class CustomDisplayDevImpl extends BaseDevImpl implements ICustomDisplayDev {

    private final static Loger log = Loger.getLogger(CustomDisplayDevImpl.class);

    private VFDCustomDisplayDevInf customDisplayDev = null;
    private boolean opened = false;

    /**
     * 打开客显设备
     */
    @JavascriptInterface
    @Override
    public synchronized String open() {
        JsResponse response = new JsResponse();

        try {
            // The device object is fetched from the factory on each open. opened becomes true only
            // after open(), a 30 ms pause and initial() have all completed. If any step throws,
            // opened stays false and the next display, clear or ledctrl call tries to open again.
            customDisplayDev = DeviceFactory.getCustomDisplayDev();
            if (customDisplayDev != null) {
                customDisplayDev.open();
                Thread.sleep(30);
                customDisplayDev.initial();
                opened = true;
            }
            log.debug("客户显示设备打开成功");
            response.setSuc(true, "客显设备打开成功", "C000");
        } catch (Exception e) {
            log.debug("客显设备打开失败" + e);
            e.printStackTrace();
            response.setSuc(false, "客显设备打开失败", "C001");
        }
        return response.toJson();
    }

    /**
     * 关闭客显设备
     */
    @JavascriptInterface
    @Override
    public synchronized String close() {
        JsResponse response = new JsResponse();

        try {
            // Calling close before any open finds no device object; the resulting exception is
            // caught and reported as C003. The device reference and the opened flag are cleared
            // only after close() succeeds, so on failure both keep their previous values.
            customDisplayDev.close();
            response.setSuc(true, "关闭客显设备成功", "C002");
            customDisplayDev = null;
            opened = false;

            log.debug("关闭客显设备成功");
        } catch (Exception e) {
            e.printStackTrace();
            response.setSuc(false, "关闭客显设备失败", "C003");
        }
        return response.toJson();
    }

    /**
     * 显示数据
     */
    @JavascriptInterface
    @Override
    public synchronized String display(String datastr) {
        // Null or empty text throws IllegalArgumentException to the caller instead of returning a
        // JSON failure. Other text is encoded as GBK bytes before it is sent, so characters
        // outside GBK become replacement bytes.
        if (datastr == null || datastr.equals(""))
            throw new IllegalArgumentException("客显设备diaplay接口参数不能为空或null");
        JsResponse response = new JsResponse();
        try {
            // The JSON returned by the automatic open() is discarded. If opening fails, the
            // outcome depends on the device call that follows, and any exception from it is
            // reported here as C005.
            if (!opened)
                open();
            if (datastr != null && !datastr.equals("")) {
                customDisplayDev.display(datastr.getBytes("GBK"));
                response.setSuc(true, "客显设备数据显示成功", "C004");
                log.debug("客显设备显示数据成功");
            }
        } catch (Exception e) {
            e.printStackTrace();
            response.setSuc(false, "客显设备数据显示失败", "C005");
            log.debug("客显设备显示数据失败" + e);
        }
        return response.toJson();
    }

    @JavascriptInterface
    @Override
    public synchronized String clear() {
        JsResponse response = new JsResponse();
        try {
            if (!opened)
                open();
            customDisplayDev.clear();
            response.setSuc(true, "客显设备清屏成功", "C006");
            log.debug("客显设备清屏成功");
        } catch (Exception e) {
            e.printStackTrace();
            log.debug("客显设备清屏失败");
            response.setSuc(false, "客显设备清屏失败", "C007");

        }
        return response.toJson();
    }

    @JavascriptInterface
    @Override
    public synchronized String ledctrl(String code) {
        JsResponse response = new JsResponse();
        // Only these four 8-hex-digit codes are accepted. Null or any other value returns C010 at
        // once, without opening or touching the device. An accepted code is converted by HexUtil
        // from hex text to bytes before it is sent to ledctrl.
        if (code == null
                || !(code.equals("30303031") || code.equals("30303130")
                || code.equals("30313030") || code.equals("31303030"))) {
            response.setSuc(false, "led灯控制参数传递有误,请检查", "C010");
            log.debug("led灯控制参数传递有误，请检查");
            return response.toJson();
        }

        try {
            if (!opened)
                open();
            customDisplayDev.ledctrl(HexUtil.hexStringToByte(code));
            response.setSuc(true, "led灯控制显示成功", "C008");
            log.debug("led灯控制显示成功");
        } catch (Exception e) {
            log.debug("led灯控制显示异常" + e);
            response.setSuc(false, "led灯显示异常", "C009");

            e.printStackTrace();
        }

        return response.toJson();
    }

}
