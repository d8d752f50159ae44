package com.dralero.smartpos.dev.impl;

/**
 * Receives the results that PinPadHandler dispatches, one method per message code.
 */
public interface PinCallback {
    public void readPinSuccess(byte[] pin);// 读取密码成功

    public void readPinTimeOut();// 读取密码超时

    public void readPinCancel();// 读取密码取消

    public void readPining(int flag, String msg);// 正在读取密码时返回标记位 标记位 --- <=0
    // 为取消或异常 ，>0 为进度条 ，maxprocess ，flag-1正常输入密码；flag为6取消输入密码；flag12输入密码超时；INPUT_EXCEPTION=13输入密码异常

    public void pindPadException(String msg);// 密码键盘异常

    public void readPinError();// 密码键盘未初始化 需要调用初始化init 方法

}
