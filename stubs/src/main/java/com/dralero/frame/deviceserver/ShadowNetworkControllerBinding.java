package com.dralero.frame.deviceserver;

import android.content.Intent;
import android.content.ServiceConnection;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Stand-in plumbing: a bind to the device-service program's network-controller Service
 * (com.dralero.frame.networkcontroller) starts the host for the current application, which
 * answers it with its key-1026 Stub; every other bind is Robolectric's own. Registered in
 * src/test/resources/robolectric.properties.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class ShadowNetworkControllerBinding extends ShadowContextImpl {

    @Implementation
    @Override
    protected boolean bindService(Intent intent, ServiceConnection conn, int flags) {
        if (DeviceServer.NETWORK_CONTROLLER_ACTION.equals(intent.getAction())
                && DeviceServer.PACKAGE.equals(intent.getPackage())) {
            DeviceServer.current();
        }
        return super.bindService(intent, conn, flags);
    }
}
