package com.dralero.smartpos;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.henision.asura.AsuraService;
import com.henision.asura.IAsuraService;
import com.henision.mars.IMarsService;
import com.henision.mars.MarsService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Installs the camera and input-method stand-in apps in the current application's Robolectric package manager. */
public final class HenisionApps {
    private HenisionApps() {
    }

    public static MarsService installCamera() {
        return install(MarsService.class, "com.henision.mars", IMarsService.class.getName());
    }

    public static AsuraService installInputMethod() {
        return install(AsuraService.class, "com.henision.asura", IAsuraService.class.getName());
    }

    /** Declares the service under its action, as installing its app does, and answers binds to it. */
    private static <T extends Service> T install(Class<T> type, String packageName, String action) {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName component = new ComponentName(packageName, type.getName());
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(component);
        shadowOf(app.getPackageManager()).addIntentFilterForService(component, new IntentFilter(action));
        T service = Robolectric.setupService(type);
        Intent intent = new Intent(action).setPackage(packageName);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, component, service.onBind(intent));
        return service;
    }
}
