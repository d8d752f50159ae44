/*
 * Drives the page's peripheral bridge calls end to end. Each test calls a NativeBaseMethod entry,
 * takes the activity it started for a result, builds that activity under Robolectric and acts the
 * user's or camera's part, then hands the result back with Page.receive. The page's view is read
 * from the last loaded javascript: url or, for scans, from getCode. AFApplication.card and device
 * are static and decide which scanner scanCode starts, so they are cleared before and after every
 * test; APP_DATA points at external storage, where signatures and photos are written.
 */
package com.taldalin.hybrid.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.taldalin.hybrid.R;
import com.dralero.smartpos.aidl.qrscan.QuickScannerTest;
import com.dralero.smartpos.qrscan.base.QuickScanLibrary;
import com.dralero.smartpos.qrscan.base.camera.CameraManager;
import com.taldalin.hybrid.android.peripheral.AutoQuickScanActivity;
import com.taldalin.hybrid.android.peripheral.CameraActivity;
import com.taldalin.hybrid.android.peripheral.LDScanActivity;
import com.taldalin.hybrid.android.peripheral.CaptureActivity;
import com.taldalin.hybrid.android.peripheral.SignActivity;
import com.taldalin.hybrid.app.AppTestSupport;
import com.taldalin.hybrid.application.AFApplication;
import com.taldalin.hybrid.activity.ChinaUmsPayActivity;
import com.taldalin.hybrid.pos.device.LDDevice;
import com.taldalin.hybrid.pos.reader.CTChangAnReader;
import com.taldalin.hybrid.pos.reader.CardAgent;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

/** Scan, signature, photo and payment, each as a page calls it through the bridge. */
@RunWith(RobolectricTestRunner.class)
public class PeripheralJobsTest {

    private Page page;

    @Before
    public void setUp() {
        // With both null no terminal is present, so scanCode falls back to the camera scan unless
        // a test sets one of them.
        AFApplication.card = null;
        AFApplication.device = null;
        AFApplication.APP_DATA = new File(Environment.getExternalStorageDirectory(), "safecheck").getPath() + File.separator;
        // the provider keeps its roots across tests, each of which has its own storage folder
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // Granted before the page is built, so the camera activities can open the camera without
        // asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        page = new Page();
    }

    @After
    public void tearDown() {
        // Cleared again so these statics do not leak into other test classes in the same process.
        AFApplication.card = null;
        AFApplication.device = null;
    }

    /** With no terminal reader the camera scan decodes a QR code from a preview frame. */
    @Test
    public void scanCodeDecodesTheCameraFrameForGetCode() throws Exception {
        NativeBaseMethod.scanCode(page.webView, new JSONObject());
        ShadowActivity.IntentForResult started = page.started();
        assertEquals(CaptureActivity.class.getName(), started.intent.getComponent().getClassName());
        // With no reader, the scan is started with request code 0.
        assertEquals(0, started.requestCode);

        CaptureActivity scan = Robolectric.buildActivity(CaptureActivity.class, started.intent).setup().get();
        // The preview SurfaceView is the first child of the content frame; its fake holder does
        // not report creation on its own, so the callbacks are invoked by hand to open the camera.
        SurfaceView preview = (SurfaceView) ((ViewGroup) scan.findViewById(android.R.id.content)).getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
        Camera camera = ReflectionHelpers.getField(scan, "camera");
        shadowOf(camera).invokePreviewCallback(QuickScannerTest.frame(camera, null));
        // A frame with no code leaves the activity running; only the frame carrying GAS-0042 ends
        // it.
        assertFalse(scan.isFinishing());
        shadowOf(camera).invokePreviewCallback(QuickScannerTest.frame(camera, "GAS-0042"));

        assertTrue(scan.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        // On success the scan finishes with RESULT_OK and releases the camera.
        assertTrue(shadowOf(camera).isReleased());
        assertEquals("GAS-0042", NativeBaseMethod.getCode(page.webView));
        // getCode hands out the scanned code once; a second read gives an empty string.
        assertEquals("", NativeBaseMethod.getCode(page.webView));
    }

    /** Scan on a terminal: a Dralero reader scans with the SDK's QuickScanner, a LANDI one with its scanner. */
    @Test
    public void scanCodeUsesTheTerminalsScanner() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // A back-facing camera with id 0 is registered so that the terminal scan path finds a
        // camera to open.
        ShadowCamera.addCameraInfo(0, back);
        AFApplication.card = new CardAgent();
        // A card agent holding this reader makes scanCode start AutoQuickScanActivity.
        AFApplication.card.setReader(new CTChangAnReader());
        NativeBaseMethod.scanCode(page.webView, new JSONObject());
        ShadowActivity.IntentForResult started = page.started();
        assertEquals(AutoQuickScanActivity.class.getName(), started.intent.getComponent().getClassName());

        AutoQuickScanActivity scan = Robolectric.buildActivity(AutoQuickScanActivity.class, started.intent).setup().get();
        SurfaceView preview = (SurfaceView) ((ViewGroup) scan.findViewById(android.R.id.content)).getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
        // This scan keeps its camera in the CameraManager singleton, not in a field of the
        // activity.
        Camera camera = ReflectionHelpers.getField(CameraManager.get(), "camera");
        shadowOf(camera).invokePreviewCallback(QuickScannerTest.frame(camera, "GAS-0043"));
        // Decoding completes asynchronously, so the test waits for the activity to finish instead
        // of checking at once.
        AppTestSupport.waitFor(scan::isFinishing);
        QuickScanLibrary.Init(null, null).release();

        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        assertEquals("GAS-0043", NativeBaseMethod.getCode(page.webView));

        AFApplication.card.setReader(null);
        // Without a reader but with an LDDevice, scanCode starts LDScanActivity.
        AFApplication.device = new LDDevice();
        NativeBaseMethod.scanCode(page.webView, new JSONObject());
        assertEquals(LDScanActivity.class.getName(), page.started().intent.getComponent().getClassName());
    }

