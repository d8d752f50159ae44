/*
 * Each test builds a fresh DeviceManager through FrameJobsTest and drives one failure: unknown
 * keys, a device service that is unavailable or dying, refused arguments, and a network controller
 * that is unconnected or cannot be bound. Each failure must show up as the asserted exception, a
 * false or -1 result, or the asserted callback values.
 */
package com.dralero.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Binder;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.PowerManager;
import android.os.RemoteException;

import com.dralero.frame.aidl.IDeviceServer;
import com.dralero.frame.aidl.NetWorkViewController;
import com.dralero.frame.core.DeviceManager;
import com.dralero.frame.exception.PluginStateIllegalExcetion;
import com.dralero.frame.inf.IApplicationManager;
import com.dralero.frame.inf.IBootManager;
import com.dralero.frame.inf.IFileOperationManager;
import com.dralero.frame.inf.IMobileNetworkManager;
import com.dralero.frame.inf.IPluginLoader;
import com.dralero.frame.inf.ISystemUtil;
import com.dralero.frame.inf.pm.PackageInstallObserver;
import com.dralero.frame.module.BootDescriptor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The frame's error paths: keys that no manager has, a device service that is gone, arguments the service refuses. */
@RunWith(RobolectricTestRunner.class)
public class FrameErrorPathsTest {
    /**
     * Robolectric's application, fetched again before each test.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void keysWithoutAManagerAreNotFound() throws Exception {
        DeviceManager deviceManager = FrameJobsTest.freshDeviceManager(app);
        // fail inside the try turns a returned manager into a test failure; only
        // PluginNotFoundException counts as expected.
        for (int key : new int[]{1500, 5, 2000}) {
            try {
                deviceManager.getManager(key);
                fail("key " + key);
            } catch (PluginStateIllegalExcetion.PluginNotFoundException expected) {
            }
        }
    }

    @Test
    public void withoutTheServiceNoManagerIsHandedOut() throws Exception {
        // Marking the service unavailable before the manager is built leaves it no service to ask
        // for managers.
        ShadowServiceManager.setServiceAvailability("dralero_device_service", false);
        DeviceManager deviceManager = FrameJobsTest.freshDeviceManager(app);
        try {
            deviceManager.getManager(DeviceManager.FILE_OPERATION_MANAGER);
            fail();
        } catch (PluginStateIllegalExcetion.PluginNotFoundException expected) {
        }
    }

    /** A service that dies after handing out its binders: the call reconnects, finds none and gives its fallback. */
    @Test
    public void aManagerWhoseServiceDiedGivesItsFallback() throws Exception {
        // As in the binder test, a manager is built once before the service is replaced.
        FrameJobsTest.freshDeviceManager(app);
        ShadowServiceManager.addBinderService("dralero_device_service", IDeviceServer.class, new IDeviceServer.Stub() {
            public int getSDKLevel() {
                return 1;
            }

            public IBinder getService(int key) {
                // Every manager binder handed out is dead: it fails pings and throws
                // DeadObjectException on any call.
                return new DeadBinder();
            }
        });
        DeviceManager deviceManager = FrameJobsTest.freshDeviceManager(app);
        ISystemUtil system = (ISystemUtil) deviceManager.getManager(DeviceManager.SYSTEM_UTIL);
        // Taking the service away after the manager exists means the reconnect the call attempts
        // finds nothing.
        ShadowServiceManager.setServiceAvailability("dralero_device_service", false);

        assertFalse(system.reboot());
        // The shadow power manager counts reboots, which shows the fallback did not reboot.
        assertEquals(0, shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).getTimesRebooted());
    }

    /**
     * A Binder subclass with no attached interface, so asInterface gives a proxy whose calls reach
     * onTransact.
     */
    private static final class DeadBinder extends Binder {
        @Override
        public boolean pingBinder() {
            return false;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            throw new DeadObjectException();
        }
    }

    @Test
    public void badArgumentsAreRefused() throws Exception {
        DeviceManager deviceManager = FrameJobsTest.freshDeviceManager(app);
        final List<String> installs = new ArrayList<String>();
        IApplicationManager apps = (IApplicationManager) deviceManager.getManager(DeviceManager.APPLICATION_MANAGER);
        assertFalse(apps.installApkBackground("/sdcard/none.apk", new PackageInstallObserver() {
            public void packageInstalled(String name, int returnCode) {
                installs.add(name + " " + returnCode);
            }
        }));
        // The observer is still called, with a null package name and code -2, before the call
        // returns false.
        assertEquals(Arrays.asList("null -2"), installs);
        assertFalse(apps.installApkForeground("/sdcard/none.apk"));
        assertFalse(apps.enableApp("com.example.none"));

        IFileOperationManager files = (IFileOperationManager) deviceManager.getManager(DeviceManager.FILE_OPERATION_MANAGER);
        File file = new File(app.getFilesDir(), "a.txt");
        file.createNewFile();
        // rw is not an octal mode, and the other file calls name a path that does not exist.
        assertFalse(files.chmod(file.getPath(), "rw"));
        assertFalse(files.chmod(file.getPath() + ".none", "644"));
        assertFalse(files.copy(file.getPath() + ".none", file.getPath() + ".copy"));
        assertFalse(files.mountUsbDevice());

        IMobileNetworkManager mobile = (IMobileNetworkManager) deviceManager.getManager(DeviceManager.MOBILE_NETWORK_MANAGER);
        // An empty second argument gives -1 instead of an id.
        assertEquals(-1, mobile.insertAPN("CT", "", "default"));
        // A null second argument is refused.
        assertFalse(mobile.setVPDN("user", null));

        ISystemUtil system = (ISystemUtil) deviceManager.getManager(DeviceManager.SYSTEM_UTIL);
        // An empty input method name is refused.
        assertFalse(system.switchInputMethod(""));

        IBootManager boot = (IBootManager) deviceManager.getManager(DeviceManager.BOOT_MANAGER);
        BootDescriptor unknown = new BootDescriptor();
        unknown.setType("widget");
        // A descriptor type the boot manager does not know is refused.
        assertFalse(boot.regist(unknown));
        try {
            // Unregistering an activity of another package throws IllegalAccessError instead of
            // returning false.
            boot.unRegistActivity("com.example.other", "com.example.other.Main");
            fail();
        } catch (IllegalAccessError expected) {
        }

        final List<Integer> states = new ArrayList<Integer>();
        IPluginLoader loader = (IPluginLoader) deviceManager.getManager(DeviceManager.PLUGIN_LOADER);
        // a.txt is empty rather than a plugin description, so installing it must fail.
        loader.installPlugin(file.getPath(), new IPluginLoader.PluginChangedStateChangeListener() {
            public void onStateChanged(int state) {
                states.add(state);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        // The listener sees 0 and then -2, where the successful install in the binder test saw 0,
        // 1, 2.
        assertEquals(Arrays.asList(0, -2), states);
    }

    @Test
    public void theNetworkControllerRefusesReadsBeforeItIsConnected() throws Exception {
        try {
            // Reading before initConnection throws IllegalAccessError.
            new NetWorkViewController(app).getViewX();
            fail();
        } catch (IllegalAccessError expected) {
        }
    }

    @Test
    public void aNetworkControllerThatCannotBeBoundReportsAnError() {
        // Makes binding to this action fail, so initConnection cannot connect.
        shadowOf(app).declareActionUnbindable("com.dralero.frame.networkcontroller");
        final List<Exception> errors = new ArrayList<Exception>();
        new NetWorkViewController(app).initConnection(new NetWorkViewController.OnServiceStateChangeListener() {
            public void connected() {
            }

            public void disConnected() {
            }

            public void onConnectedError(Exception e) {
                errors.add(e);
            }
        });
        // The error callback arrives through the main looper, hence the drain; exactly one error
        // is expected, and the connection callbacks add nothing to the list.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, errors.size());
    }
}
