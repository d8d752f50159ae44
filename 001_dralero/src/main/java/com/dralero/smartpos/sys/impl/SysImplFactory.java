package com.dralero.smartpos.sys.impl;

import android.content.Context;

import com.dralero.smartpos.bean.Loger;
import com.dralero.smartpos.sys.IInputMethodCtrl;
import com.dralero.smartpos.sys.ILog4jConfig;
import com.dralero.smartpos.sys.IMultiNetInf;
import com.dralero.smartpos.sys.INetWorkControl;
import com.dralero.smartpos.sys.ISystemInf;
import com.dralero.smartpos.sys.ISystemSetting;
import com.dralero.systemutil.client.SystemUtilClient;

/**
 * SDK for system back and front end implement of interface layer.
 */
public class SysImplFactory {
    /**
     * One logger shared by all factory methods, so each log line records which implementation was
     * returned.
     */
    private static Loger logger = Loger.getLogger(SysImplFactory.class);

    /**
     * get back instance for check app runing env.
     * 系统相关执行实例，例如获取当前执行环境的sdk版本。
     *
     * @return
     */
    public static ISystemInf getSystemInf() throws Exception {
        logger.debug("SysImplFactory return SystemInfImpl");
        // A new SystemInfoImpl on every call, unlike getSystemSetting, which goes through
        // getInstance.
        return new SystemInfoImpl();
    }

    /**
     * get back instance for system setting
     *
     * @param context
     * @return
     */
    public static ISystemSetting getSystemSetting(Context context, SystemUtilClient client) throws Exception {
        logger.debug("SysImplFactory return SystemSettingImpl");
        // Overload that also passes a SystemUtilClient to the implementation.
        return SystemSettingImpl.getInstance(context, client);
    }

    /**
     * get back instance for system setting
     *
     * @param context
     * @return
     */
    public static ISystemSetting getSystemSetting(Context context) throws Exception {
        logger.debug("SysImplFactory return SystemSettingImpl");
        return SystemSettingImpl.getInstance(context);
    }

    /**
     * get back instance for network control
     *
     * @param context
     * @return
     */
    public static INetWorkControl getNetWorkCtrler(Context context) {
        logger.debug("SysImplFactory return NetWorkCtrlerImpl");
        // A new object on every call, each with its own NetWorkViewController. initConnection and
        // disConnect therefore apply only to the object they are called on.
        return new NetWorkCtrlerImpl(context);
    }

    /**
     * get back instance for log4j
     *
     * @return
     */
    public static ILog4jConfig getLog4jConfig() {
        logger.debug("SysImplFactory return Log4jConfigImpl");
        // A new configurator object per call. The log4j settings it applies still affect the whole
        // process.
        return new Log4jConfigImpl();

    }

    /**
     * get back instance for InputMethodCtrl
     *
     * @return
     */
    public static IInputMethodCtrl getInputMethodCtrl() {
        logger.debug("SysImplFactory return InputMethodCrtlImpl");
        // Goes through getInstance, not new.
        return InputMethodCtrlImpl.getInstance();
    }

    /**
     * get back instance for multi-network control
     * @param context the context from app level
     * @return
     */
    public static IMultiNetInf getMutiNetInf(Context context) throws Exception{
        // Writes no debug log, unlike the others. Throws PluginNotFoundException when the
        // multi-network plugin is missing.
        return MultiNetInfImpl.getInstance(context);
    }
}
