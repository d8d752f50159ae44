/*
 * Runs each device manager through a real binder round trip under Robolectric. The first fresh
 * manager leaves the device service registered, and the test takes it as host. It then registers a
 * wrapper service whose getService hands out each manager binder inside RemoteBinder. A second
 * fresh manager picks up the wrapper, so each of its calls is marshalled by the generated proxy,
 * relayed by RemoteBinder and unmarshalled by the real stub, which checks that both sides agree on
 * the parcel layout.
 */
package com.dralero.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.ServiceManager;

import com.dralero.frame.aidl.IDeviceServer;
import com.dralero.frame.core.DeviceManager;
import com.dralero.frame.inf.IApplicationManager;
import com.dralero.frame.inf.IBootManager;
import com.dralero.frame.inf.IMobileNetworkManager;
import com.dralero.frame.inf.INetworkViewManager;
import com.dralero.frame.inf.IPluginLoader;
import com.dralero.frame.inf.IRouteManager;
import com.dralero.frame.inf.ISystemUtil;
import com.dralero.frame.inf.pm.PackageInstallObserver;
import com.dralero.frame.module.RouteInfo;
import com.dralero.util.IpAdrressUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * On a terminal the device service runs in another process, so every manager call goes through
 * the contracts' proxies and stubs: the same calls here cross a binder that hides the local object.
 */
@RunWith(RobolectricTestRunner.class)
public class FrameAcrossBinderTest {

    /** A binder of another process: it has no local interface, so asInterface gives the proxy. */
    public static final class RemoteBinder extends Binder {
        /**
         * The binder that actually serves the calls; this object only relays to it.
         */
        private final IBinder target;

        public RemoteBinder(IBinder target) {
            this.target = target;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Passing the same code, data, reply and flags on means the reply parcel the proxy
            // reads was written by the real stub.
            return target.transact(code, data, reply, flags);
        }
    }

    @Test
    public void managersWorkAcrossABinder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FrameJobsTest.freshDeviceManager(app);
        // host is the service registered by the first fresh manager, reached through asInterface.
        final IDeviceServer host = IDeviceServer.Stub.asInterface(ServiceManager.getService("dralero_device_service"));
        // Replaces the registered service, so managers created after this see the wrapper;
        // getSDKLevel passes straight through.
        ShadowServiceManager.addBinderService("dralero_device_service", IDeviceServer.class, new IDeviceServer.Stub() {
            public int getSDKLevel() throws RemoteException {
                return host.getSDKLevel();
            }

            public IBinder getService(int key) throws RemoteException {
                // Each manager binder is wrapped, so the manager built on it has no local object
                // and must go through its proxy.
                return new RemoteBinder(host.getService(key));
            }
        });
        // This must come after the replacement, or the manager would bind to the unwrapped
        // service.
        DeviceManager deviceManager = FrameJobsTest.freshDeviceManager(app);

        IRouteManager routes = (IRouteManager) deviceManager.getManager(DeviceManager.ROUTE_MANAGER);
        RouteInfo route = new RouteInfo();
        route.setIp("10.1.2.3");
        route.setDevice(2);
        // The gateway is stored as an int and read back as dotted text for device 2, so both
        // conversions cross the binder.
        route.setGateWay(IpAdrressUtils.ipToInt("10.1.2.1"));
        routes.setDefault(route);
        assertEquals("10.1.2.1", routes.getGateWay(2));

        INetworkViewManager view = (INetworkViewManager) deviceManager.getManager(DeviceManager.NETWORK_VIEW_MANAGER);
        view.setLocation(5, 7);
        view.setWaterMarkAlpha(0.5f);
        view.setWaterMarkDescriptionContent("Station 12");
        assertEquals(7, view.getLocationY());
        assertEquals(0.5f, view.getWaterMarkAlpha(), 0f);
        assertEquals("Station 12", view.getWaterMarDescriptionContent());
        // The watermark is expected to be on once its alpha and description are set.
        assertTrue(view.isWaterMarkOn());

        ISystemUtil system = (ISystemUtil) deviceManager.getManager(DeviceManager.SYSTEM_UTIL);
        assertTrue(system.switchInputMethod("com.henision.ime/.AsuraIme"));

        IBootManager boot = (IBootManager) deviceManager.getManager(DeviceManager.BOOT_MANAGER);
        assertTrue(boot.registPreferLauncher(app.getPackageName()));
        assertTrue(boot.unRegistPreferLauncher(app.getPackageName()));

        IMobileNetworkManager mobile = (IMobileNetworkManager) deviceManager.getManager(DeviceManager.MOBILE_NETWORK_MANAGER);
        // The id returned by insertAPN is passed straight into setDefaultAPN.
        assertTrue(mobile.setDefaultAPN(mobile.insertAPN("CT", "ctnet", "default")));

        PackageInfo archive = new PackageInfo();
        archive.packageName = "com.example.shop";
        archive.applicationInfo = new ApplicationInfo();
        archive.applicationInfo.packageName = archive.packageName;
        // Registers archive info for the path so the shadow package manager can parse the apk
        // without a real file.
        shadowOf(app.getPackageManager()).setPackageArchiveInfo("/sdcard/shop.apk", archive);
        final List<String> installed = new ArrayList<String>();
        IApplicationManager apps = (IApplicationManager) deviceManager.getManager(DeviceManager.APPLICATION_MANAGER);
        assertTrue(apps.installApkBackground("/sdcard/shop.apk", new PackageInstallObserver() {
            public void packageInstalled(String name, int returnCode) {
                installed.add(name + " " + returnCode);
            }
        }));
        // This is checked right after the call without idling the looper, so the observer must
        // have been called before installApkBackground returned.
        assertEquals(Arrays.asList("com.example.shop 1"), installed);

        File cpt = new File(app.getFilesDir(), "scale.cpt");
        FileWriter writer = new FileWriter(cpt);
        // A plugin description with key, name, class, version code and version name, one property
        // per line.
        writer.write("key=1500\nname=Scale\nclassName=com.example.plugin.Scale\nversionCode=3\nversionName=1.3\n");
        writer.close();
        final List<Integer> states = new ArrayList<Integer>();
        IPluginLoader loader = (IPluginLoader) deviceManager.getManager(DeviceManager.PLUGIN_LOADER);
        loader.installPlugin(cpt.getPath(), new IPluginLoader.PluginChangedStateChangeListener() {
            public void onStateChanged(int state) {
                states.add(state);
            }
        });
        // State changes are delivered through the main looper, so the looper is drained before the
        // list is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(0, 1, 2), states);
        // The version name from the description file shows up in the plugin list.
        assertEquals("1.3", loader.getPluginList().get(0).getVersionName());
    }
}
