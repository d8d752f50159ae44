package com.dralero.smartpos.dev.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.dralero.mid.bean.MagCardCmd;
import com.dralero.mid.bean.TrackData;
import com.dralero.mid.imp.socketimp.DeviceFactory;
import com.dralero.mid.inf.MagCardDevInf;
import com.dralero.smartpos.util.dataconverter.HexUtil;
import com.dralero.stub.dev_manager.Card;
import com.dralero.stub.dev_manager.DeviceStandIn;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Print, magnetic-stripe, contact IC, RF, Mifare and PSAM jobs from the device classes that
 * SmartPayFactory (or the mid layer's DeviceFactory) hands out, through the mid layer and
 * dev_manager, to the device stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {

	@Before
	public void setUp() {
		DeviceStandIn.reset();
	}

	/** The state ("1" done, "0" failed) of a device call's JSON answer; the package's device tests share it. */
	static String state(String json) throws Exception {
		return new JSONObject(json).getJSONObject("retStatus").getString("state");
	}

	/** The code that a device call's JSON answer gives in its retStatus. */
	static String retCode(String json) throws Exception {
		return new JSONObject(json).getJSONObject("retStatus").getString("retCode");
	}

	/** A bitmap is sent as raster slices, then printed, then the paper is fed. */
	@Test
	public void printsBitmapAndFeedsPaper() throws Exception {
		Bitmap bmp = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(Color.BLACK);
		PrinterDevImpl printer = new PrinterDevImpl();

		assertEquals("1", state(printer.printBmp(bmp, false)));
		printer.spitPaper(5);

		List<byte[]> sent = DeviceStandIn.sent("printer");
		assertArrayEquals(new byte[] {0x1D, 0x2A}, Arrays.copyOf(sent.get(0), 2));
		assertArrayEquals(new byte[] {0x1D, 0x2F, 0x00}, sent.get(sent.size() - 2));
		assertArrayEquals(new byte[] {0x1B, 0x4A, 5}, sent.get(sent.size() - 1));
	}

	/** A bitmap placed by offset and width is sent as a raster slice, then printed. */
	@Test
	public void printsBitmapAtOffset() throws Exception {
		Bitmap bmp = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(Color.BLACK);

		assertEquals("1", state(new PrinterDevImpl().printBMP(32, 64, 48, bmp)));

		List<byte[]> sent = DeviceStandIn.sent("printer");
		assertArrayEquals(new byte[] {0x1D, 0x2A}, Arrays.copyOf(sent.get(0), 2));
		assertArrayEquals(new byte[] {0x1D, 0x2F, 0x00}, sent.get(sent.size() - 1));
	}

	/** The tracks of a swipe come back with the card number taken from track 2. */
	@Test
	public void readsSwipedCard() throws Exception {
		DeviceStandIn.swipe(null, "6222021234567890123=25121010000012345", "996222021234567890123=1561560000");

		JSONObject data = new JSONObject(new MagCardDevImpl().swipeCard()).getJSONObject("retData");

		assertEquals("6222021234567890123", data.getString("cardno"));
		assertEquals("6222021234567890123D25121010000012345", data.getString("second_track_data"));
		assertEquals("996222021234567890123D1561560000", data.getString("third_track_data"));
	}

	/** A swipe read as plain track 2 and encrypted rest: track 2 comes whole from its length byte. */
	@Test
	public void readsPlainSecondTrackBeforeEncryptedRest() throws Exception {
		DeviceStandIn.swipe(null, "6222021234567890123=25121010000012345", "996222021234567890123=1561560000");
		MagCardDevInf mag = DeviceFactory.getMagCardDev();
		MagCardCmd cmd = new MagCardCmd();
		cmd.setMode(MagCardCmd.MODE_SENCOND_AND_ENCRYPT_ALL);

		mag.open();
		assertEquals(0, mag.swipeCard2());
		TrackData data = mag.getData(cmd);
		mag.close();

		assertEquals("6222021234567890123=25121010000012345", new String(data.getSecondTrackData()));
	}

	/** A swipe timeout of 0 waits the default time for the card. */
	@Test
	public void swipeWithTimeoutZeroWaitsForTheCard() throws Exception {
		final MagCardDevImpl mag = new MagCardDevImpl();
		Future<String> swipe = Executors.newSingleThreadExecutor().submit(() -> mag.swipeCard(0));
		Thread.sleep(300);
		DeviceStandIn.swipe(null, "6222021234567890123=25121010000012345", null);

		assertEquals("6222021234567890123", new JSONObject(swipe.get()).getJSONObject("retData").getString("cardno"));
	}

	/** A contact card is reset and answers APDUs from its files. */
	@Test
	public void exchangesApdusWithContactCard() throws Exception {
		DeviceStandIn.insertCard(DeviceStandIn.IC, new Card("3B6800000073C84000009000").file("EF05", "0102030405"));
		ContactCardDevImpl ic = new ContactCardDevImpl();

		ic.open();
		assertEquals(1, ic.status());
		assertEquals("3B6800000073C84000009000", HexUtil.bytesToHexString(ic.reset()));
		assertEquals("9000", HexUtil.bytesToHexString(ic.send(HexUtil.hexStringToByte("00A4000002EF05"))));
		assertEquals("0304059000", HexUtil.bytesToHexString(ic.send(HexUtil.hexStringToByte("00B0000203"))));
		ic.close();
	}

	/** A contactless card answers APDUs; the LED and the buzzer get what the caller set. */
	@Test
	public void exchangesApdusWithContactlessCardAndSignals() throws Exception {
		DeviceStandIn.insertCard(DeviceStandIn.RF, new Card("3B8880010000000000718100F9")
				.file("A000000333010101", "").records("A000000333010101", "70035A0162"));
		RfidDevImpl rf = new RfidDevImpl();

		rf.open();
		assertEquals("3B8880010000000000718100F9", HexUtil.bytesToHexString(rf.reset()));
		assertEquals("6F0A8408A0000003330101019000",
				HexUtil.bytesToHexString(rf.send(HexUtil.hexStringToByte("00A4040008A000000333010101"))));
		assertEquals("70035A01629000", HexUtil.bytesToHexString(rf.send(HexUtil.hexStringToByte("00B2010C00"))));
		rf.setLed((byte) 0x11, (short) 50, (short) 20);
		rf.pwmbeep(new byte[] {0x01, 0x10});
		rf.close();

		assertArrayEquals(new byte[] {0x11, 0, 50, 0, 20}, DeviceStandIn.sent("led").get(0));
		assertArrayEquals(new byte[] {0x01, 0x10}, DeviceStandIn.sent("beep").get(0));
	}

	/** After key A is authenticated, a block is written, a value is raised and moved back. */
	@Test
	public void writesBlocksAndValuesOnMifareCard() throws Exception {
		DeviceStandIn.insertCard(DeviceStandIn.RF, Card.mifare("A1B2C3D4"));
		MifareDevImpl m1 = new MifareDevImpl();
		byte[] key = HexUtil.hexStringToByte("FFFFFFFFFFFF");

		m1.open();
		byte[] uid = m1.reset();
		m1.auth(0, (byte) 4, key, uid);
		m1.writeBlock((byte) 4, HexUtil.hexStringToByte("00112233445566778899AABBCCDDEEFF"));
		m1.makeValueBlock((byte) 5, new byte[] {100, 0, 0, 0});
		m1.addValue((byte) 5, new byte[] {20, 0, 0, 0});
		m1.delivery((byte) 5);

		assertEquals("00112233445566778899AABBCCDDEEFF", HexUtil.bytesToHexString(m1.readBlock((byte) 4)));
		assertEquals(120, m1.readBlock((byte) 5)[0]);
		m1.close();
	}

	/** The PSAM in slot 2 is reset and answers APDUs from its files. */
	@Test
	public void exchangesApdusWithPsam() throws Exception {
		DeviceStandIn.insertCard(DeviceStandIn.PSAM2, new Card("3B6C0000").file("0015", "A1A2A3A4"));
		PsamCardDevImpl psam = new PsamCardDevImpl((byte) 2);

		psam.open();
		psam.setETU((byte) 0x01);
		assertEquals("3B6C0000", HexUtil.bytesToHexString(psam.cardReset()));
		psam.send(HexUtil.hexStringToByte("00A40000020015"));
		assertEquals("A1A2A3A49000", HexUtil.bytesToHexString(psam.send(HexUtil.hexStringToByte("00B0000000"))));
		psam.close();
	}
}
