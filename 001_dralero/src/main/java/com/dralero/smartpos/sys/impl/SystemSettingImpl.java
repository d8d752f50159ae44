/*
 * Implements the system settings interface as one shared instance that forwards each request to
 * lower layers. The constructor fetches the application, file, mobile network, system utility and
 * base station managers from the device manager once. The PIN pad, key event and cashier devices
 * come from a device factory. Most methods share one shape: return the lower layer's result, or
 * false, -1, an empty string or null when the needed manager is missing or throws, logging the
 * start, the outcome and the end. Setting the time updates both the system clock and the PIN pad's
 * real-time clock, and a background thread watches key events until a given code sequence is
 * typed.
 */
package com.dralero.smartpos.sys.impl;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.text.format.Time;

import com.dralero.frame.core.DeviceManager;
import com.dralero.frame.inf.IApplicationManager;
import com.dralero.frame.inf.IBaseStationManager;
import com.dralero.frame.inf.IFileOperationManager;
import com.dralero.frame.inf.IMobileNetworkManager;
import com.dralero.frame.inf.ISystemUtil;
import com.dralero.frame.inf.pm.PackageInstallObserver;
import com.dralero.frame.inf.pm.PackageUnistallObserver;
import com.dralero.mid.imp.socketimp.DeviceFactory;
import com.dralero.mid.inf.CashierSysInf;
import com.dralero.mid.inf.KeyEventInf;
import com.dralero.mid.inf.PINPadDevInf;
import com.dralero.net.AirplaneEnabler;
import com.dralero.smartpos.bean.Loger;
import com.dralero.smartpos.sys.ISystemSetting;
import com.dralero.systemutil.client.SystemUtilClient;

import java.util.Calendar;
import java.util.List;

/**
 * Package-private; all callers share the static instance. getInstance replaces the static context
 * and deviceManager on every call, so openWifi, closewifi and openAutoSub use the context from the
 * most recent caller.
 */
class SystemSettingImpl implements ISystemSetting {
    private static Loger logger = Loger.getLogger(SystemSettingImpl.class);

    //android上下文和设备管理器
    private static Context context = null;
    /**
     * Static and assigned by getInstance before the constructor runs; the constructor reads it, so
     * that call order is required.
     */
    private static DeviceManager deviceManager = null;
    //应用管理层的接口
    private IApplicationManager applicationManager = null;
    //文件管理层的接口
    private IFileOperationManager fileOperationManager = null;
    //移动网络操作接口
    private IMobileNetworkManager mobileNetworkManager = null;
    //基站层接口
    private IBaseStationManager baseStationManager = null;
    //系统服务接口
    private ISystemUtil systemUtil = null;
    //键盘监听接口
    private KeyEventInf keyEventInf;
    //收银机接口
    private CashierSysInf cashierSysInf;
    //密码键盘接口
    private PINPadDevInf pinPadDevInf;
    //键盘监听
    private String keyCodeStr = "";
    /**
     * Shared between the caller and the listener thread: keyBoardListener sets it to true, and
     * closeKeyBoardListener or a matched end sequence clears it. It is set back to true if the
     * callback throws.
     */
    private boolean keyListening = false;
    //单例模式
    private static SystemSettingImpl instance = null;

