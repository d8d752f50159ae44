/*
 * Runs each frame job end to end under Robolectric. setUp rebuilds the DeviceManager singleton for
 * every test through freshDeviceManager. Each test then fetches one manager by its DeviceManager
 * key, casts it to its interface, drives it and checks the effect on shadowed Android state:
 * package manager, settings, started services, power manager and files. Because DeviceManager
 * keeps its instance and server in statics, forgetDeviceManager must run before getInstance, or a
 * test would reuse the connection made for an earlier test's application. Tests whose results
 * arrive through the main thread idle the main looper before asserting, and other test classes
 * reuse freshDeviceManager.
 */
package com.dralero.frame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.dralero.VersionControl;
import com.dralero.frame.aidl.NetWorkViewController;
import com.dralero.frame.core.DeviceManager;
import com.dralero.frame.inf.IApplicationManager;
import com.dralero.frame.inf.IBaseStationManager;
import com.dralero.frame.inf.IBootManager;
import com.dralero.frame.inf.IFileOperationManager;
import com.dralero.frame.inf.ILcdController;
import com.dralero.frame.inf.IMobileNetworkManager;
import com.dralero.frame.inf.INetworkViewManager;
import com.dralero.frame.inf.IPluginLoader;
import com.dralero.frame.inf.IRouteManager;
import com.dralero.frame.inf.ISystemUtil;
import com.dralero.frame.inf.pm.PackageInstallObserver;
import com.dralero.frame.inf.pm.PackageUnistallObserver;
import com.dralero.frame.module.RouteInfo;
import com.dralero.mid.exception.UnSupportInterfaceException;
import com.dralero.net.AirplaneEnabler;
import com.dralero.util.IpAdrressUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The frame jobs (applications, boot start, file operations, LCD, mobile network and airplane mode,
 * network view, plugins, routes, system util, base stations, version control), each through
 * DeviceManager and its managers on the device-service stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class FrameJobsTest {
    /**
     * The Robolectric application of the current test; setUp replaces it before each test.
     */
    private Application app;
    /**
     * Rebuilt before each test by setUp through freshDeviceManager, so it is always bound to the
     * current application.
     */
    private DeviceManager deviceManager;

    /** DeviceManager keeps its instance and server in statics, which outlive each test's application. */
    public static DeviceManager freshDeviceManager(Context context) throws Exception {
        // Clearing first makes getInstance build a new instance for the given context instead of
        // returning the cached one.
        forgetDeviceManager();
        return DeviceManager.getInstance(context);
    }

    /** Drops those statics, so that the next getInstance connects to the device service again. */
    public static void forgetDeviceManager() throws Exception {
        // The names must match DeviceManager's private statics exactly; getDeclaredField throws
        // NoSuchFieldException if one is renamed, which fails every test in setUp.
        for (String name : new String[]{"instance", "deviceServer"}) {
            Field field = DeviceManager.class.getDeclaredField(name);
            // setAccessible lets reflection write the private field, and passing null as the
            // target is how a static field is set.
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    @Before
    public void setUp() throws Exception {
        // Robolectric gives each test a new application, which is why the statics cached against
        // the previous one are dropped next.
        app = RuntimeEnvironment.getApplication();
        deviceManager = freshDeviceManager(app);
    }

    @Test
    public void applicationsInstallDisableAndUninstallInBackground() throws Exception {
        IApplicationManager apps = (IApplicationManager) deviceManager.getManager(DeviceManager.APPLICATION_MANAGER);
        PackageManager pm = app.getPackageManager();
        PackageInfo archive = new PackageInfo();
        archive.packageName = "com.example.shop";
        archive.applicationInfo = new ApplicationInfo();
        archive.applicationInfo.packageName = archive.packageName;
        // Registers archive info for this path, so the package manager can read the package name
        // from the APK path without a real file.
        shadowOf(pm).setPackageArchiveInfo("/sdcard/shop.apk", archive);
        // Both observers append "name code" here, so the count and order of callbacks are checked
        // in one assertion.
        final List<String> results = new ArrayList<String>();

        // The package is visible right after this returns, so the install has finished by the time
        // the call comes back.
        assertTrue(apps.installApkBackground("/sdcard/shop.apk", new PackageInstallObserver() {
            public void packageInstalled(String name, int returnCode) {
                results.add(name + " " + returnCode);
            }
        }));
        assertEquals("com.example.shop", pm.getPackageInfo("com.example.shop", 0).packageName);
        assertTrue(apps.disableApp("com.example.shop"));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getApplicationEnabledSetting("com.example.shop"));

        assertTrue(apps.uninstallApkBackground("com.example.shop", new PackageUnistallObserver() {
            public void packageDeleted(String name, int returnCode) {
                results.add(name + " " + returnCode);
            }
        }));
        // The looper is never idled in this test, so both callbacks must already have run; each
        // reports code 1, and the install callback comes first.
        assertEquals(Arrays.asList("com.example.shop 1", "com.example.shop 1"), results);
        // Uninstalling must remove the package from the installed list, not just leave it
        // disabled.
        for (PackageInfo info : pm.getInstalledPackages(0)) {
            assertFalse(info.packageName.equals("com.example.shop"));
        }
    }

    @Test
    public void bootStartsTheRegisteredServiceAndActivity() throws Exception {
        IBootManager boot = (IBootManager) deviceManager.getManager(DeviceManager.BOOT_MANAGER);
        // Only an action is given here, yet the started intent checked below is limited to the
        // app's own package.
        assertTrue(boot.registService("com.taldalin.hybrid.SYNC"));
        assertTrue(boot.registActivity(app.getPackageName(), "com.taldalin.hybrid.activity.PreludeActivity"));
        // Drops services started earlier, so getNextStartedService returns the one started by the
        // boot broadcast.
        shadowOf(app).clearStartedServices();

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The broadcast is delivered through the main looper; idling runs the receiver, which
        // starts the registered service and activity.
        shadowOf(Looper.getMainLooper()).idle();

        Intent service = shadowOf(app).getNextStartedService();
        assertEquals("com.taldalin.hybrid.SYNC", service.getAction());
        assertEquals(app.getPackageName(), service.getPackage());
        assertEquals("com.taldalin.hybrid.activity.PreludeActivity",
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The first call removes the registration; the second finds nothing registered and returns
        // false.
        assertTrue(boot.unRegistService("com.taldalin.hybrid.SYNC"));
        assertFalse(boot.unRegistService("com.taldalin.hybrid.SYNC"));
    }

    @Test
    public void fileOperationsCopyMoveChmodListAndDelete() throws Exception {
        IFileOperationManager files = (IFileOperationManager) deviceManager.getManager(DeviceManager.FILE_OPERATION_MANAGER);
        // The work directory lies under the app's files directory, so every path the manager gets
        // is a real host path.
        String dir = new File(app.getFilesDir(), "work").getPath();
        // The work directory does not exist yet, so this must also create the missing parent
        // before the FileWriter below can succeed.
        assertTrue(files.mkdirs(dir + "/in"));
        FileWriter writer = new FileWriter(dir + "/in/a.txt");
        writer.write("receipt");
        writer.close();

        // A whole directory is copied, so copy/a.txt exists afterwards, and the move below depends
        // on it.
        assertTrue(files.copy(dir + "/in", dir + "/copy"));
        assertTrue(files.move(dir + "/copy/a.txt", dir + "/b.txt"));
        // The mode is an octal string: 640 gives the owner read and write, the group read and
        // others nothing, which is the rw-r----- checked next.
        assertTrue(files.chmod(dir + "/b.txt", "640"));
        assertEquals("rw-r-----", PosixFilePermissions.toString(Files.getPosixFilePermissions(new File(dir, "b.txt").toPath())));
        // The content survives the copy and the move unchanged.
        assertEquals("receipt", new String(Files.readAllBytes(new File(dir, "b.txt").toPath()), "UTF-8"));
        // Bare names come back, not paths; sorting makes the check independent of listing order.
        String[] listed = files.listFiles(dir);
        Arrays.sort(listed);
        assertArrayEquals(new String[]{"b.txt", "copy", "in"}, listed);
        // The in directory still holds a.txt, so delete has to remove a non-empty directory.
        assertTrue(files.delete(dir + "/in"));
        assertFalse(new File(dir, "in").exists());

        // The copy directory is empty now that a.txt has moved out; it becomes files/usb_device,
        // and after mounting, files/usb lists as empty as well.
        assertTrue(files.move(dir + "/copy", new File(app.getFilesDir(), "usb_device").getPath()));
        assertTrue(files.mountUsbDevice());
        assertArrayEquals(new String[0], files.listFiles(new File(app.getFilesDir(), "usb").getPath()));
        assertTrue(files.umountUsbDevice());
        // The second umount fails because nothing is mounted any more.
        assertFalse(files.umountUsbDevice());
    }

    @Test
    public void lcdDarkAndLightRestoreTheBrightness() throws Exception {
        ILcdController lcd = (ILcdController) deviceManager.getManager(DeviceManager.LCD_CONTROLLER);
        // Seeds a known brightness, so light can be shown to restore 120 rather than set a
        // default.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 120);
        // dark sets the brightness to 0 and must keep the earlier 120 for light to bring back.
        lcd.dark();
        assertEquals(0, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        lcd.light();
        assertEquals(120, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
    }

    @Test
    public void mobileNetworkKeepsTheApnTable() throws Exception {
        IMobileNetworkManager mobile = (IMobileNetworkManager) deviceManager.getManager(DeviceManager.MOBILE_NETWORK_MANAGER);
        // insertAPN returns the new row id, which is at least 1.
        int id = mobile.insertAPN("CT VPDN", "ctnet", "default");
        assertTrue(id >= 1);
        assertTrue(mobile.setDefaultAPN(id));
        assertTrue(mobile.setVPDN("user@vpdn", "secret"));
        // deleteApn returns the number of rows removed, 1 here; once the row is gone,
        // setDefaultAPN fails and deleteApn returns -1 rather than 0.
        assertEquals(1, mobile.deleteApn(id));
        assertFalse(mobile.setDefaultAPN(id));
        assertEquals(-1, mobile.deleteApn(id));
    }

    @Test
    public void networkViewStateIsSharedByTheManagerAndTheBoundController() throws Exception {
        INetworkViewManager view = (INetworkViewManager) deviceManager.getManager(DeviceManager.NETWORK_VIEW_MANAGER);
        // These values are written through the manager and must be visible to the controller bound
        // separately below.
        view.setLocation(10, 20);
        view.setClockViewEnable(false);
        view.setWaterMarkLogoContent("POS");
        assertFalse(view.isClockViewEnable());
        // Setting a logo content is enough to turn the watermark on.
        assertTrue(view.isWaterMarkOn());

        final boolean[] connected = new boolean[1];
        // A separate controller binds to the device service; its connected callback only runs once
        // the main looper is idled.
        NetWorkViewController controller = new NetWorkViewController(app);
        controller.initConnection(new NetWorkViewController.OnServiceStateChangeListener() {
            public void connected() {
                connected[0] = true;
            }

            public void disConnected() {
            }

            public void onConnectedError(Exception e) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(connected[0]);
        // The controller reads back the Y of 20 set through the manager, which shows the state is
        // shared.
        assertEquals(20, controller.getViewY());
        // restore resets the shared state, and the manager then sees location 0, the clock shown
        // and the watermark off.
        controller.restore();
        assertEquals(0, view.getLocationX());
        assertTrue(view.isClockViewEnable());
        assertFalse(view.isWaterMarkOn());
    }

    @Test
    public void pluginsInstallUpdateRefuseDowngradeAndUninstall() throws Exception {
        IPluginLoader loader = (IPluginLoader) deviceManager.getManager(DeviceManager.PLUGIN_LOADER);
        // Collects, in order, every state reported by all the calls that follow.
        final List<Integer> states = new ArrayList<Integer>();
        IPluginLoader.PluginChangedStateChangeListener listener = new IPluginLoader.PluginChangedStateChangeListener() {
            public void onStateChanged(int state) {
                states.add(state);
            }
        };
        // Both files carry the same className, version 2 first; the first install reports 0, 1, 2,
        // the second ends at -1, and only version 2 stays listed.
        loader.installPlugin(plugin("2"), listener);
        loader.installPlugin(plugin("1"), listener);
        // Idling runs any state callbacks posted to the main looper before the list is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(0, 1, 2, 0, 1, -1), states);
        assertEquals(1, loader.getPluginList().size());
        assertEquals(2, loader.getPluginList().get(0).getVersionCode());

        states.clear();
        // The first uninstall reports 0, 3, 4; the second finds no plugin and reports 0 then
        // -1000.
        loader.uninstallPlugin("com.example.plugin.Scale", listener);
        loader.uninstallPlugin("com.example.plugin.Scale", listener);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(0, 3, 4, 0, -1000), states);
        assertTrue(loader.getPluginList().isEmpty());
    }

    /**
     * Writes a descriptor file named after the version; calls differ only in versionCode, and the
     * uninstall above identifies the plugin by its className.
     */
    private String plugin(String versionCode) throws Exception {
        File file = new File(app.getFilesDir(), "scale" + versionCode + ".cpt");
        FileWriter writer = new FileWriter(file);
        writer.write("key=1500\nname=Scale\nclassName=com.example.plugin.Scale\nversionCode=" + versionCode + "\n");
        writer.close();
        return file.getPath();
    }

    @Test
    public void routesGiveTheGatewayUntilMultiNetworkIsTurnedOff() throws Exception {
        IRouteManager routes = (IRouteManager) deviceManager.getManager(DeviceManager.ROUTE_MANAGER);
        RouteInfo info = new RouteInfo();
        info.setIp("10.1.2.3");
        info.setDevice(1);
        // The gateway is stored as an int from IpAdrressUtils.ipToInt and comes back from
        // getGateWay as a dotted string.
        info.setGateWay(IpAdrressUtils.ipToInt("10.1.2.1"));
        // Multi-network is switched on before the route is added; getGateWay looks up by device
        // number, so device 2, which has no route, gives null.
        routes.toggleMultiNetwork(true);
        routes.addRoute(info);
        assertTrue(routes.isMultiNetworkEnable());
        assertEquals("10.1.2.1", routes.getGateWay(1));
        assertNull(routes.getGateWay(2));
        // Switching multi-network off makes getGateWay return null even for device 1's route.
        routes.toggleMultiNetwork(false);
        assertNull(routes.getGateWay(1));
    }

    @Test
    public void systemUtilSetsTheClockRebootsAndSwitchesInputMethod() throws Exception {
        ISystemUtil system = (ISystemUtil) deviceManager.getManager(DeviceManager.SYSTEM_UTIL);
        // One minute ahead of the shadow clock; setSystemTime must move Robolectric's
        // elapsedRealtime to exactly this value.
        long target = SystemClock.elapsedRealtime() + 60000;
        assertTrue(system.setSystemTime(target));
        assertEquals(target, SystemClock.elapsedRealtime());
        assertTrue(system.fileSystemflush());
        // The shadow power manager records a single reboot with the reason powerMgr.
        assertTrue(system.powerMgreboot());
        assertEquals(Arrays.asList("powerMgr"), shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).getRebootReasons());
        // The component string is stored verbatim as the secure default input method setting.
        assertTrue(system.switchInputMethod("com.henision.ime/.AsuraIme"));
        assertEquals("com.henision.ime/.AsuraIme",
                Settings.Secure.getString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD));
    }

    @Test
    public void baseStationsOfTheMc2716ModemComeFromItsRadioLog() throws Exception {
        IBaseStationManager stations = (IBaseStationManager) deviceManager.getManager(DeviceManager.BASE_STATION_MANAGER);
        // Before the modem property and log are set, this returns the fallback string.
        assertEquals("000-000-000-000", stations.getCurrentBaseStation());

        // The product property and the log file named by the DRALERO_MODEM environment variable
        // feed the lookups below, so the test needs that variable set.
        ShadowSystemProperties.override("ct.3g.product", "MC2716");
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId("460030912121001");
        FileWriter modem = new FileWriter(System.getenv("DRALERO_MODEM"));
        // The current station is MCC-SID-NID-Base ID, here 460-13824-1-2345; the neighbour line
        // gives 101 and 102, each joined to the same MCC, SID and NID.
        modem.write("D/AT( 812): MCC:460, MNC:03\nD/AT( 812): SID:13824,\nD/AT( 812): NID:1,\n"
                + "D/AT( 812): Base ID:2345, Pilot PN:12\nD/AT( 812): Neighbor Set:\nD/AT( 812): AT<3,101 5,102 7\n");
        modem.close();
        try {
            assertEquals("460-13824-1-2345", stations.getCurrentBaseStation());
            // Copied into a list and sorted, so no order of the nearby stations is relied on.
            List<String> nearby = new ArrayList<String>(stations.getNearbyBaseStations());
            Collections.sort(nearby);
            assertEquals(Arrays.asList("460-13824-1-101", "460-13824-1-102"), nearby);
            // The default-station lookup still returns the fallback even with the log present.
            assertEquals("000-000-000-000", stations.getCurrentDefaultBaseStation());
        } finally {
            // Removes the log so later tests see no modem data.
            new File(System.getenv("DRALERO_MODEM")).delete();
            // As root the AT command's redirection leaves a plain file where the modem's tty would be.
            File tty = new File("/dev/ttyUSB1");
            if (tty.isFile()) {
                tty.delete();
            }
        }
    }

    @Test
    public void versionControlRefusesTheInterface() throws Exception {
        try {
            // fail only runs if the call returns normally instead of throwing
            // UnSupportInterfaceException.
            VersionControl.throwInterfaceException();
            fail();
        } catch (UnSupportInterfaceException expected) {
        }
    }

    @Test
    public void airplaneModeIsSetThroughTheMobileNetworkManager() {
        // Built directly on the application; isEnabled must read back what setEnable wrote, in
        // both directions.
        AirplaneEnabler airplane = new AirplaneEnabler(app);
        airplane.setEnable(true);
        assertTrue(airplane.isEnabled());
        airplane.setEnable(false);
        assertFalse(airplane.isEnabled());
    }
}
