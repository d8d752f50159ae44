/*
 * Drives the device classes into their failure paths through DeviceStandIn and checks how each
 * failure shows up. Card and slot faults are thrown as an IndicationException that carries an
 * event id and a device id. Printer and swipe faults come back as a JSON answer whose state and
 * retCode are read with DeviceJobsTest's helpers. setUp resets DeviceStandIn before each test, so
 * inserted cards, printer status and recorded commands never carry over.
 */
package com.dralero.smartpos.dev.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;

import com.dralero.mid.exception.DraleroApiException;
import com.dralero.smartpos.util.dataconverter.HexUtil;
import com.dralero.stub.dev_manager.Card;
import com.dralero.stub.dev_manager.DeviceStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Error paths of the printing, swipe and card jobs: card absent, printer faults, swipe timeout and
 * cancel, wrong key, wrong PSAM slot.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceErrorsTest {

	@Before
	public void setUp() {
		DeviceStandIn.reset();
	}

	/**
	 * Runs the call and returns the IndicationException it throws. Any other exception propagates
	 * to the test, and a normal return fails the test; because fail throws, the trailing return is
	 * never reached.
	 */
	private static DraleroApiException.IndicationException indication(Callable<?> call) throws Exception {
		try {
			call.call();
		} catch (DraleroApiException.IndicationException e) {
			return e;
		}
		fail("no IndicationException");
		return null;
	}

	@Test
	public void cardAbsentIsReportedBySlot() throws Exception {
		final ContactCardDevImpl ic = new ContactCardDevImpl();
		final RfidDevImpl rf = new RfidDevImpl();
		final PsamCardDevImpl psam = new PsamCardDevImpl((byte) 3);

		// With no card inserted, both readers report status 0. A contact reset throws with event
		// id 1, and a PSAM reset in slot 3 throws with device id 6.
		assertEquals(0, ic.status());
		assertEquals(0, rf.status());
		assertEquals(1, indication(new Callable<Object>() {
			public Object call() throws Exception {
				return ic.reset();
			}
		}).getEventId());
		assertEquals(6, indication(new Callable<Object>() {
			public Object call() throws Exception {
				return psam.cardReset();
			}
		}).getDevId());

		// A card that was reset and then removed reads as absent again, and an APDU sent to it
		// afterwards must throw.
		DeviceStandIn.insertCard(DeviceStandIn.IC, new Card("3B00"));
		ic.reset();
		DeviceStandIn.removeCard(DeviceStandIn.IC);
		assertEquals(0, ic.status());
		indication(new Callable<Object>() {
			public Object call() throws Exception {
				return ic.send(HexUtil.hexStringToByte("0084000008"));
			}
		});
	}

	@Test
	public void wrongPsamSlotIsRefused() throws Exception {
		final PsamCardDevImpl psam = new PsamCardDevImpl((byte) 4);

		// Slot 4 is refused as early as open(), with event id 6.
		assertEquals(6, indication(new Callable<Object>() {
			public Object call() throws Exception {
				psam.open();
				return null;
			}
		}).getEventId());
	}

	@Test
	public void printerFaultGivesItsCodeAndPrintsNothing() throws Exception {
		// Status 0x08 must be reported as G007, both by getPrintState and by printBmp, whose state
		// is 0.
		DeviceStandIn.setPrinterStatus(0x08);
		PrinterDevImpl printer = new PrinterDevImpl();

		assertEquals("G007", DeviceJobsTest.retCode(printer.getPrintState()));
		String printed = printer.printBmp(Bitmap.createBitmap(64, 8, Bitmap.Config.ARGB_8888), false);
		assertEquals("0", DeviceJobsTest.state(printed));
		assertEquals("G007", DeviceJobsTest.retCode(printed));
		// Every recorded printer command must have 0x2A as its second byte, which is the
		// raster-slice command that DeviceJobsTest sees first. So neither the print command (1D
		// 2F) nor the feed (1B 4A) may follow the fault.
		for (byte[] sent : DeviceStandIn.sent("printer")) {
			assertEquals(0x2A, sent[1]);
		}
	}

	@Test
	public void printerFaultWithoutKnownBitAnswersFailure() throws Exception {
		// A status carrying none of the bits that map to a code, 0x02 here, still answers failure,
		// with an empty retCode.
		DeviceStandIn.setPrinterStatus(0x02);

		String state = new PrinterDevImpl().getPrintState();
		assertEquals("0", DeviceJobsTest.state(state));
		assertEquals("", DeviceJobsTest.retCode(state));
	}

	@Test
	public void swipeTimesOutIsCancelledOrMissesTrack2() throws Exception {
		final MagCardDevImpl mag = new MagCardDevImpl();
		// With no swipe, a 200 ms wait ends in E006.
		assertEquals("E006", DeviceJobsTest.retCode(mag.swipeCard(200)));

		Future<String> swipe = Executors.newSingleThreadExecutor().submit(new Callable<String>() {
			public String call() {
				return mag.swipeCard();
			}
		});
		// The cancel is repeated every 50 ms until the swipe returns, so the result does not
		// depend on when the worker thread begins waiting. A cancelled swipe answers E004.
		while (!swipe.isDone()) {
			mag.cancelSwipeCard();
			Thread.sleep(50);
		}
		assertEquals("E004", DeviceJobsTest.retCode(swipe.get()));

		// A swipe that has track 3 but no track 2 answers E002.
		DeviceStandIn.swipe(null, null, "996222021234567890123=1561560000");
		assertEquals("E002", DeviceJobsTest.retCode(mag.swipeCard()));
	}

	@Test
	public void mifareRefusesWrongKeyAndUnauthenticatedBlocks() throws Exception {
		DeviceStandIn.insertCard(DeviceStandIn.RF, Card.mifare("A1B2C3D4"));
		final MifareDevImpl m1 = new MifareDevImpl();
		m1.open();
		final byte[] uid = m1.reset();

		// Authenticating block 8 with key type 0 and this key is refused, and the block then
		// cannot be read. Type 1 with the all-FF key is accepted, after which the block reads as
		// 16 bytes.
		indication(new Callable<Object>() {
			public Object call() throws Exception {
				return m1.auth(0, (byte) 8, HexUtil.hexStringToByte("A0A1A2A3A4A5"), uid);
			}
		});
		indication(new Callable<Object>() {
			public Object call() throws Exception {
				return m1.readBlock((byte) 8);
			}
		});
		m1.auth(1, (byte) 8, HexUtil.hexStringToByte("FFFFFFFFFFFF"), uid);
		assertTrue(m1.readBlock((byte) 8).length == 16);
		m1.close();
	}
}
