/*
 * Turns the pin pad's global plain-key mode on and off, and reports its state.
 */
package com.dralero.mid.inf;

/**
 * 密码键盘全局普通按键
 */
public interface PINPadGlobalNorKeyUtilInf {

    void openPinpadKeyboard() throws Exception;

    void closePinpadKeyboard() throws Exception;

    int pinpadKeyboardState() throws Exception;
}
