package com.dralero.frame.deviceserver;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import com.dralero.frame.aidl.ILcdControllService;

/**
 * Stand-in for the device service's backlight (key 1033) on the screen brightness setting: dark
 * keeps the brightness it finds and writes 0, light writes the kept value back (full if none).
 */
class LcdService extends ILcdControllService.Stub {
    private final Context context;
    private int brightness = 255;

    LcdService(Context context) {
        this.context = context;
    }

    @Override
    public boolean dark() {
        ContentResolver resolver = context.getContentResolver();
        int current = Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 0);
        if (current != 0) {
            brightness = current;
        }
        return Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 0);
    }

    @Override
    public boolean light() {
        return Settings.System.putInt(context.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS, brightness);
    }
}
