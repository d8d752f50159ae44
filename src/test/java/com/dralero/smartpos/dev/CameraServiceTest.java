/*
 * Checks the external camera device from SmartPayFactory end to end. Once the camera app is
 * installed and the device is bound to an activity, takePicture must report success and store a
 * non-empty JPEG in a folder, named after today's date, under the given folder.
 */
package com.dralero.smartpos.dev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.dralero.smartpos.HenisionApps;
import com.dralero.smartpos.bean.JsResponse;
import com.dralero.smartpos.dev.impl.SmartPayFactory;
import com.henision.mars.MarsService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/** The camera service app takes a picture for SmartPayFactory's external camera. */
@RunWith(RobolectricTestRunner.class)
public class CameraServiceTest {

    @Test
    public void pictureIsStoredInTodaysFolder() {
        // Installs the camera app and keeps its service object; its getLastPicture shows where the
        // picture went.
        MarsService camera = HenisionApps.installCamera();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IExternalCameraDev dev = SmartPayFactory.getExternalCameraDev();
        dev.establish(activity);
        // Runs pending main-looper work so the binding started by establish is connected before
        // takePicture.
        shadowOf(Looper.getMainLooper()).idle();

        File dir = new File(activity.getFilesDir(), "signatures");
        final JsResponse[] result = new JsResponse[1];
        // result is read right after this call, so the test relies on the callback having run
        // before takePicture returns.
        dev.takePicture(dir.getPath(), new IExternalCameraDev.TakePhotoCallback() {
            public void execute(JsResponse jsResponse) {
                result[0] = jsResponse;
            }
        });
        assertTrue(result[0].isSuc());
        File picture = camera.getLastPicture();
        // The parent folder is the current date formatted as yyyyMMdd, under dir, the path that
        // was passed in.
        assertEquals(new File(dir, new SimpleDateFormat("yyyyMMdd").format(new Date())), picture.getParentFile());
        assertTrue(picture.getName().endsWith(".jpg") && picture.length() > 0);
        // Undoes establish on the same activity.
        dev.unestablish(activity);
    }
}