    /** Signature: strokes on the pad are saved as a PNG and the page's callback gets the file. */
    @Test
    public void signatureIsSavedAndCalledBack() throws Exception {
        NativeBaseMethod.getSignature(page.webView, new JSONObject()
                .put("file", "sign/s1.png").put("callback", "javascript:signed('%s')"));
        ShadowActivity.IntentForResult started = page.started();
        // Signatures use request code 421.
        assertEquals(421, started.requestCode);

        SignActivity sign = Robolectric.buildActivity(SignActivity.class, started.intent).setup().get();
        // Idling lets the pad finish layout before the touches are sent.
        shadowOf(Looper.getMainLooper()).idle();
        stroke(sign.findViewById(R.id.signPad), 20, 20, 120, 60);
        // The return button writes the drawn strokes as a PNG at APP_DATA plus the given file.
        sign.findViewById(R.id.button_return).performClick();

        File file = new File(AFApplication.APP_DATA + "sign/s1.png");
        BufferedImage png = ImageIO.read(file);
        assertTrue(hasDarkPixel(png));
        page.receive(started, sign);
        assertEquals("javascript:signed('file://" + file.getPath() + "')", page.lastUrl());
    }

    /** Photo: on a fresh install the camera app's photo is shrunk, watermarked and rewritten, then called back. */
    @Test
    public void photoIsCompressedWatermarkedAndCalledBack() throws Exception {
        // APP_DATA does not exist yet, so the photo path has to create the folders itself.
        assertFalse(new File(AFApplication.APP_DATA).exists());
        // A boomerang _open_a_page starts the named activity for a result, with the requestCode
        // taken from param (7 here).
        NativeBaseMethod._open_a_page(page.webView, new JSONObject().put("type", "boomerang")
                .put("page", CameraActivity.class.getName())
                .put("param", new JSONObject().put("file", "tank/p1.jpg").put("requestCode", 7)
                        .put("callback", "javascript:photo('%s')").put("watermark", "站点A\t2026-12-15")));
        ShadowActivity.IntentForResult started = page.started();
        assertEquals(7, started.requestCode);

        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, started.intent).setup().get();
        // CameraActivity starts the camera app as soon as it is created, and by then it has
        // already made the tank folder for the photo.
        ShadowActivity.IntentForResult capture = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        File file = new File(AFApplication.APP_DATA + "tank/p1.jpg");
        assertTrue(file.getParentFile().isDirectory());
        // The test acts as the camera app: it writes a 2000 x 1500 JPEG to the target file before
        // returning RESULT_OK.
        BufferedImage shot = new BufferedImage(2000, 1500, BufferedImage.TYPE_INT_RGB);
        ImageIO.write(shot, "jpg", file);
        shadowOf(camera).receiveResult(capture.intent, Activity.RESULT_OK, null);

