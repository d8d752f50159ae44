/*
 * A singleton wrapper over android.util.Base64 with NO_WRAP, so encoded text never has line breaks
 * and decode expects the same form; the instance holds no state.
 */
package com.dralero.smartpos.util.sign;

import android.util.Base64;

/**
 * Base64编解码（不换行）
 */
public class Base64Util {

    private static Base64Util util;

    public static synchronized Base64Util getInstance() {
        if (util == null) {
            util = new Base64Util();
        }
        return util;
    }

    public String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public byte[] decode(String data) {
        return Base64.decode(data, Base64.NO_WRAP);
    }
}
