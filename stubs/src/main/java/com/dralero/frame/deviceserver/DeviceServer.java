package com.dralero.frame.deviceserver;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.dralero.frame.aidl.IDeviceServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowServiceManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the device-service program com.dralero.frame, a host that is not in this
 * repository. On a terminal it publishes this binder in the system ServiceManager as
 * "dralero_device_service" and hands one binder per manager key; here it runs in the same process
 * under Robolectric, and each key's Stub does the work on Robolectric's Android services (package
 * manager, settings, text to speech, files, the base-station lookup). ShadowDeviceServiceManager
 * publishes it for every Robolectric run, one host per application; ShadowNetworkControllerBinding
 * also serves the network-controller Service that NetWorkViewController binds. Keys without a Stub
 * answer null.
 */
public class DeviceServer extends IDeviceServer.Stub {
    public static final String SERVICE_NAME = "dralero_device_service";
    static final String PACKAGE = "com.dralero.frame";
    static final String NETWORK_CONTROLLER_ACTION = "com.dralero.frame.networkcontroller";
    private static final int SDK_LEVEL = 1;

    private static DeviceServer current;

    private final Application app;
    private final Map<Integer, IBinder> services = new HashMap<Integer, IBinder>();

    private DeviceServer(Application app) {
        this.app = app;
        NetWorkControllerService networkController = new NetWorkControllerService();
        services.put(1000, new PluginLoaderService(app));
        services.put(1024, new RouteService());
        services.put(1025, new TtsService(app));
        services.put(1026, networkController);
        services.put(1027, new BootService(app));
        services.put(1028, new SystemService(app));
        services.put(1029, new ApplicationService(app));
        services.put(1030, new MobileNetworkService(app));
        services.put(1031, new FileOperationService(app));
        services.put(1032, new BaseStationService(app));
        services.put(1033, new LcdService(app));
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(NETWORK_CONTROLLER_ACTION).setPackage(PACKAGE),
                new ComponentName(PACKAGE, PACKAGE + ".NetworkControllerService"), networkController);
    }

    /**
     * The host of the current application, started and published on first use.
     */
    static synchronized DeviceServer current() {
        Application app = RuntimeEnvironment.getApplication();
        if (current == null || current.app != app) {
            current = new DeviceServer(app);
            ShadowServiceManager.addBinderService(SERVICE_NAME, IDeviceServer.class, current);
        }
        return current;
    }

    @Override
    public int getSDKLevel() throws RemoteException {
        return SDK_LEVEL;
    }

    @Override
    public IBinder getService(int key) throws RemoteException {
        return services.get(key);
    }
}
