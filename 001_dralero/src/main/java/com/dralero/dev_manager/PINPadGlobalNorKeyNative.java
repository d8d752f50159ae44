/*
 * Loads its native client library at class initialization and declares static native calls to
 * open, close and query the keyboard.
 */
package com.dralero.dev_manager;

public class PINPadGlobalNorKeyNative extends Utils {
    static {
        loadJniLib("libdm_norkey_dev_client.so");
    }

    public static native int pinpadKeybordOpen();

    public static native int pinpadKeybordClose();

    public static native byte[] pinpadKeybordState();
}
