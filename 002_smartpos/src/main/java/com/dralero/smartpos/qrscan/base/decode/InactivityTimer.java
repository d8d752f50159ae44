/*
 * Finishes the given Activity five minutes (300000 ms) after construction unless shutdown is
 * called first; the task is posted to the main looper, so finish runs on the UI thread.
 */
package com.dralero.smartpos.qrscan.base.decode;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.dralero.smartpos.aidl.qrscan.CameraBean;

/**
 * @ClassName: InactivityTimer
 * @Description: 扫码空闲计时，超时后关闭扫码界面
 */
public class InactivityTimer {

    private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable finishTask;

    public InactivityTimer(final Activity activity, CameraBean cameraBean) {
        finishTask = new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        };
        handler.postDelayed(finishTask, INACTIVITY_DELAY_MS);
    }

    /**
     * @Description: 停止计时
     */
    public void shutdown() {
        // Removes only this timer's pending task; calling it twice, or after the task has run, has
        // no effect.
        handler.removeCallbacks(finishTask);
    }
}
