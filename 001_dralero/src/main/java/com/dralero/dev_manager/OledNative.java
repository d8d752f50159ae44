/*
 * Loads its native client library when the class initializes and declares one native display call.
 */
package com.dralero.dev_manager;

public class OledNative extends Utils {
    static {
        loadJniLib("libdm_oled_client.so");
    }

    public native int show(byte[] showText, byte[] test);
}
