/*
 * Declares opening a pin pad keyboard with an Android Context, and closing it again.
 */
package com.dralero.smartpos.dev;

import android.content.Context;

/**
 * 普通键盘(有外接屏)
 */
public interface IPINPadNorKeyDev {


    public void openPinpadKeyboard(Context context) throws Exception;


    public void closePinpadKeyboard() throws Exception;

}