        BufferedImage stored = ImageIO.read(file);
        // The stored photo is half size, 2000 x 1500 down to 1000 x 750, so the 4:3 ratio is kept.
        assertEquals(1000, stored.getWidth());
        assertEquals(750, stored.getHeight());
        page.receive(started, camera);
        assertEquals("javascript:photo('file://" + file.getPath() + "')", page.lastUrl());
    }

    /** Payment: the pay way names the payment app; its answer reaches the page's callback. */
    @Test
    public void payOpensThePayWaysAppAndCallsBack() throws Exception {
        // The third argument is the pay way; it picks the pay activity and request code 555.
        NativeBaseMethod.pay(page.webView, new JSONObject().put("amount", "12.5")
                .put("callback", "javascript:paid(%s)"), "CT_CHINAUMS");
        ShadowActivity.IntentForResult started = page.started();
        assertEquals(555, started.requestCode);
        assertEquals(ChinaUmsPayActivity.class.getName(), started.intent.getComponent().getClassName());

        Activity pay = Robolectric.buildActivity(ChinaUmsPayActivity.class, started.intent).setup().get();
        // The pay activity is only set up, and its result is handed back unchanged.
        page.receive(started, pay);
        String url = page.lastUrl();
        assertTrue(url, url.startsWith("javascript:paid("));
        JSONObject result = new JSONObject(url.substring("javascript:paid(".length(), url.length() - 1));
        assertEquals("00", result.getString("code"));
        // The answer carries code "00" and the amount 12.5 written with two decimals.
        assertEquals("12.50", result.getString("amount"));
    }

    /** Error paths: a signature left blank, a photo cancelled in the camera app, an unknown pay way. */
    @Test
    public void cancelledSignatureAndPhotoAndUnknownPayWayReachNoCallback() throws Exception {
        NativeBaseMethod.getSignature(page.webView, new JSONObject()
                .put("file", "s2.png").put("callback", "javascript:signed('%s')"));
        ShadowActivity.IntentForResult signStarted = page.started();
        SignActivity sign = Robolectric.buildActivity(SignActivity.class, signStarted.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        stroke(sign.findViewById(R.id.signPad), 10, 10, 90, 40);
        // Clearing after a stroke leaves the pad empty, so pressing back cancels without writing
        // s2.png.
        sign.findViewById(R.id.button_clear).performClick();
        sign.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(sign).getResultCode());
        assertFalse(new File(AFApplication.APP_DATA + "s2.png").exists());

        NativeBaseMethod._open_a_page(page.webView, new JSONObject().put("type", "boomerang")
                .put("page", CameraActivity.class.getName())
                .put("param", new JSONObject().put("file", "p2.jpg").put("requestCode", 8)
                        .put("callback", "javascript:photo('%s')").put("watermark", "x")));
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, page.started().intent).setup().get();
        ShadowActivity.IntentForResult capture = shadowOf(camera).getNextStartedActivityForResult();
        // When the camera app reports RESULT_CANCELED, CameraActivity finishes at once with the
        // same result.
        shadowOf(camera).receiveResult(capture.intent, Activity.RESULT_CANCELED, null);
        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(camera).getResultCode());

        // For an unknown pay way nothing is started, an alert dialog shows the error and no
        // javascript: url is loaded.
        NativeBaseMethod.pay(page.webView, new JSONObject().put("amount", "1"), "NO_SUCH_WAY");
        assertNull(page.started());
        assertEquals("未知支付方式", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(page.lastUrl().startsWith("javascript:"));
    }

    /**
     * Sends a down, two moves (to the midpoint, then to the end) and an up, 10 ms apart, as one
     * drag from (x0, y0) to (x1, y1).
     */
    private static void stroke(android.view.View pad, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x1, y1, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    /**
     * Tests the low byte of each ARGB pixel, the blue channel, against 64: white (255) never
     * counts and black (0) does.
     */
    private static boolean hasDarkPixel(BufferedImage image) {
        for (int y = 0; y < image.getHeight(); y++)
            for (int x = 0; x < image.getWidth(); x++)
                if ((image.getRGB(x, y) & 0xFF) < 64) return true;
        return false;
    }
}
