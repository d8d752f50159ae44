/*
 * Forwards debug and error messages unchanged to android.util.Log under the caller's tag.
 */
package com.taldalin.hybrid.util;

import android.util.Log;

/**
 * Log helper of the app: debug and error lines through android.util.Log.
 */
public class LogUtil {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
