/*
 * Thin facade over three sources. Device records and versions go to the system device fetched at
 * construction, the SDK version comes from DeviceManager, and keyboard calls go to a
 * PINPadGlobalNorKeyUtilInf fetched on first use.
 */
package com.dralero.smartpos.sys.impl;

import com.dralero.frame.core.DeviceManager;
import com.dralero.mid.imp.socketimp.DeviceFactory;
import com.dralero.mid.inf.PINPadGlobalNorKeyUtilInf;
import com.dralero.mid.inf.SystemDevInf;
import com.dralero.smartpos.bean.Loger;
import com.dralero.smartpos.sys.ISystemInf;

/**
 * back implement of system information interface: the terminal's records and versions come from
 * the system device, the pin pad keyboard from its global key util.
 */
class SystemInfoImpl implements ISystemInf {

    private static Loger logger = Loger.getLogger(SystemInfoImpl.class);

    private SystemDevInf systemDev;

    private PINPadGlobalNorKeyUtilInf keyboardUtil;

    /**
     * Construction fails with the same exception if DeviceFactory.getSystemDev throws.
     */
    public SystemInfoImpl() throws Exception {
        this.systemDev = DeviceFactory.getSystemDev();
    }

    @Override
    public byte[] getPsamNo() throws Exception {
        return systemDev.getPsamNo();
    }

    @Override
    public String readSerialNum() throws Exception {
        return systemDev.readSerialNum();
    }

    @Override
    public String readManuSerialNum() throws Exception {
        return systemDev.readManuSerialNum();
    }

    @Override
    public String getDevVer() throws Exception {
        // Decodes the version bytes with the platform default charset.
        return new String(systemDev.getSystemVersion());
    }

    @Override
    public String getCurSdkVer() {
        return DeviceManager.getJarVersion();
    }

    @Override
    public void openPinpadKeyboard() throws Exception {
        getKeyboardUtil().openPinpadKeyboard();
        logger.debug("openPinpadKeyboard success...");
    }

    @Override
    public void closePinpadKeyboard() throws Exception {
        getKeyboardUtil().closePinpadKeyboard();
        logger.debug("closePinpadKeyboard success...");
    }

    @Override
    public int pinpadKeyboardState() throws Exception {
        return getKeyboardUtil().pinpadKeyboardState();
    }

    @Override
    public void release() throws Exception {
        // Releases only the system device; the keyboard util is left as it is.
        systemDev.release();
    }

    /**
     * Fetched on the first keyboard call, so constructing the object does not depend on the
     * keyboard util.
     */
    private PINPadGlobalNorKeyUtilInf getKeyboardUtil() {
        if (keyboardUtil == null) {
            keyboardUtil = DeviceFactory.getPINPadGlobalNkeyUtil();
        }
        return keyboardUtil;
    }
}