    /**
     * @param context
     */
    private SystemSettingImpl(Context context) throws Exception {
        // Stores into the static field through this; getInstance has already stored the same
        // value.
        this.context = context;
        // Failures here are only printed, so the instance is still created and every field after
        // the failing call stays null; each method later checks its manager for null before using
        // it.
        try {
            // Fetched first, so if the factory throws, none of the managers below are fetched.
            this.cashierSysInf = DeviceFactory.getCashierSystem();
            // 按管理器类型编号获取各管理层接口
            this.applicationManager = (IApplicationManager) deviceManager.getManager(DeviceManager.APPLICATION_MANAGER);
            this.fileOperationManager = (IFileOperationManager) deviceManager.getManager(DeviceManager.FILE_OPERATION_MANAGER);
            this.mobileNetworkManager = (IMobileNetworkManager) deviceManager.getManager(DeviceManager.MOBILE_NETWORK_MANAGER);
            this.systemUtil = (ISystemUtil) deviceManager.getManager(DeviceManager.SYSTEM_UTIL);
            this.baseStationManager = (IBaseStationManager) deviceManager.getManager(DeviceManager.BASE_STATION_MANAGER);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 单例模式
     *
     * @param context
     * @param client
     * @return
     * @throws Exception
     */
    public static SystemSettingImpl getInstance(Context context, SystemUtilClient client) throws Exception {
        // Runs on every call, even when the instance already exists. Only the first call builds
        // the instance, so the managers fetched at that point are kept from then on.
        SystemSettingImpl.context = context;
        deviceManager = DeviceManager.getInstance(SystemSettingImpl.context);
        // Lazy creation: the first call constructs the object, and later calls return that same
        // object.
        if (instance == null) {
            instance = new SystemSettingImpl(context);
        }
        return instance;
    }

    /**
     * 单例模式
     *
     * @param context
     * @return
     * @throws Exception
     */
    public static SystemSettingImpl getInstance(Context context) throws Exception {
        // Same steps as the two-argument overload.
        SystemSettingImpl.context = context;
        deviceManager = DeviceManager.getInstance(SystemSettingImpl.context);
        if (instance == null) {
            instance = new SystemSettingImpl(context);
        }
        return instance;
    }

    /**
     * 通过全系统服务更新PAD的时间和日历
     *
     * @return
     * @throws Exception
     */
    @Override
    public boolean setSystemTime(int year, int monthOfYear, int dayOfMonth, int hour, int minute, int second) throws Exception {
        // Stays false when systemUtil is null, when any argument is out of range, or when any step
        // throws. The catch below does not rethrow, so the throws clause never fires from this
        // body.
        boolean isok = false;
        if (systemUtil != null) {
            try {
                // Each check is inclusive at both ends, so values such as second 60, hour 24 or
                // dayOfMonth 0 pass. A rejected value is caught below, and the caller sees only
                // false plus a log line.
                if (second < 0 || second > 60) {
                    throw new IllegalArgumentException("second参数不合法，必须为0~60之间的整数");
                }
                if (minute < 0 || minute > 60) {
                    throw new IllegalArgumentException("minute参数不合法，必须为0~60之间的整数");
                }
                if (hour < 0 || hour > 24) {
                    throw new IllegalArgumentException("hour参数不合法，必须为0~24之间的整数");
                }
                if (dayOfMonth < 0 || dayOfMonth > 31) {
                    throw new IllegalArgumentException("dayOfMonth参数不合法，必须为0~31之间的整数");
                }
                if (monthOfYear < 0 || monthOfYear > 12) {
                    throw new IllegalArgumentException("monthOfYear参数不合法，必须为0~12之间的整数");
                }
                if (year < 1700 || year > 2099) {
                    throw new IllegalArgumentException("year参数不合法，必须为1700~2099之间的整数");
                }
                // Fields not set below, such as milliseconds, keep the value taken from the
                // current time. Calendar counts months from 0, as Time does in setPinPadTime.
                Calendar cal = Calendar.getInstance();
                // monthOfYear is taken as 1 to 12, so monthOfYear 1 becomes Calendar month 0.
                cal.set(year, monthOfYear - 1, dayOfMonth, hour, minute, second);
                // The system time is set first; the PIN pad is updated only if this call returns
                // without throwing.
                systemUtil.setSystemTime(cal);
                // The value returned is the PIN pad outcome, so a successful system time change
                // still yields false if the PIN pad step fails. The arguments are passed in
                // reverse of the order used above, matching the parameter order of setPinPadTime.
                isok = setPinPadTime(second, minute, hour, dayOfMonth, monthOfYear, year);
                logger.debug("更新系统时间(年月日)成功");
            } catch (Exception e) {
                e.printStackTrace();
                logger.debug("更新系统时间(年月日)出现异常" + e.getMessage());
            }
        }
        return isok;
    }

    /**
     * 设置密码键盘的时间
     *
     * @param second
     * @param minute
     * @param hour
     * @param monthDay
     * @param month
     * @param year
     * @return
     */
    private boolean setPinPadTime(int second, int minute, int hour, int monthDay, int month, int year) {
        // Time.set takes second, minute, hour, monthDay, month and year in that order, the same
        // order as this method's parameters.
        Time t = new Time();
        boolean issuc = false;
        try {
            pinPadDevInf = DeviceFactory.getPINPadDev();
            pinPadDevInf.open();
            logger.debug("pinpad open success...");
            // The month is shifted from 1-based to 0-based here as well; for example, month 12
            // becomes 11.
            t.set(second, minute, hour, monthDay, month - 1, year);
            // toMillis(true) ignores the daylight saving flag when it turns the fields into an
            // instant in the Time's default time zone.
            long when = t.toMillis(true);
            // Sets the system clock again to this instant, after the Calendar-based call in
            // setSystemTime has already set it.
            SystemClock.setCurrentTimeMillis(when);
            // The same millisecond value is written to the PIN pad's real-time clock.
            pinPadDevInf.setRTCTime(when);
            // issuc is set before close runs, so an exception from close is caught and the method
            // still returns true.
            issuc = true;
            pinPadDevInf.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The handle is dropped after every call, so each time change opens a fresh PIN pad from
        // the factory. If open or setRTCTime throws, close is not reached.
        pinPadDevInf = null;
        return issuc;
    }

    /**
     * 开启或关闭飞行模式
     *
     * @param isadded
     */
    @Override
    public void openAutoSub(boolean isadded) {
        logger.debug("操作飞行模式开始");
        try {
            // Passes isadded straight to an enabler built on the shared static context. Failures
            // are only logged, so the caller gets no signal.
            new AirplaneEnabler(context).setEnable(isadded);
            logger.debug("操作飞行模式成功");
        } catch (Exception e) {
            e.printStackTrace();
            logger.debug("操作飞行模式失败" + e.getMessage());
        }
        logger.debug("操作飞行模式结束");
    }

    /**
     * 将待写入的数据刷入磁盘
     */
    @Override
    public boolean flush() {
        boolean isok = false;
        logger.debug("数据同步开始");
        if (systemUtil != null) {
            try {
                // Returns the system utility's result; false also covers a missing systemUtil or
                // an exception.
                isok = systemUtil.fileSystemflush();
                if (isok) {
                    logger.debug("数据同步成功");
                } else {
                    logger.debug("数据同步失败");
                }
            } catch (Exception e) {
                e.printStackTrace();
                logger.debug("数据同步时发生已成" + e.getMessage());
            }
        }
        logger.debug("数据同步结束");
        return isok;
    }

    /**
     * Foreground install through the application manager. Returns its result, or false when the
     * manager is missing or throws.
     */
    @Override
    public boolean installApk(String apkAbsoutlutePath) {
        logger.debug("非静默安装apk开始");
        boolean isok = false;
        if (applicationManager != null) {
            try {
                isok = applicationManager.installApkForeground(apkAbsoutlutePath);
                if (isok) {
                    logger.debug("apk安装成功");
                } else {
                    logger.debug("apk安装失败");
                }
            } catch (Exception e) {
                e.printStackTrace();
                logger.debug("apk安装出现异常" + e.getMessage());
            }
        }
        logger.debug("非静默安装apk结束");
        return isok;
    }

    /**
     * 静默安装APK后台执行
     *
     * @param apkAbsoutlutePath
     * @param pkoPackageInstaller
     */
    @Override
    public void installApkBack(String apkAbsoutlutePath, PackageInstallObserver pkoPackageInstaller) {
        logger.debug("静默安装apk开始");
        boolean isok = false;
        if (applicationManager != null) {
            try {
                // Completion is reported through the observer handed to the application manager.
                // Exceptions raised while starting the install are logged and swallowed.
                applicationManager.installApkBackground(apkAbsoutlutePath, pkoPackageInstaller);
                if (isok) {
                    logger.debug("静默安装apk成功");
                } else {
                    logger.debug("静默安装apk失败");
                }
            } catch (Exception e) {
                e.printStackTrace();
                logger.debug("静默安装apk出现异常" + e.getMessage());
            }
        }
        logger.debug("静默安装apk结束");
    }


    /**
     * 静默卸载APK后台执行
     *
     * @param packageName
     */
    @Override
    public void uninstallApkBack(String packageName, PackageUnistallObserver unistallObserver) {
        logger.debug("静默卸载apk开始");
        boolean isok = false;
        if (applicationManager != null) {
            try {
                // The outcome arrives through unistallObserver; exceptions raised here are only
                // logged.
                applicationManager.uninstallApkBackground(packageName, unistallObserver);
            } catch (Exception e) {
                e.printStackTrace();
                logger.debug("静默卸载apk出现异常" + e.getMessage());
            }
        }
        logger.debug("静默卸载apk结束");
    }

    /**
     * 非静默卸载apk
     *
     * @param packageUri
     * @return
     */
    @Override
    public boolean uninstallApk(Context context, String packageUri) {
        boolean u = false;
        logger.debug("非静默卸载apk开始");
        if (applicationManager != null) {
            try {
                // Passes packageUri to the foreground uninstall and returns its result, or false
                // when the manager is missing or throws.
                u = applicationManager.uninstallApkForeground(packageUri);
                if (u) {
                    logger.debug("非静默卸载apk成功");
                } else {
                    logger.debug("非静默卸载apk失败");
                }
            } catch (Exception e) {
                e.printStackTrace();
                logger.debug("非静默卸载apk出现异常" + e.getMessage());
            }
        }
        logger.debug("非静默卸载apk结束");
        return u;
    }

    @Override
    public boolean startApp(String packageName) {
        boolean isok = false;
        logger.debug("启用app开始");
        if (applicationManager != null) {
            try {
                // Calls enableApp on the package rather than launching anything. Returns that
                // result, or false when the manager is missing or throws.
                isok = applicationManager.enableApp(packageName);
                if (isok) {
                    logger.debug("启用app成功");
                } else {
                    logger.debug("启用app失败");
                }
            } catch (Exception e) {
                e.printStackTrace();
                logger.debug("启用app出现异常" + e.getMessage());
            }
        }
        logger.debug("启用app结束");
        return isok;
    }

    @Override
    public boolean killBackgroundProcess(String packagename) {
        boolean bl = false;
        logger.debug("杀死后台进程开始");
        if (applicationManager != null) {
            try {
                // Returns the application manager's result, or false when the manager is missing
                // or throws.
                bl = applicationManager.killBackgroundProcess(packagename);
                if (bl) {
                    logger.debug("杀死后台进程成功");
                } else {
                    logger.debug("杀死后台进程失败");
                }
            } catch (Exception e) {
                e.printStackTrace();
                logger.debug("杀死后台进程出现异常" + e.getMessage());
            }
        }
        logger.debug("杀死后台进程结束");
        return bl;
    }

    @Override
    public boolean reboot() {
        boolean reboot = false;
        logger.debug("终端重启成功");
        if (systemUtil != null) {
            try {
                // reboot calls systemUtil.reboot and powerReboot calls powerMgreboot; otherwise
                // the two methods handle results and exceptions the same way.
                reboot = systemUtil.reboot();
                if (reboot) {
                    logger.debug("终端重启成功");
                } else {
                    logger.debug("终端重启失败");
                }
            } catch (Exception e) {
                e.printStackTrace();
                logger.debug("终端重启出现异常" + e.getMessage());
            }
        }
        logger.debug("终端重启失败");
        return reboot;
    }

    @Override
    public boolean powerReboot() {
        boolean reboot = false;
        logger.debug("终端重启成功");
        if (systemUtil != null) {
            try {
                reboot = systemUtil.powerMgreboot();
                if (reboot) {
                    logger.debug("终端重启成功");
                } else {
                    logger.debug("终端重启失败");
                }
            } catch (Exception e) {
                e.printStackTrace();
                logger.debug("终端重启出现异常" + e.getMessage());
            }
        }
        logger.debug("终端重启失败");
        return reboot;
    }

    @Override
    public boolean disableApp(String pkgName) {
        boolean disableApp = false;
        logger.debug("禁用app开始");
        if (applicationManager != null) {
            try {
                // Counterpart of startApp: calls disableApp on the same application manager and
                // returns its result.
                disableApp = applicationManager.disableApp(pkgName);
                if (disableApp) {
                    logger.debug("禁用app成功");
                } else {
                    logger.debug("禁用app失败");
                }
            } catch (Exception e) {
                e.printStackTrace();
                logger.debug("禁用app出现异常" + e.getMessage());
            }
        }
        logger.debug("禁用app结束");
        return disableApp;
    }

    @Override
    public void openWifi() {
        logger.debug("打开wifi............开始");
        try {
            // Uses the shared static context. The boolean returned by setWifiEnabled is not
            // checked, so the success log follows any call that does not throw.
            WifiManager wifimanager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            wifimanager.setWifiEnabled(true);
            logger.debug("打开WIFI成功");
        } catch (Exception e) {
            e.printStackTrace();
            logger.debug("打开WIFI出现异常" + e.getMessage());
        }
        logger.debug("打开wifi............结束");
    }

    @Override
    public void closewifi() {
        logger.debug("关闭wifi............开始");
        try {
            WifiManager wifimanager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            // Mirror of openWifi, passing false instead of true.
            wifimanager.setWifiEnabled(false);
            logger.debug("关闭WIFI成功");
        } catch (Exception e) {
            e.printStackTrace();
            logger.debug("关闭WIFI出现异常" + e.getMessage());
        }
        logger.debug("关闭wifi............结束");
    }

    /**
     * USB挂载
     *
     * @return
     */
    @Override
    public boolean mount() {
        boolean m = false;
        logger.debug("USB挂载开始");
        if (fileOperationManager != null) {
            try {
                // Returns the file manager's mount result, or false when the manager is missing or
                // throws.
                m = fileOperationManager.mountUsbDevice();
                if (m) {
                    logger.debug("USB挂载成功");
                } else {
                    logger.debug("USB挂载失败");
                }
            } catch (Exception e) {
                e.printStackTrace();
                logger.debug("USB挂载出现异常" + e.getMessage());
            }
        }
        logger.debug("USB挂载结束");
        return m;
    }

    /**
     * USB卸载
     *
     * @return
     */
    @Override
    public boolean umount() {
        boolean m = false;
        logger.debug("USB卸载开始");
        if (fileOperationManager != null) {
            try {
                // Returns the file manager's unmount result under the same rules as mount.
                m = fileOperationManager.umountUsbDevice();
                if (m) {
                    logger.debug("USB卸载成功");
                } else {
                    logger.debug("USB卸载失败");
                }
            } catch (Exception e) {
                e.printStackTrace();
                logger.debug("USB卸载出现异常" + e.getMessage());
            }
        }
        logger.debug("USB卸载结束");
        return m;
    }

    @Override
    public void keyBoardListener(final String endKey, final KeyBoardCallBack callback) throws Exception {
        // Set before the thread starts so that the loop runs. Calling this method again starts
        // another thread; both threads share keyCodeStr, the flag and the keyEventInf field that
        // the call replaces.
        keyListening = true;
        keyEventInf = DeviceFactory.getKeyEventInf();
        // The loop reads one key code per pass. A read that throws leaves keyCode at 0, which is
        // not -1 and not an accepted code, so nothing is appended but the match and trim checks
        // still run.
        new Thread() {
            @Override
            public void run() {
                while (keyListening) {
                    int keyCode = 0;
                    try {
                        keyCode = keyEventInf.readKeyEvent();
                        logger.debug("key = " + keyCode);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Only these four codes are appended, each as its decimal text; every other
                    // code leaves the buffer unchanged. For example, reading 115 and then 28 gives
                    // "11528".
                    boolean isNumOrPointerKey = ((keyCode == 115) || (keyCode == 139) || (keyCode == 102) || (keyCode == 28));
                    // A code of -1 skips the whole rest of the pass.
                    if (keyCode != -1) {
                        if (isNumOrPointerKey) {
                            keyCodeStr = keyCodeStr + keyCode;
                        }
                        logger.debug("txb keyCodeStr = " + keyCodeStr);
                        // endKey must be the concatenated decimal codes, such as "11528" for 115
                        // followed by 28. An empty endKey matches at once, and the length division
                        // below then throws, which ends the thread.
                        if (keyCodeStr.endsWith(endKey)) {
                            logger.debug("keyCodeStr = " + keyCodeStr);
                            keyCodeStr = "";
                            // Listening stops before the callback runs, so a match fires the
                            // callback once. If the callback throws, the flag goes back to true
                            // and the loop keeps reading.
                            keyListening = false;
                            try {
                                callback.excute();
                            } catch (Exception e) {
                                logger.error(e.getMessage(), e);
                                keyListening = true;
                            }
                        }
                        // Uses integer division, so trimming starts once the buffer reaches twice
                        // endKey's length. With a 5-character endKey, a 10-character buffer
                        // triggers substring(4), which keeps the last 6 characters.
                        if (keyCodeStr.length() / endKey.length() >= 2) {
                            keyCodeStr = keyCodeStr.substring(endKey.length() - 1, keyCodeStr.length());
                        }
                    }
                }
            }
        }.start();
        // Returns right after starting the thread; the callback runs later on that thread, not on
        // the caller's.
        logger.debug("keyBoardListener thread start sucess...");
    }

    @Override
    public void closeKeyBoardListener() throws Exception {
        logger.debug("close keyboardlistener...");
        // Clears the flag and the buffer, then closes the key event device; the thread leaves its
        // loop the next time it checks the flag. If keyBoardListener was never called, keyEventInf
        // is null and the close call throws NullPointerException.
        keyListening = false;
        keyCodeStr = "";
        keyEventInf.closeKeyEvent();
    }

    /**
     * 设置VPDN
     *
     * @param access_point
     * @param name
     * @return
     */
    @Override
    public boolean setVPDN(String access_point, String name) {
        boolean isok = false;
        logger.debug("设置VPDN成功");
        if (mobileNetworkManager != null) {
            try {
                // On success the file system is flushed through systemUtil without a null check.
                // An exception from that flush is caught, so isok stays true.
                isok = mobileNetworkManager.setVPDN(access_point, name);
                if (isok) {
                    logger.debug("设置VPDN成功");
                    systemUtil.fileSystemflush();
                } else {
                    logger.debug("设置VPDN失败");
                }
            } catch (Exception e) {
                e.printStackTrace();
                logger.debug("设置VPDN出现异常" + e.getMessage());
            }
        }
        logger.debug("设置VPDN失败");
        return isok;
    }

    /**
     * 插入APN
     *
     * @param type
     * @param sim
     * @param apn
     * @return
     */
    @Override
    public int insertAPN(String type, String sim, String apn) {
        int rst = -1;
        logger.debug("插入APN开始");
        if (mobileNetworkManager != null) {
            try {
                // -1 means failure, both from the manager and as the default when the manager is
                // missing or throws; any other value is passed back unchanged.
                rst = mobileNetworkManager.insertAPN(type, sim, apn);
                if (-1 == rst) {
                    logger.debug("插入APN失败");
                } else {
                    logger.debug("插入APN成功");
                }
            } catch (Exception e) {
                e.printStackTrace();
                logger.debug("插入PAN出现异常" + e.getMessage());
            }
        }
        logger.debug("插入APN结束");
        return rst;
    }

    /**
     * 删除APN
     *
     * @param apnid
     * @return
     */
    @Override
    public int deleteApn(int apnid) {
        int pstr = -1;
        logger.debug("删除APN开始");
        if (mobileNetworkManager != null) {
            try {
                // Same convention as insertAPN: -1 is failure, and any other result is returned as
                // is.
                pstr = mobileNetworkManager.deleteApn(apnid);
                if (-1 == pstr) {
                    logger.debug("删除APN失败");
                } else {
                    logger.debug("删除APN成功");
                }
            } catch (Exception e) {
                e.printStackTrace();
                logger.debug("删除PAN出现异常" + e.getMessage());
            }
        }
        logger.debug("删除APN结束");
        return pstr;
    }

    /**
     * 设置默认APN
     *
     * @param apnid
     * @return
     */
    @Override
    public boolean setDefaultAPN(int apnid) {
        boolean isok = false;
        logger.debug("设置默认APN开始");
        if (mobileNetworkManager != null) {
            try {
                // Returns the manager's result, or false when the manager is missing or throws.
                isok = mobileNetworkManager.setDefaultAPN(apnid);
                if (isok) {
                    logger.debug("设置默认APN成功");
                } else {
                    logger.debug("设置默认APN失败");
                }
            } catch (Exception e) {
                e.printStackTrace();
                logger.debug("设置默认APN发生异常" + e.getMessage());
            }
        }
        logger.debug("设置默认APN结束");
        return isok;
    }

    @Override
    public void openHID() throws Exception {
        // Unlike most methods here, exceptions from the cashier device reach the caller. A null
        // device only logs an error and returns normally.
        if (cashierSysInf != null) {
            cashierSysInf.openHID();
            logger.debug("openHID sucess...");
        } else {
            logger.error("cashDev is null");
        }
    }

    @Override
    public void closeHID() throws Exception {
        // Same handling as openHID: a null device is logged, and device exceptions propagate.
        if (cashierSysInf != null) {
            cashierSysInf.closeHID();
            logger.debug("closeHID sucess...");
        } else {
            logger.error("cashDev is null");
        }
    }

    @Override
    public String getCurrBs() {
        logger.debug("获取当前基站信息开始");
        String msg = "";
        // An empty string means no data: it is the default when the manager is missing or throws,
        // and it is logged as a failure when the manager returns it. A null from the manager is
        // returned as null and logged as success, because "".equals(null) is false.
        if (baseStationManager != null) {
            try {
                msg = baseStationManager.getCurrentBaseStation();
                if (!"".equals(msg)) {
                    logger.debug("获取当前基站信息成功");
                } else {
                    logger.debug("获取当前基站信息失败");
                }
            } catch (Exception e) {
                e.printStackTrace();
                logger.debug("获取当前基站信息发生异常" + e.getMessage());
            }
        }
        logger.debug("获取当前基站信息结束");
        return msg;
    }

    @Override
    public List<String> getNeighborBsList() {
        List<String> neighborList = null;
        logger.debug("获取附近基站信息开始");
        // Returns null rather than an empty list when the manager is missing or throws. The end
        // log line is written only when the manager exists.
        if (baseStationManager != null) {
            try {
                neighborList = baseStationManager.getNearbyBaseStations();
                if (neighborList != null) {
                    logger.debug("获取临近基站信息成功");
                } else {
                    logger.debug("获取临近基站信息失败");
                }
            } catch (Exception e) {
                e.printStackTrace();
                logger.debug("获取附近基站信息发生异常" + e.getMessage());
            }
            logger.debug("获取附近基站信息结束");
        }
        return neighborList;
    }

    @Override
    public String getCurrDefaultBs() {
        logger.debug("获取当前默认基站信息开始");
        String currdefualtBsInfo = "";
        if (baseStationManager != null) {
            try {
                // Same empty-string convention as getCurrBs, with the same handling of a null
                // result.
                currdefualtBsInfo = baseStationManager.getCurrentDefaultBaseStation();
                if (!"".equals(currdefualtBsInfo)) {
                    logger.debug("获取当前默认基站信息成功");
                } else {
                    logger.debug("获取当前默认基站信息失败");
                }
            } catch (Exception e) {
                e.printStackTrace();
                logger.debug("获取当前默认基站信息发生异常" + e.getMessage());
            }
        }
        logger.debug("获取当前默认基站信息结束");
        return currdefualtBsInfo;
    }

    @Override
    public boolean switchInputMethod(String packageName) {
        boolean isok = false;
        // A null or empty name throws an exception that, unlike the range checks in setSystemTime,
        // is not caught here. With no try block, exceptions from systemUtil also reach the caller,
        // and a missing systemUtil returns false.
        if (packageName == null || "".equals(packageName)) {
            throw new IllegalArgumentException("输入法包名不能为null或空");
        } else {
            if (systemUtil != null) {
                isok = systemUtil.switchInputMethod(packageName);
            }
        }
        return isok;
    }
}
