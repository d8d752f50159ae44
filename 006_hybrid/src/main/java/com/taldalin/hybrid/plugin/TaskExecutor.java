/*
 * Posts each task to a main-looper Handler, so it runs on the UI thread no sooner than delay
 * milliseconds later.
 */
package com.taldalin.hybrid.plugin;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the UI thread after a delay in milliseconds.
 */
public class TaskExecutor {

    private static final Handler UI = new Handler(Looper.getMainLooper());

    public static void scheduleTaskOnUiThread(long delay, Runnable task) {
        UI.postDelayed(task, delay);
    }
}
