package com.dralero.frame.deviceserver;

import android.content.Context;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;

import com.dralero.frame.aidl.ISystemService;

/**
 * Stand-in for the device service's system utilities (key 1028): the clock through
 * SystemClock.setCurrentTimeMillis, the flush as the host's sync command, the reboots through
 * PowerManager, the default input method in the secure setting.
 */
class SystemService extends ISystemService.Stub {
    private final Context context;

    SystemService(Context context) {
        this.context = context;
    }

    @Override
    public boolean setSystemTime(long millis) {
        return SystemClock.setCurrentTimeMillis(millis);
    }

    @Override
    public boolean fileSystemflush() {
        try {
            return Runtime.getRuntime().exec(new String[]{"sh", "-c", "sync"}).waitFor() == 0;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean reboot() {
        ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).reboot(null);
        return true;
    }

    @Override
    public boolean powerMgreboot() {
        ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).reboot("powerMgr");
        return true;
    }

    @Override
    public boolean switchInputMethod(String inputMethodId) {
        if (inputMethodId == null || inputMethodId.length() == 0) {
            return false;
        }
        return Settings.Secure.putString(context.getContentResolver(),
                Settings.Secure.DEFAULT_INPUT_METHOD, inputMethodId);
    }
}
