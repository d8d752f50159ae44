package com.dralero.smartpos.dev.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;
import android.provider.Settings;

import com.dralero.frame.FrameJobsTest;
import com.dralero.mid.exception.DraleroApiException;
import com.dralero.smartpos.dev.IHsM1CardDev;
import com.dralero.smartpos.dev.IScreenDev;
import com.dralero.smartpos.dev.IdentityCardDev;
import com.dralero.smartpos.util.dataconverter.HexUtil;
import com.dralero.stub.dev_manager.Card;
import com.dralero.stub.dev_manager.ShadowHsM1CardNative;
import com.dralero.stub.dev_manager.DeviceStandIn;
import com.taldalin.hybrid.app.AppTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

/**
 * Error paths of the screen, the ID card reader and the HS M1 card dispenser: no device service, no
 * card, a reader closed while it searches, a wrong key, a bad argument.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenAndModuleErrorsTest {
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		ShadowHsM1CardNative.reset();
		DeviceStandIn.reset();
	}

	@Test
	public void backlightFailsWithoutTheDeviceService() throws Exception {
		// Marked unavailable before the device manager is dropped and the screen obtained, so the
		// screen works without the service.
		ShadowServiceManager.setServiceAvailability("dralero_device_service", false);
		FrameJobsTest.forgetDeviceManager();
		// 120 is the starting brightness; the last check shows the failed dark and light left it
		// unchanged.
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 120);
		IScreenDev screen = SmartPayFactory.getScreenDev(app);

		// With the service up the same calls give J006 and J004, as ScreenSoundAndModuleJobsTest
		// shows.
		assertEquals("J007", DeviceJobsTest.retCode(screen.dark()));
		assertEquals("J005", DeviceJobsTest.retCode(screen.light()));
		assertEquals(120, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
	}

	@Test
	public void identityCardSearchEndsWithoutACardOrWhenTheReaderIsClosed() throws Exception {
		final IdentityCardDev reader = SmartPayFactory.getIdentityCardDev();
		reader.open();
		try {
			// No card is inserted, so the 500 ms search ends with the timeout exception.
			reader.searchIdCard(500);
			fail("no card");
		} catch (DraleroApiException.SocketReadTimeoutException expected) {
		}
		// Closes the reader 300 ms into the next search, well inside its 10 s limit, so only a
		// cancel can end it; an exception here is rethrown on that thread only.
		new Thread(() -> {
			try {
				Thread.sleep(300);
				reader.close();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}).start();
		try {
			reader.searchIdCard(10000);
			fail("closed while searching");
		} catch (DraleroApiException.SocketReadCancelException expected) {
		}
	}

	@Test
	public void dispenserRefusesAWrongKeyAndABadSearchTypeAndEndsItsListening() throws Exception {
		ShadowHsM1CardNative.load(Card.mifare("A1B2C3D4"));
		IHsM1CardDev dispenser = SmartPayFactory.getHsM1CardDev();
		dispenser.open();
		try {
			// Block 4 is read with a key other than the all-FF key that works in the writing test,
			// so the operation fails.
			dispenser.readData(IHsM1CardDev.READ_CARD_TYPE_CABIN, HexUtil.hexStringToByte("A0A1A2A3A4A5"), (byte) 4);
			fail("wrong key");
		} catch (DraleroApiException.DevOperateException expected) {
		}
		try {
			// 3 is not one of the accepted search types.
			dispenser.searchCard(3);
			fail("bad search type");
		} catch (IllegalArgumentException expected) {
		}

		ScreenSoundAndModuleJobsTest.Listener listener = new ScreenSoundAndModuleJobsTest.Listener();
		dispenser.listernCardInsert(300, listener);
		String event = null;
		// Up to 10 rounds: each moves the clock 400 ms, past the 300 ms limit, and waits up to 600
		// ms of real time for the listening thread to report.
		for (int i = 0; i < 10 && event == null; i++) {
			// The listener measures its timeout on the system clock, which Robolectric moves.
			ShadowSystemClock.advanceBy(Duration.ofMillis(400));
			event = listener.events.poll(600, TimeUnit.MILLISECONDS);
		}
		assertEquals("timeout", event);
		dispenser.listernCardInsert(5000, listener);
		// cancel once the listening thread listens, or the cancel is lost
		Object mid = ReflectionHelpers.getField(dispenser, "hsM1CardDev");
		AppTestSupport.waitFor(() -> ReflectionHelpers.<Boolean>getField(mid, "searching"));
		dispenser.cancelListern();
		// The same listener is reused; its timeout event was already taken, so the next one polled
		// is the cancel.
		assertEquals("canceled", listener.events.poll(5, TimeUnit.SECONDS));
	}
}
