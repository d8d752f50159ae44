package com.dralero.smartpos.sys;

/**
 * get app's system information interface
 */
public interface ISystemInf {

    /**
     * 获取pos终端唯一的psameID 注意 目前是16进制串
     *
     * @return 返回从其他app实例化的psam id
     */
    byte[] getPsamNo() throws Exception;


    /**
     * get device serialNo.
     *
     * @return
     */
    String readSerialNum() throws Exception;

    /**
     * get device manufacture serialNo.
     *
     * @return
     */
    String readManuSerialNum() throws Exception;

    /**
     * get device version.
     *
     * @return
     */
    String getDevVer() throws Exception;

    /**
     * 获取当前的SDK版本号
     *
     * @return 返回当前版本号
     */
    String getCurSdkVer();

    /**
     * 打开密码键盘，将使整个显示区保持指定
     * Version 的nLockWholeScreen为true的状态
     *
     * 联机PIN输入，可以调用openPinpadKeyboard()后，再调用IConsumerDev里面带Listener的联机PIN输入方法cardPressPin(long, CallbackListener),
     * 这样输完密码后，不会回调onPinResult().
     * 请注意在联机PIN输入的CallbackListener的onResult调用结束后调用closePinpadKeyboard(), 所以需要在应用层传入相应的CallbackListener，在用该回调函数去执行closePinpadKeyboard();
     */
    void openPinpadKeyboard() throws Exception;

    /**
     * 关闭pinpad键盘.
     */
    void closePinpadKeyboard() throws Exception;

    /**
     * 获取pinpad键盘的状态.
     *
     * @return
     * 0——已关闭,未打开密码键盘
     * 非0——已打开
     */
    int pinpadKeyboardState() throws Exception;

    /**
     * Like every member except getCurSdkVer, this declares throws Exception, so callers must
     * handle a checked exception.
     */
    void release() throws Exception;
}
