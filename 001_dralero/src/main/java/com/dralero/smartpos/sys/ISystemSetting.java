package com.dralero.smartpos.sys;

import android.content.Context;

import com.dralero.frame.inf.pm.PackageInstallObserver;
import com.dralero.frame.inf.pm.PackageUnistallObserver;

import java.util.List;

/**
 * system setting interface
 */
public interface ISystemSetting {

    /**
     * 打开自动订阅功能，状态需要手动关闭
     * 订阅关闭方法为  Logger.setSubEnable(false);
     * @param isxml true is xml config，false is java config
     */
    public void openAutoSub(boolean isxml);

    /**
     * Callback type passed to keyBoardListener. It is nested, so implementers refer to it as
     * ISystemSetting.KeyBoardCallBack.
     */
    interface KeyBoardCallBack {
        /**
         * Takes no arguments, so the callback is not told which key fired. Keys that must be told
         * apart need separate callbacks, and closeKeyBoardListener ends the listening.
         */
        void excute();
    }

    /**
     * 设置系统时间，该项设置是针对整个Android系统。
     *
     * @param year
     * @param month
     * @param day
     * @param hour
     * @param minute
     * @param second
     * @return
     * @throws Exception
     */
    boolean setSystemTime(int year, int month, int day, int hour, int minute, int second) throws Exception;

    /**
     * 这个函数仅会在app中生效，不会影响系统
     *
     * @return
     */
    boolean flush();

    /**
     * 安装apk
     *
     * @param apkPath apk在sdcard中的绝对路径
     * @return 安装成功返回true，否则返回失败
     */
    boolean installApk(String apkPath);

    /**
     * apk安装，回调模式
     * 请注意：这里的观察者必须是全局变量，因为是aidl回调机制
     *
     * @param apkPath
     * @param observer
     */
    void installApkBack(String apkPath, PackageInstallObserver observer);

    /**
     * apk卸载，回调模式
     * 请注意：这里的观察者必须是全局变量，因为是aidl回调机制
     *
     * @param packageName
     * @param observer
     */
    void uninstallApkBack(String packageName, PackageUnistallObserver observer);

    /**
     * 根据包名静默卸载应用程序
     *
     * @param context
     * @param packageName 应用程序包名
     * @return true--卸载成功, flase--卸载失败
     */
    boolean uninstallApk(Context context, String packageName);

    /**
     * 根据包名启动应用程序
     *
     * @param packageName
     * @return
     */
    boolean startApp(String packageName);

    /**
     * 根据包名结束应用程序
     *
     * @param packageName
     * @return
     */
    boolean killBackgroundProcess(String packageName);

    /**
     * 根据包名禁用应用程序
     *
     * @param packageName 应用包名
     * @return 如果禁用成功返回true 否则返回flase
     */
    boolean disableApp(String packageName);

    /**
     * 插入一条APN，返回新插入APN的Id.
     *
     * @param name 名称
     * @param apn  apn值
     * @param type 类型（详细参考SystemConsts类中的类型static常量）
     * @return
     */
    int insertAPN(String name, String apn, String type);

    /**
     * 删除一条APN，返回是否成功.
     *
     * @param id
     * @return
     */
    int deleteApn(int id);

    /**
     * 设置APN为默认值，返回是否成功.
     *
     * @param id
     */
    boolean setDefaultAPN(int id);

    /**
     * 设置vpdn.
     *
     * @param name    vpdn名称.
     * @param psw     vpdn密码.
     * @return true is set success.
     */
    boolean setVPDN(String name, String psw);

    /**
     * 打开wifi.
     */
    void openWifi();

    /**
     * 关闭wifi.
     */
    void closewifi();

    /**
     * 挂载usb点.
     *
     * @return
     */
    boolean mount();

    /**
     * 卸载usb点.
     *
     * @return
     */
    boolean umount();

    /**
     * 数字.字母键监听.
     *
     * @param key 0-9,A-Z,MISC,F1-F4,CLEAR,CANCEL,ENTER.
     * @param cb  回调
     */
    void keyBoardListener(String key, KeyBoardCallBack cb) throws Exception;

    /**
     * 关闭键盘监听.
     */
    void closeKeyBoardListener() throws Exception;

    /**
     * open hid device.
     */
    void openHID() throws Exception;

    /**
     * close hid device.
     */
    void closeHID() throws Exception;

    /**
     * get current base station.
     * @return json string stand for base station,null for error
     */
    public String getCurrBs();

    /**
     * get current neighbor base station list.
     * @return json string list stand for base station,null for error
     */
    public List<String> getNeighborBsList();

    /**
     * get current default base station.
     * @return json string stand for base station,null for error
     */
    public String getCurrDefaultBs();

    /**
     * lite reboot device terminal.
     *
     * @return
     */
    public boolean reboot();

    /**
     * power reboot device terminal.
     *
     * @return
     */
    public boolean powerReboot();

    /**
     * Set input method
     * @param id
     * @return
     */
    public boolean switchInputMethod(String id);
}
