/*
 * Lets the pin pad act as an ordinary keyboard for an Android Context until closed.
 */
package com.dralero.mid.inf;

import android.content.Context;

/**
 * 密码键盘作普通键盘使用
 */
public interface PINPadNorKeyDevInf {

    /**
     * @param pname 注册键盘安全服务的包名
     */
    void openPinpadKeyboard(Context context, String pname) throws Exception;

    void closePinpadKeyboard() throws Exception;
}
