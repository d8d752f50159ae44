/*
 * Stand-in for the input-method app (the service that answers the action
 * com.henision.asura.IAsuraService on the terminal; that app is not in this repository). It draws
 * no panel: it keeps what the SDK asked for, the app it serves, the panel's place and size, and the
 * input mode, so that a run can read what the input method was told.
 */
package com.henision.asura;

import android.app.Service;
import android.content.Intent;
import android.graphics.Rect;
import android.os.IBinder;

public class AsuraService extends Service {

    private String app;
    private Rect panel;
    private int inputMode = -1;

    private final IAsuraService.Stub binder = new IAsuraService.Stub() {
        @Override
        public void setAttribute(int left, int top, int width, int height) {
            panel = new Rect(left, top, left + width, top + height);
        }

        @Override
        public void setInputMode(int mode) {
            inputMode = mode;
        }

        @Override
        public void registApp(String packageName) {
            app = packageName;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** The package of the app registered last, or null. */
    public String getApp() {
        return app;
    }

    /** The panel's bounds on the screen, or null before any setAttribute. */
    public Rect getPanel() {
        return panel;
    }

    /** The input mode set last, -1 before any. */
    public int getInputMode() {
        return inputMode;
    }
}
