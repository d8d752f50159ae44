/*
 * Drives the QR scanner in two modes under Robolectric. In embedded scanning, quickScan attaches
 * to a fake preview surface and CameraManager opens the back camera; preview frames built by frame
 * are then decoded into QuickScanLibraryCallback results. In the other mode, startScan hands the
 * job to another package's activity. setUp registers a back camera before each test, the helpers
 * reach into CameraManager and the camera shadow to see the opened camera and its pending preview
 * callback, and tearDown releases through QuickScanLibrary. openedCamera is only used after
 * startScan has fired surfaceCreated.
 */
package com.dralero.smartpos.aidl.qrscan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Parcel;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dralero.smartpos.qrscan.base.QuickScanLibrary;
import com.dralero.smartpos.qrscan.base.camera.CameraManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.taldalin.hybrid.app.AppTestSupport;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class QuickScannerTest {

    private Activity activity;
    private SurfaceView preview;
    /**
     * Collects each text the scan callback reports, in arrival order.
     */
    private final List<String> results = new ArrayList<String>();

    @Before
    public void setUp() {
        // Robolectric's ShadowCamera has no cameras until one is added; id 0 is registered here as
        // back-facing.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        // setup() takes the activity through create, start and resume, so it can host the
        // SurfaceView and start activities for result.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        preview = new SurfaceView(activity);
    }

    @After
    public void tearDown() {
        // Every test ends with a release through QuickScanLibrary, including tests that never
        // opened a camera.
        QuickScanLibrary.Init(null, null).release();
    }

    /** A QR code in a preview frame comes back as text through QuickScanLibraryCallback. */
    @Test
    public void embeddedScanDecodesAPreviewFrame() throws Exception {
        SurfaceHolder.Callback surface = startScan();
        Camera camera = openedCamera();

        // Feeds one frame holding the QR code to the registered preview callback, as the camera
        // would.
        shadowOf(camera).invokePreviewCallback(frame(camera, "PAY-2026-0042"));
        waitForResult();

        // The callback reports the exact encoded text, and the camera has been released once a
        // code is found.
        assertEquals("PAY-2026-0042", results.get(0));
        assertTrue(shadowOf(camera).isReleased());
        // the surface going away after a scan closes nothing twice
        surface.surfaceDestroyed(preview.getHolder());
    }

    /** The scan service's activity is started for result with both beans as extras. */
    @Test
    public void startScanStartsTheServiceActivityWithTheBeans() {
        // Camera id 1 and beep 1 are chosen so the bean read back from the intent can be told
        // apart from zero defaults.
        new QuickScanner().startScan(activity, new CameraBean(1, 1), null);

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(8, started.requestCode);
        assertEquals("com.dralero.quickscan.start", started.intent.getAction());
        assertEquals("com.dralero.smartposservice", started.intent.getComponent().getPackageName());
        // The intent is marshalled and read back, so the CameraBean must survive real parcelling
        // rather than coming back as the same object from the extras.
        Parcel parcel = Parcel.obtain();
        started.intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent received = Intent.CREATOR.createFromParcel(parcel);
        // An intent unparcelled this way cannot load app classes from its extras until a class
        // loader is set, so this has to come before getParcelableExtra.
        received.setExtrasClassLoader(CameraBean.class.getClassLoader());
        CameraBean bean = received.getParcelableExtra(QuickScanner.CameraBeanFlag);
        assertEquals(1, bean.getCameraId());
        assertEquals(1, bean.getBeep());
    }

    @Test
    public void framesWithoutACodeKeepTheCameraScanning() throws Exception {
        startScan();
        Camera camera = openedCamera();

        // A blank frame, with all luma light, decodes to nothing.
        shadowOf(camera).invokePreviewCallback(frame(camera, null));
        camera.setOneShotPreviewCallback(null); // a one-shot callback is used up by its frame
        // Waits until the scanner has set a fresh callback, which shows it asked the camera for
        // another frame after the failed decode.
        AppTestSupport.waitFor(() -> requestedAnotherFrame(camera));

        assertTrue(requestedAnotherFrame(camera));
        assertTrue(results.isEmpty());
        // No result and no release: a failed decode leaves the camera open and scanning.
        assertFalse(shadowOf(camera).isReleased());
        Camera.Size size = camera.getParameters().getPreviewSize();
        // quickDecode, called directly on the same blank frame at the preview size, returns null.
        assertNull(new QuickScanner().quickDecode(frame(camera, null), size.width, size.height, null));
    }

    private SurfaceHolder.Callback startScan() {
        // Robolectric's fake holder records the callbacks that quickScan adds to it.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        new QuickScanner().quickScan(activity, new CameraBean(0, 0), new com.dralero.smartpos.qrscan.base.QuickScanLibraryCallback() {
            @Override
            public void onReceivedScanResult(String scanInfo) {
                results.add(scanInfo);
            }
        }, holder, null);
        // Takes the first callback registered on the holder (this throws if quickScan registered
        // none) and fires surfaceCreated on it.
        SurfaceHolder.Callback surface = holder.getCallbacks().iterator().next();
        surface.surfaceCreated(holder);
        return surface;
    }

    private static Camera openedCamera() {
        // Reads the private camera field of the shared CameraManager.get() instance.
        return ReflectionHelpers.getField(CameraManager.get(), "camera");
    }

    private static boolean requestedAnotherFrame(Camera camera) {
        // The shadow keeps the last preview callback set on the camera. A non-null value after the
        // test has cleared it means a new request was made.
        return ReflectionHelpers.getField(shadowOf(camera), "previewCallback") != null;
    }

    private void waitForResult() throws Exception {
        AppTestSupport.waitFor(() -> !results.isEmpty());
    }

    /** An NV21 preview frame of the camera's size: the code (or nothing) in the Y plane; the app's scan tests use it too. */
    public static byte[] frame(Camera camera, String text) throws Exception {
        Camera.Size size = camera.getParameters().getPreviewSize();
        int w = size.width;
        int h = size.height;
        // NV21 layout is w*h luma bytes followed by w*h/2 interleaved chroma bytes, so a 4 by 2
        // frame has 12 bytes, 8 of them luma.
        byte[] nv21 = new byte[w * h * 3 / 2];
        // The code is encoded at the full frame size, one matrix cell per luma pixel. Null text
        // gives no matrix and therefore a blank frame.
        BitMatrix code = text == null ? null : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, w, h);
        for (int i = 0; i < nv21.length; i++) {
            // Luma byte i maps to x = i % w and y = i / w; with w=4, i=6 is x=2, y=1. A set module
            // becomes 0 (dark) and anything else 255 (light). Every chroma byte is 128, the
            // neutral value, so only brightness carries the code.
            nv21[i] = (byte) (i >= w * h ? 128 : code != null && code.get(i % w, i / w) ? 0 : 255);
        }
        return nv21;
    }
}
