/*
 * Drives the phone-facing native methods a page calls through NativeBaseMethod, with Robolectric
 * shadows in place of the battery, telephony, location, media and Bluetooth services. setUp gives
 * every test the same inputs: a sticky battery broadcast, a last known GPS fix, a device id and a
 * CDMA phone, so a status read has data before any listener fires. Each test then feeds events
 * into the listeners and callbacks the app registered. It checks what comes back in one of three
 * places: the JSON from getPhoneStatus, the url last sent to the page, or static fields of
 * NativeBaseMethod reached by reflection.
 */
package com.taldalin.hybrid.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.BatteryManager;
import android.os.Looper;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.taldalin.hybrid.android.service.TickService;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Background service and phone status, voice prompts, generic Bluetooth LE. */
@RunWith(RobolectricTestRunner.class)
public class PhoneSoundBleTest {

    private Application app;
    private LocationManager locations;
    private TelephonyManager phone;
    /**
     * Gives each native call its webView, and through lastUrl the latest url loaded into it; setUp
     * builds a new one for every test.
     */
    private Page page;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Both permissions are granted before any test, so calls that need the phone state or a
        // fine location find them held.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        // The battery state is sent as a sticky broadcast, so a receiver registered later is still
        // handed it, whether by the service or by the first getPhoneStatus; level 45 on a scale of
        // 50 is reported as 45 * 100 / 50 = 90.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 50));
        locations = app.getSystemService(LocationManager.class);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // This last known fix at 120.15, 30.27 is what a status read finds before any live update
        // arrives, as the test without the service shows.
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(120.15, 30.27));
        phone = app.getSystemService(TelephonyManager.class);
        shadowOf(phone).setDeviceId("860000000000001");
        // The phone starts as CDMA, so the first signal in the service test is read from its CDMA
        // part; that test switches to GSM later.
        shadowOf(phone).setPhoneType(TelephonyManager.PHONE_TYPE_CDMA);
        page = new Page();
    }

    /** The background service keeps signal and position, which getPhoneStatus reports. */
    @Test
    public void tickServiceKeepsThePhoneStatusThePageReads() throws Exception {
        // create runs the service's onCreate, and the assert checks that it left a foreground
        // notification.
        TickService service = Robolectric.buildService(TickService.class).create().get();
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        // Runs whatever create posted to the main looper, so the service's listeners are in place
        // before the test drives them.
        shadowOf(Looper.getMainLooper()).idle();

        // getListener returns the listener last registered with the shadow TelephonyManager, here
        // the service's; -80 dBm on CDMA is expected to report a level of 2.
        shadowOf(phone).getListener().onSignalStrengthsChanged(cdma(-80));
        shadowOf(locations).simulateLocation(fix(120.21, 30.25));
        // Idles again so the location update and anything the listeners posted are handled before
        // the status is read.
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject status = NativeBaseMethod.getPhoneStatus(page.webView);

        assertEquals(90, status.getInt("f_battery_level"));
        assertEquals(2, status.getInt("f_signal_strength"));
        // The position is returned as strings taken from the latest simulated fix, not the last
        // known one from setUp.
        assertEquals("120.21", status.getString("f_longitude"));
        assertEquals("30.25", status.getString("f_latitude"));
        assertEquals("gps", status.getString("f_provider"));
        // f_sn is the device id set on the shadow TelephonyManager.
        assertEquals("860000000000001", status.getString("f_sn"));

        // on a GSM phone the level comes from the signal's ASU: -93 dBm gives 1
        shadowOf(phone).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        // The signal goes through the same service listener as before; its GSM part is at -93 dBm,
        // and the phone type set just above makes that the part that is read.
        shadowOf(phone).getListener().onSignalStrengthsChanged(gsm(-93));
        assertEquals(1, NativeBaseMethod.getPhoneStatus(page.webView).getInt("f_signal_strength"));
    }

    /** Phone status without the service: the page's first getPhoneStatus sets up the receiver itself. */
    @Test
    @Config(shadows = PhoneSoundBleTest.ShadowAddressBook.class)
    public void phoneStatusAndAddressWithoutTheService() throws Exception {
        // No service was created, so no signal has been reported and the level is 0, while the
        // position comes from the last known fix set in setUp.
        JSONObject status = NativeBaseMethod.getPhoneStatus(page.webView);
        assertEquals(0, status.getInt("f_signal_strength"));
        assertEquals("120.15", status.getString("f_longitude"));

        // The shadow geocoder returns the lines 杭州市 and 30.27,120.15, latitude first with two
        // decimals, and the expected text is those lines joined with no separator.
        assertEquals("杭州市30.27,120.15", NativeBaseMethod.getDetailAddress(page.webView));
    }

    /** Voice prompts play the synced sound once or looping; a new prompt or stopPlayer ends the one playing. */
    @Test
    public void voicePromptsPlayTheSyncedSound() throws Exception {
        // The sound sits under files/www/static/voice, where the prompts resolve names; an empty
        // file is enough because its length comes from the media info provider below.
        File voice = new File(app.getFilesDir(), "www/static/voice/ding.wav");
        voice.getParentFile().mkdirs();
        new FileOutputStream(voice).close();
        final List<DataSource> asked = new ArrayList<DataSource>();
        // Every data source a player is given is recorded, and each gets a 300 ms length with no
        // preparation delay, so one second of looper time runs a single play to its end.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            asked.add(source);
            return new ShadowMediaPlayer.MediaInfo(300, 0);
        });

        NativeBaseMethod.voicePrompts(page.webView, "ding.wav");
        MediaPlayer looping = playing();
        // The first player was handed the full path of the file, which shows the page's bare name
        // is resolved under the voice folder.
        assertEquals(DataSource.toDataSource(voice.getPath()), asked.get(0));
        // One second covers more than three plays of the sound, so a player still playing
        // afterwards shows that voicePrompts loops.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(looping.isPlaying());
        NativeBaseMethod.voicePromptOnce(page.webView, "ding.wav");
        // END is the shadow state after release, so starting a new prompt releases the player that
        // was looping.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(looping).getState());
        // playing() reads the player from the same static field, showing the new one replaced the
        // old.
        MediaPlayer once = playing();
        assertFalse(once.isLooping());
        NativeBaseMethod.stopPlayer(page.webView);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(once).getState());

        NativeBaseMethod.voicePromptOnce(page.webView, "ding.wav");
        once = playing();
        // Left alone for a second, a once-only prompt ends after 300 ms and its player is released
        // without any stopPlayer call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(once).getState());
    }

    /** Bluetooth LE: scan, connect, write and notifications of a BLE device reach the page. */
    @Test
    public void bleScanConnectWriteAndNotify() throws Exception {
        // The adapter is read from NativeBaseMethod's static field, so the test drives the same
        // shadow the scan registers with.
        BluetoothAdapter adapter = ReflectionHelpers.getStaticField(NativeBaseMethod.class, "mBtAdapter");
        // The last argument is the scan length in seconds, as the five-second idle below shows.
        NativeBaseMethod.scanBle(page.webView, true, 5L);
        BluetoothAdapter.LeScanCallback scan = shadowOf(adapter).getSingleLeScanCallback();
        BluetoothDevice meter = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(meter).setName("GasMeter");
        // Each device found is passed to the page as its name and address; the RSSI and scan
        // record do not appear in the callback.
        scan.onLeScan(meter, -50, new byte[0]);
        assertEquals("javascript:HostApp.__callback__(\"GasMeter\",\"00:11:22:33:44:55\");", page.lastUrl());
        // Once the 5 seconds have passed, the scan is stopped and its callback is no longer
        // registered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());

        // Both ids are 16-bit values placed in the Bluetooth base UUID: fff0 for the service and
        // fff1 for the characteristic the app is told to use.
        UUID serviceId = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
        UUID charId = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
        NativeBaseMethod.connectBle(page.webView, meter.getAddress(), charId.toString());
        // connectBle leaves the new connection in the static mGatt, which the shadow then drives.
        BluetoothGatt gatt = ReflectionHelpers.getStaticField(NativeBaseMethod.class, "mGatt");
        BluetoothGattService service = new BluetoothGattService(serviceId, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        // The characteristic allows both write and notify, so the same one serves wirteBle and the
        // notifications.
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(charId,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        service.addCharacteristic(characteristic);
        // The service is made discoverable before the connection is reported, so it is already in
        // place when the connection callback runs.
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).notifyConnection(meter.getAddress());
        assertEquals("javascript:HostApp.__callback__(\"蓝牙已连接\");", page.lastUrl());

        // The page passes hex text, and A1B2 is written as the two bytes 0xA1 and 0xB2.
        NativeBaseMethod.wirteBle(page.webView, "A1B2");
        assertArrayEquals(new byte[] {(byte) 0xA1, (byte) 0xB2}, shadowOf(gatt).getLatestWrittenBytes());
        characteristic.setValue(new byte[] {0x01, (byte) 0xFE});
        // A changed value reaches the page as upper-case hex with two digits per byte: 0x01, 0xFE
        // gives 01FE.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, characteristic);
        assertEquals("javascript:HostApp.__callback__(\"01FE\");", page.lastUrl());

        // another device without unconnectBle: the first is let go and the new one connected
        BluetoothDevice other = adapter.getRemoteDevice("66:77:88:99:AA:BB");
        // Connecting again without unconnectBle closes the old connection first.
        NativeBaseMethod.connectBle(page.webView, other.getAddress(), charId.toString());
        assertTrue(shadowOf(gatt).isClosed());
        // mGatt is read again because connectBle replaced it with the connection to the second
        // device.
        gatt = ReflectionHelpers.getStaticField(NativeBaseMethod.class, "mGatt");
        assertEquals(other.getAddress(), gatt.getDevice().getAddress());

        NativeBaseMethod.unconnectBle(page.webView);
        assertTrue(shadowOf(gatt).isClosed());
        // unconnectBle both closes the connection and clears the static field.
        assertNull(ReflectionHelpers.getStaticField(NativeBaseMethod.class, "mGatt"));
    }

    /** A reverse geocoder that names the point it was asked for. */
    @Implements(Geocoder.class)
    public static class ShadowAddressBook {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.CHINA);
            address.setAddressLine(0, "杭州市");
            // Locale.ROOT keeps the decimal separator a dot whatever the default locale is.
            address.setAddressLine(1, String.format(Locale.ROOT, "%.2f,%.2f", latitude, longitude));
            return Collections.singletonList(address);
        }
    }

    /**
     * Reaches the MediaPlayer inside NativeBaseMethod's static player through two reflected
     * fields, and fails the test unless it is playing. Call it right after a prompt starts, before
     * looper time passes the 300 ms length.
     */
    private static MediaPlayer playing() {
        Object player = ReflectionHelpers.getStaticField(NativeBaseMethod.class, "player");
        MediaPlayer mediaPlayer = ReflectionHelpers.getField(player, "mediaPlayer");
        assertTrue(mediaPlayer.isPlaying());
        return mediaPlayer;
    }

    /**
     * Longitude comes first in the parameters, the reverse of latitude-longitude order; the time
     * is set to now so the fix carries a current timestamp.
     */
    private static Location fix(double longitude, double latitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLongitude(longitude);
        location.setLatitude(latitude);
        location.setAltitude(12);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /**
     * Starts from a complete signal whose CDMA part is at -120 dBm, then swaps in a GSM part
     * through the private mGsm field. The GSM part gets the given rssi in dBm, a bit error rate of
     * 0, and Integer.MAX_VALUE, the platform's unavailable value, for timing advance.
     */
    private static SignalStrength gsm(int rssi) {
        SignalStrength signal = cdma(-120);
        ReflectionHelpers.setField(signal, "mGsm", ReflectionHelpers.callConstructor(CellSignalStrengthGsm.class,
                ClassParameter.from(int.class, rssi), ClassParameter.from(int.class, 0),
                ClassParameter.from(int.class, Integer.MAX_VALUE)));
        return signal;
    }

    /**
     * Builds a SignalStrength through its hidden constructors: the CDMA part carries the given dBm
     * with fixed values for its other four inputs, and every other technology gets an empty
     * default part.
     */
    private static SignalStrength cdma(int dbm) {
        CellSignalStrengthCdma cdma = ReflectionHelpers.callConstructor(CellSignalStrengthCdma.class,
                ClassParameter.from(int.class, dbm), ClassParameter.from(int.class, -100),
                ClassParameter.from(int.class, -120), ClassParameter.from(int.class, -100),
                ClassParameter.from(int.class, 0));
        return ReflectionHelpers.callConstructor(SignalStrength.class,
                ClassParameter.from(CellSignalStrengthCdma.class, cdma),
                ClassParameter.from(CellSignalStrengthGsm.class, new CellSignalStrengthGsm()),
                ClassParameter.from(CellSignalStrengthWcdma.class, new CellSignalStrengthWcdma()),
                ClassParameter.from(CellSignalStrengthTdscdma.class, new CellSignalStrengthTdscdma()),
                ClassParameter.from(CellSignalStrengthLte.class, new CellSignalStrengthLte()),
                ClassParameter.from(CellSignalStrengthNr.class, new CellSignalStrengthNr()));
    }
}
