/*
 * Checks each system job through the interface SysImplFactory returns, against Robolectric's
 * platform services. The jobs covered are the clock and WifiManager, the PIN-pad keyboard state,
 * the network view's position, a multi-network route, the log4j file and the input method panel.
 * setUp clears the static instance fields of three implementation classes, so no singleton built
 * for an earlier test's Application is reused. The last test repeats some of these calls with
 * out-of-range values and without an installed input method, and expects refusals instead of
 * changes.
 */
package com.dralero.smartpos.sys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Rect;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.dralero.frame.FrameJobsTest;
import com.dralero.frame.aidl.NetWorkViewController;
import com.dralero.frame.module.RouteInfo;
import com.dralero.smartpos.HenisionApps;
import com.dralero.smartpos.bean.Log4jConfigBean;
import com.dralero.smartpos.sys.impl.SysImplFactory;
import com.dralero.util.IpAdrressUtils;
import com.henision.asura.AsuraService;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Calendar;

/**
 * The system jobs (clock and Wi-Fi, system info, network view, routes, log file, input method),
 * each through SysImplFactory as an app calls it.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemJobsTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        FrameJobsTest.freshDeviceManager(app);
        // the factories' singletons outlive each test's application
        for (String impl : new String[]{"SystemSettingImpl", "MultiNetInfImpl", "InputMethodCtrlImpl"}) {
            // Each class holds its singleton in a static field named instance; nulling it makes
            // the next factory call build a new one with this test's app.
            ReflectionHelpers.setStaticField(Class.forName("com.dralero.smartpos.sys.impl." + impl), "instance", null);
        }
    }

    @Test
    public void systemTimeIsSetFromYearToSecondAndWifiSwitches() throws Exception {
        ISystemSetting setting = SysImplFactory.getSystemSetting(app);
        // Months count from 1 here: 12 is matched below by Calendar.DECEMBER, whose Calendar value
        // is 11.
        assertTrue(setting.setSystemTime(2026, 12, 24, 10, 20, 30));
        Calendar expected = Calendar.getInstance();
        expected.clear();
        expected.set(2026, Calendar.DECEMBER, 24, 10, 20, 30);
        // the clock keeps the milliseconds of the moment it was first set
        assertEquals(expected.getTimeInMillis(), SystemClock.elapsedRealtime(), 999);

        setting.openWifi();
        // Wi-Fi is checked through the platform WifiManager that Robolectric keeps in memory, so
        // the two calls must leave it on and then off.
        assertTrue(((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).isWifiEnabled());
        setting.closewifi();
        assertFalse(((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).isWifiEnabled());
    }

    @Test
    public void systemInfoReadsThePsamNumberAndVersionAndOpensTheKeyboard() throws Exception {
        ISystemInf info = SysImplFactory.getSystemInf();
        assertEquals(16, info.getPsamNo().length);
        assertEquals("1.0.3", info.getCurSdkVer());
        assertEquals("1.0.0", info.getDevVer());
        info.openPinpadKeyboard();
        assertEquals(1, info.pinpadKeyboardState());
        info.closePinpadKeyboard();
        assertEquals(0, info.pinpadKeyboardState());
    }

    @Test
    public void networkViewIsPlacedOnceConnected() throws Exception {
        final INetWorkControl control = SysImplFactory.getNetWorkCtrler(app);
        // The view is placed from the connected callback, after the service is reached. A failure
        // there is rethrown as an AssertionError so that it fails the test instead of being lost
        // in the callback.
        control.initConnection(new NetWorkViewController.OnServiceStateChangeListener() {
            public void connected() {
                try {
                    control.setLocation(30, 40);
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }

            public void disConnected() {
            }

            public void onConnectedError(Exception e) {
            }
        });
        // The connection callback comes through the main looper; idling it runs connected, and so
        // setLocation, before the position is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(30, control.getViewX());
        assertEquals(40, control.getViewY());
        control.setClockViewEnable(false);
        assertFalse(control.isClockViewEnable());
    }

    @Test
    public void multiNetRoutesGiveTheirGateway() throws Exception {
        IMultiNetInf multiNet = SysImplFactory.getMutiNetInf(app);
        RouteInfo route = new RouteInfo();
        route.setIp("10.9.8.7");
        route.setDevice(1);
        // The gateway is stored as an int from ipToInt, and getGateWay(1) returns it as dotted
        // text for the route whose device is 1.
        route.setGateWay(IpAdrressUtils.ipToInt("10.9.8.1"));
        multiNet.toggleMultiNetwork(true);
        multiNet.addRoute(route);
        assertTrue(multiNet.isMultiNetworkEnable());
        assertEquals("10.9.8.1", multiNet.getGateWay(1));
    }

    @Test
    public void log4jWritesToTheConfiguredFile() throws Exception {
        File file = new File(app.getFilesDir(), "sdk.log");
        ILog4jConfig config = SysImplFactory.getLog4jConfig();
        // With these two levels, an INFO line from com.example.shop reaches the file and an INFO
        // line from org.apache.http does not.
        assertTrue(config.configLog4j(new Log4jConfigBean(Level.INFO, Level.WARN, true, file.getPath(), 0)));
        Logger.getLogger("com.example.shop").info("sale 42");
        Logger.getLogger("org.apache.http").info("hidden below warn");
        String log = new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8");
        assertTrue(log.contains("sale 42"));
        assertFalse(log.contains("hidden below warn"));
        assertFalse(config.configLog4j(new Log4jConfigBean(Level.INFO, Level.INFO, true, null, 0)));
        // log4j keeps its configuration in static state, so it is reset to keep this file appender
        // out of later tests.
        org.apache.log4j.LogManager.resetConfiguration();
    }

    @Test
    public void inputMethodGetsTheAppPanelAndModes() {
        AsuraService ime = HenisionApps.installInputMethod();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IInputMethodCtrl control = SysImplFactory.getInputMethodCtrl();

        // The panel is passed as x, y, width and height and comes back as left, top, right,
        // bottom: 0, 400 with 800 × 200 gives right 800 and bottom 600.
        control.initialization(activity, 0, 400, 800, 200);
        // The input method receives the app and panel through the main looper, so the looper is
        // idled before the service is asked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getPackageName(), ime.getApp());
        assertEquals(new Rect(0, 400, 800, 600), ime.getPanel());

        control.setInputModePinyin();
        assertEquals(IInputMethodCtrl.INPUTMETHOD_TYPE_PINYIN, ime.getInputMode());
        // Same layout rule: 10, 20 with 300 × 100 gives Rect(10, 20, 310, 120).
        control.setAttrDirect(10, 20, 300, 100);
        assertEquals(new Rect(10, 20, 310, 120), ime.getPanel());
        View.OnFocusChangeListener listener = control.getInputMethodChangeListener(IInputMethodCtrl.INPUTMETHOD_TYPE_ABC_123_CAP);
        listener.onFocusChange(new View(activity), true);
        assertEquals(IInputMethodCtrl.INPUTMETHOD_TYPE_ABC_123_CAP, ime.getInputMode());

        // After unestablish, mode calls no longer reach the service, so the handwriting request
        // leaves the previous mode in place.
        control.unestablish(activity);
        control.setInputModeHandwriting();
        assertEquals(IInputMethodCtrl.INPUTMETHOD_TYPE_ABC_123_CAP, ime.getInputMode());
    }

    @Test
    public void badArgumentsAndAnAbsentInputMethodAreRefused() throws Exception {
        ISystemSetting setting = SysImplFactory.getSystemSetting(app);
        long before = SystemClock.elapsedRealtime();
        // Month 13 and year 1600 are both refused with false, and the check two lines down
        // confirms the clock did not move.
        assertFalse(setting.setSystemTime(2026, 13, 1, 0, 0, 0));
        assertFalse(setting.setSystemTime(1600, 1, 1, 0, 0, 0));
        assertEquals(before, SystemClock.elapsedRealtime());
        try {
            setting.switchInputMethod("");
            throw new AssertionError("an empty input method id was taken");
        } catch (IllegalArgumentException expected) {
        }
        assertFalse(SysImplFactory.getLog4jConfig().configLog4j(null));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IInputMethodCtrl control = SysImplFactory.getInputMethodCtrl();
        control.initialization(activity, 0, 400, 800, 200);
        shadowOf(Looper.getMainLooper()).idle();
        // With no input method installed nothing is bound, and the mode call that follows must
        // still return without throwing.
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
        control.setInputModeAbc();
    }
}
