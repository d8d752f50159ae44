package com.dralero.frame.deviceserver;

import android.os.IBinder;
import android.os.ServiceManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowServiceManager;

/**
 * Stand-in plumbing: starts the device-service host (DeviceServer) for the current application
 * when "dralero_device_service" is looked up, as the terminal's boot does; every other service and
 * availability is Robolectric's own. Registered in src/test/resources/robolectric.properties.
 */
@Implements(value = ServiceManager.class, isInAndroidSdk = false)
public class ShadowDeviceServiceManager extends ShadowServiceManager {

    @Implementation
    protected static IBinder getService(String name) {
        if (DeviceServer.SERVICE_NAME.equals(name)) {
            DeviceServer.current();
        }
        return ShadowServiceManager.getService(name);
    }
}
