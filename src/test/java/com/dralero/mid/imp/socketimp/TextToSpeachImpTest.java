/*
 * Checks that TextToSpeachImp speaks and stops through the device service's TextToSpeech, observed
 * with Robolectric's ShadowTextToSpeech. It first rebuilds DeviceManager with
 * FrameJobsTest.freshDeviceManager, then clears TextToSpeachImp's static mTTS. Doing both, in that
 * order, makes getInstance build a new instance over the fresh DeviceManager.
 */
package com.dralero.mid.imp.socketimp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.speech.tts.TextToSpeech;

import com.dralero.frame.FrameJobsTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.lang.reflect.Field;

/** Speech goes through DeviceManager's key 1025 to the device service's TextToSpeech. */
@RunWith(RobolectricTestRunner.class)
public class TextToSpeachImpTest {

    @Test
    public void speaksAndStopsThroughTheDeviceService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FrameJobsTest.freshDeviceManager(app);
        // The singleton keeps the DeviceManager of the test that made it first.
        Field singleton = TextToSpeachImp.class.getDeclaredField("mTTS");
        singleton.setAccessible(true);
        singleton.set(null, null);
        TextToSpeachImp tts = TextToSpeachImp.getInstance(app);

        tts.speack("交易成功", TextToSpeech.QUEUE_FLUSH);
        // The most recently created TextToSpeech is the one the device service made for this
        // speech.
        ShadowTextToSpeech speech = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        assertEquals("交易成功", speech.getLastSpokenText());
        // The queue mode passed to speack reaches TextToSpeech unchanged.
        assertEquals(TextToSpeech.QUEUE_FLUSH, speech.getQueueMode());
        tts.stopSpeack();
        // stopSpeack must reach the same TextToSpeech instance that spoke.
        assertTrue(speech.isStopped());
    }
}
