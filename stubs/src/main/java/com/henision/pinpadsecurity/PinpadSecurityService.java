/*
 * Stand-in for the PIN-pad security app (the service that answers the action
 * com.henision.pinpadsecurity.IPinpadSecurityService on the terminal; that app is not in this
 * repository). There is no PIN pad behind it: it keeps which app the pad serves as a plain keypad
 * (loadKey) until the pad is put back into its secure state (init), so that a run can read what
 * the service was told.
 */
package com.henision.pinpadsecurity;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PinpadSecurityService extends Service {

    private String keypadApp;

    private final IPinpadSecurityService.PinpadSecurityStub binder = new IPinpadSecurityService.PinpadSecurityStub() {
        @Override
        public void init() {
            keypadApp = null;
        }

        @Override
        public void loadKey(String packageName) {
            keypadApp = packageName;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** The package of the app the pad serves as a plain keypad, or null in the secure state. */
    public String getKeypadApp() {
        return keypadApp;
    }
}
