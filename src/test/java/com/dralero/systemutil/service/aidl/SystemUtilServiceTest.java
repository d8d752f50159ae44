/*
 * Drives the system-util AIDL interface under Robolectric: a host service is wrapped in a test
 * binder, the stub turns it into a client, and APN, brightness and reboot calls are checked
 * against emulated settings and the power manager.
 */
package com.dralero.systemutil.service.aidl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.PowerManager;
import android.provider.Settings;

import com.dralero.frame.FrameAcrossBinderTest;
import com.dralero.frame.FrameJobsTest;
import com.dralero.systemutil.service.SystemUtilServiceHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** SystemUtilService's proxy and stub carry each call to the system-util service across a binder. */
@RunWith(RobolectricTestRunner.class)
public class SystemUtilServiceTest {

    @Test
    public void callsCrossTheBinderToTheService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Runs before the host is constructed, so the host is built on the freshly prepared device
        // manager.
        FrameJobsTest.freshDeviceManager(app);
        SystemUtilService service = SystemUtilService.Stub.asInterface(
                new FrameAcrossBinderTest.RemoteBinder(new SystemUtilServiceHost(app)));

        int apn = service.insertAPN("CT VPDN", "ctnet", "default");
        assertTrue(apn >= 1);
        // Order matters: the APN can be made default only while its row exists, so once deleteApn
        // removes that one row the same id is refused.
        assertTrue(service.setDefaultAPN(apn));
        assertEquals(1, service.deleteApn(apn));
        assertFalse(service.setDefaultAPN(apn));
        // Brightness starts at a known non-zero value so that lcdDark's drop to 0 can be seen.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 90);
        assertTrue(service.lcdDark());
        assertEquals(0, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        assertTrue(service.PowerMgreboot());
        // The shadow power manager counts reboot requests, so a count of one shows PowerMgreboot
        // reached it.
        assertEquals(1, shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).getTimesRebooted());
    }
}
