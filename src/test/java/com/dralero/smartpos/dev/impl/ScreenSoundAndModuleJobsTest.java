/*
 * Runs screen, sound, ID-card, dispenser, M3-upgrade and hardware-key jobs from their public
 * factories against DeviceStandIn and ShadowHsM1CardNative, both of which are reset before every
 * test. Tests that wait on callbacks collect them in blocking queues, synchronized lists or
 * latches and wait with timeouts, so a missing event fails an assertion instead of hanging. The
 * screen test points the multi-touch entry at a temporary file through reflection and puts the
 * original back before its brightness checks. idCard builds the card whose text and photo the
 * ID-card test reads back.
 */
package com.dralero.smartpos.dev.impl;

import static com.dralero.smartpos.dev.impl.DeviceJobsTest.retCode;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.provider.Settings;

import com.dralero.dev_manager.M3UpgradeNative;
import com.dralero.frame.FrameJobsTest;
import com.dralero.mid.imp.socketimp.DeviceFactory;
import com.dralero.mid.inf.HsM1CardInf;
import com.dralero.mid.inf.IdCardReader;
import com.dralero.mid.inf.UpdateM3Inf;
import com.dralero.smartpos.dev.IHsM1CardDev;
import com.dralero.smartpos.dev.IScreenDev;
import com.dralero.smartpos.dev.ISoundDev;
import com.dralero.smartpos.dev.IdentityCardDev;
import com.dralero.smartpos.sys.impl.SysImplFactory;
import com.dralero.smartpos.util.dataconverter.HexUtil;
import com.dralero.stub.dev_manager.Card;
import com.dralero.stub.dev_manager.DeviceStandIn;
import com.dralero.stub.dev_manager.ShadowHsM1CardNative;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Screen, sound, ID card, HS M1 dispenser, update utility, M3 upgrade and hardware-key jobs from
 * their public calls (SmartPayFactory, DeviceFactory, SysImplFactory) through the mid layer and
 * dev_manager to the device stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenSoundAndModuleJobsTest {
	/**
	 * Gives the screen test a file to use as the multi-touch entry; JUnit deletes it after each
	 * test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Application app;

	@Before
	public void setUp() {
		// The application context serves the settings, audio and factory calls. Both device
		// fixtures are reset so that cards, recorded commands and queued inserts never carry over
		// between tests.
		app = RuntimeEnvironment.getApplication();
		DeviceStandIn.reset();
		ShadowHsM1CardNative.reset();
	}

	/** An ID card: its text (UCS-2, each field space padded to its width, 256 bytes) and photo. */
	static Card idCard(byte[] photo) throws Exception {
		String[] fields = {"张三", "1", "01", "19900101", "北京市东城区", "11010119900101123X", "北京市公安局",
				"20200101", "20300101"};
		// Widths are in bytes, and each UTF-16LE char takes two, so field i is padded to
		// widths[i]/2 chars.
		int[] widths = {30, 2, 4, 16, 70, 36, 30, 16, 16};
		StringBuilder text = new StringBuilder();
		// For example, the name "张三" (2 chars) gets 13 spaces to reach 15 chars, which is 30
		// bytes.
		for (int i = 0; i < widths.length; i++) {
			text.append(fields[i]);
			for (int n = fields[i].length(); n < widths[i] / 2; n++) {
				text.append(' ');
			}
		}
		// The widths add up to 220 bytes, or 110 chars. Padding to 128 chars gives the 256 bytes
		// the javadoc names.
		while (text.length() < 128) {
			text.append(' ');
		}
		return new Card("").file("TEXT", HexUtil.bytesToHexString(text.toString().getBytes("UTF-16LE")))
				.file("PHOTO", HexUtil.bytesToHexString(photo));
	}

	/** Multi-touch through the touch entry, backlight through key 1033, touches to the listener. */
	@Test
	public void screenSwitchesMultiTouchAndBacklightAndReportsTouches() throws Exception {
		// The touch driver's entry under /proc/sys/cttouch, here a plain file.
		File entry = tmp.newFile("multouchdisable");
		// SystemDevSocketImp's static multiFile is the entry that openMultiTouch and
		// closeMultiTouch write. The original value is kept so it can be put back once the
		// multi-touch checks end, and the device manager is rebuilt after the swap.
		Class<?> systemDev = Class.forName("com.dralero.mid.imp.socketimp.SystemDevSocketImp");
		File proc = ReflectionHelpers.getStaticField(systemDev, "multiFile");
		ReflectionHelpers.setStaticField(systemDev, "multiFile", entry);
		FrameJobsTest.freshDeviceManager(app);
		// Brightness is set to 120 first, so that light() can be seen to restore it after dark()
		// has set it to 0.
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 120);
		final IScreenDev screen = SmartPayFactory.getScreenDev(app);

		// Opening writes "0" to the entry and answers J000; closing writes "1" and answers J002.
		assertEquals("J000", retCode(screen.openMultiTouch()));
		assertEquals("0", new String(Files.readAllBytes(entry.toPath())));
		assertEquals("J002", retCode(screen.closeMultiTouch()));
		assertEquals("1", new String(Files.readAllBytes(entry.toPath())));
		ReflectionHelpers.setStaticField(systemDev, "multiFile", proc);
		assertEquals("J006", retCode(screen.dark()));
		assertEquals(0, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
		assertEquals("J004", retCode(screen.light()));
		assertEquals(120, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));

		final LinkedBlockingQueue<Integer> touches = new LinkedBlockingQueue<Integer>();
		// setOnTouchListsner runs on its own thread because it stays inside the call until
		// closeScreeListener ends it, which the join and isAlive check at the end confirm.
		Thread listening = new Thread(() -> screen.setOnTouchListsner(touches::add));
		listening.start();
		DeviceStandIn.touch(0x85);
		DeviceStandIn.touch(0x02);
		// Touch codes must arrive in the order they were pressed. poll returns null after 5
		// seconds, which fails the assertion instead of blocking.
		assertEquals(Integer.valueOf(0x85), touches.poll(5, TimeUnit.SECONDS));
		assertEquals(Integer.valueOf(0x02), touches.poll(5, TimeUnit.SECONDS));
		assertEquals("J008", retCode(screen.closeScreeListener()));
		listening.join(3000);
		assertFalse(listening.isAlive());
	}

	/** A sound added under an id plays at the music stream's volume. */
	@Test
	public void soundPlaysAtTheMusicVolume() {
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// With the music stream at 6, the sound must play at 6 divided by that stream's maximum,
		// with the same value on both channels.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 6, 0);
		ISoundDev sound = SmartPayFactory.getSoundDev(app);
		int resid = 0x7f0b0001;

		sound.addSound(3, resid);
		// playSound answers non-zero for an added id. The SoundPool is read from the private
		// soundPool field so the playback recorded for the resource id can be inspected.
		assertTrue(sound.playSound(3) != 0);

		ShadowSoundPool pool = shadowOf((SoundPool) ReflectionHelpers.getField(sound, "soundPool"));
		ShadowSoundPool.Playback played = pool.getResourcePlaybacks(resid).get(0);
		assertEquals(6f / audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), played.leftVolume, 1e-6);
		assertEquals(played.leftVolume, played.rightVolume, 0);
	}

	/** The card on the reader is searched, selected and read, its text fields and photo come back. */
	@Test
	public void identityCardIsReadWithItsPhoto() throws Exception {
		// The 1024-byte photo is compared whole, so any truncation or change of the photo data
		// fails.
		byte[] photo = new byte[1024];
		Arrays.fill(photo, (byte) 0x5A);
		DeviceStandIn.insertCard(DeviceStandIn.ID, idCard(photo));
		IdentityCardDev reader = SmartPayFactory.getIdentityCardDev();

		reader.open();
		IdCardReader.IdCardInfo info = reader.searchIdCard(3000);
		reader.close();

		// The fields must come back without the space padding that idCard added.
		assertEquals("张三", info.getName());
		assertEquals("1", info.getSex());
		assertEquals("01", info.getNation());
		assertEquals("北京市东城区", info.getAddress());
		assertEquals("11010119900101123X", info.getIdNumber());
		assertEquals("北京市公安局", info.getDepartment());
		assertEquals("20300101", info.getValidEnd());
		assertArrayEquals(photo, info.getPhoto());
	}

	/** The dispenser finds the cabin's card, a block is written and read back, an inserted card is reported. */
	@Test
	public void dispenserWritesAndReadsTheCabinCardAndReportsAnInsertedCard() throws Exception {
		// load places the card in the cabin, so an in-cabin search finds one (1) and an
		// out-of-cabin search finds none (0).
		ShadowHsM1CardNative.load(Card.mifare("A1B2C3D4"));
		IHsM1CardDev dispenser = SmartPayFactory.getHsM1CardDev();
		byte[] key = HexUtil.hexStringToByte("FFFFFFFFFFFF");

		dispenser.open();
		dispenser.beep();
		assertEquals(1, dispenser.searchCard(IHsM1CardDev.SEARCH_CARD_TYPE_IN_CARBIN));
		assertEquals(0, dispenser.searchCard(IHsM1CardDev.SEARCH_CARD_TYPE_OUT_CARBIN));
		// The block written to block 4 with the all-FF key is read back from the cabin card with
		// the same key.
		dispenser.writeData(HexUtil.hexStringToByte("00112233445566778899AABBCCDDEEFF"), key, (byte) 4);
		assertEquals("00112233445566778899AABBCCDDEEFF", HexUtil.bytesToHexString(
				dispenser.readData(IHsM1CardDev.READ_CARD_TYPE_CABIN, key, (byte) 4)));

		Listener listener = new Listener();
		// The listener waits up to 5000 ms. A card inserted through ShadowHsM1CardNative must fire
		// onCardInsert, after which the out-of-cabin search finds it.
		dispenser.listernCardInsert(5000, listener);
		ShadowHsM1CardNative.insertCard(Card.mifare("01020304"));
		assertEquals("insert", listener.events.poll(5, TimeUnit.SECONDS));
		assertEquals(1, dispenser.searchCard(IHsM1CardDev.SEARCH_CARD_TYPE_OUT_CARBIN));
		dispenser.close();
		// The single beep() call must be recorded exactly once, as a "hsm1 beep" command.
		assertEquals(1, DeviceStandIn.sent("hsm1 beep").size());
	}

	/** The update utility comes from DeviceFactory (UpdateUtil has no members to call). */
	@Test
	public void updateUtilityIsHandedOut() {
		assertNotNull(SmartPayFactory.getUpdateMid2Util());
	}

	/** An M3 upgrade reports its start, its progress up to 100 and its end. */
	@Test
	public void m3UpgradeReportsProgressToTheEnd() throws Exception {
		// The list is synchronized so that listener calls can add to it from a thread other than
		// the test's. The events must be start, then progress from 0 to 100 in steps of 20, then
		// finished, with no error.
		final List<String> events = Collections.synchronizedList(new ArrayList<String>());
		UpdateM3Inf upgrade = DeviceFactory.getUpdateM3Inf();

		upgrade.open();
		upgrade.start(new UpdateM3Inf.OnUpdateM3Listener() {
			public void onStart() {
				events.add("start");
			}

			public void onFinished() {
				events.add("finished");
			}

			public void onError(Throwable throwable) {
				events.add("error");
			}

			public void onUpdate(int schedule) {
				events.add(String.valueOf(schedule));
			}
		});
		upgrade.close();

		assertEquals(Arrays.asList("start", "0", "20", "40", "60", "80", "100", "finished"), events);
	}

	/** The M3 upgrade answers with the data of its last progress event, the one reporting 100. */
	@Test
	public void m3UpgradeAnswersItsLastProgress() throws Exception {
		// Calls M3UpgradeNative directly, between openM3Upgrade and closeM3Upgrade. startM3Upgrade
		// must return the single byte of its last progress event, 100.
		M3UpgradeNative.openM3Upgrade();
		byte[] answer = new M3UpgradeNative().startM3Upgrade(new UpdateM3Inf.OnUpdateM3Listener() {
			public void onStart() {
			}

			public void onFinished() {
			}

			public void onError(Throwable throwable) {
			}

			public void onUpdate(int schedule) {
			}
		});
		M3UpgradeNative.closeM3Upgrade();

		assertArrayEquals(new byte[] {100}, answer);
	}

	/** Hardware keys build the listened code; keys other than the four are left out of it. */
	@Test
	public void keyBoardListenerCallsBackOnTheEndKey() throws Exception {
		final CountDownLatch called = new CountDownLatch(1);
		// The listened code "11528" is key 115 followed by key 28. The 116 pressed in between is
		// not one of the four keys, so it is dropped, and after 115 and 116 no callback may come
		// within 300 ms. Pressing 28 then completes the code, and the latch must open within 5
		// seconds.
		SysImplFactory.getSystemSetting(app).keyBoardListener("11528", called::countDown);

		DeviceStandIn.pressKey(115);
		DeviceStandIn.pressKey(116);
		assertFalse(called.await(300, TimeUnit.MILLISECONDS));
		DeviceStandIn.pressKey(28);
		assertTrue(called.await(5, TimeUnit.SECONDS));
	}

	/** Records what a card-insert listener is told. */
	static class Listener implements HsM1CardInf.CardInsertListener {
		/**
		 * Each callback adds its own name to a blocking queue, so the test thread can poll for
		 * "insert" while the dispenser calls back from another thread.
		 */
		final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<String>();

		public void onCardInsert() {
			events.add("insert");
		}

		public void onCanceled() {
			events.add("canceled");
		}

		public void onListnerTimeout() {
			events.add("timeout");
		}

		public void onDevError() {
			events.add("error");
		}
	}
}
