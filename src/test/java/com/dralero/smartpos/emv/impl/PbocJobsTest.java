package com.dralero.smartpos.emv.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dralero.dev_manager.FinancialAppNative;
import com.dralero.smartpos.bean.EMVTAG;
import com.dralero.smartpos.bean.ICLog;
import com.dralero.smartpos.emv.IPbocDev;
import com.dralero.smartpos.util.dataconverter.HexUtil;
import com.dralero.stub.dev_manager.Card;
import com.dralero.stub.dev_manager.DeviceStandIn;
import com.taldalin.hybrid.app.AppTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;

/**
 * EMV jobs (contact and contactless purchase, electronic cash balance and log, kernel parameters)
 * from PBOCFactory.getPbocDev, through PbocDevImpl, the mid layer's financial devices and
 * dev_manager, to the kernel and card stand-ins; results come back as the callback messages the
 * caller's Handler receives.
 */
@RunWith(RobolectricTestRunner.class)
public class PbocJobsTest {

	private static final String ATR = "3B6D00000081318065B08701";
	private static final String AID = "A000000333010101";
	/**
	 * Tag 9F06, length 08, then the AID: the only entry an AID parameter needs here.
	 */
	private static final String AID_PARAM = "9F0608" + AID;
	/**
	 * TLV of 9F06 with a 5-byte RID, 9F22 with a one-byte key index and DF02 with 16 bytes;
	 * badParametersAreRefused leaves the last two out.
	 */
	private static final String CAPK_PARAM = "9F0605A0000003339F220108DF0210" + "C696034213D7D8546984579D1D0F0EA5";
	private static final String PAN = "6222021234567890123";
	/**
	 * 37 digits, so card() adds F to make whole bytes.
	 */
	private static final String TRACK2 = PAN + "D30122010000000000";

	/**
	 * Synchronized because the handler adds on the main looper while next() reads.
	 */
	private final List<Message> got = Collections.synchronizedList(new ArrayList<Message>());
	/**
	 * Filled by the start, kernel and completion steps and read by the tests across one flow.
	 */
	private final Map<String, String> data = new HashMap<String, String>();
	private IPbocDev dev;

	@Before
	public void setUp() {
		DeviceStandIn.reset();
		dev = PBOCFactory.getPbocDev(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Copied because the looper recycles the message once handleMessage returns.
				got.add(Message.obtain(msg));
			}
		});
	}

	@After
	public void tearDown() {
		// Runs after every test, even one that already closed the device.
		dev.closeDev();
	}

	private static String tlv(String tag, String value) {
		// The length is one byte as two hex digits, taken from the hex length: tlv("5F34", "01")
		// gives 5F340101. Values must be whole bytes and shorter than 256 bytes.
		return tag + String.format("%02X", value.length() / 2) + value;
	}

	/**
	 * A debit card with one application: track 2, PAN, expiry, sequence number, electronic cash
	 * balance (cents) and its log (SFI 0B) of 45-byte records.
	 */
	private static Card card(long balance, String... log) {
		// Balance 5000 gives 9F79 000000005000, read back as 50.00; 9F4D is SFI 0B and the record
		// count, e.g. 0B01 for one log entry.
		return new Card(ATR).file(AID, "")
				.records(AID, tlv("70", tlv("57", TRACK2 + "F")), tlv("70", tlv("5A", PAN + "F") + tlv("5F24", "301231")
						+ tlv("5F34", "01") + tlv("9F79", String.format("%012d", balance))
						+ tlv("9F4D", String.format("0B%02X", log.length))))
				.records("0B", log);
	}

	/** Waits (at most 10 s) for the next callback message of that name. */
	private Message next(String name) throws InterruptedException {
		// 1000 rounds of about 10 ms make the 10 s limit.
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			synchronized (got) {
				for (Message m : got) {
					if (name.equals(m.obj)) {
						// Removed so a later wait for the same name gets the next one; messages of
						// other names stay.
						got.remove(m);
						return m;
					}
				}
			}
			Thread.sleep(10);
		}
		fail("no " + name);
		return null;
	}

	/** The next callback message's result ("+" or "-") and text. */
	private String await(String name) throws InterruptedException {
		Message m = next(name);
		// E.g. result true and info 0 give +0.
		return (m.getData().getBoolean("result") ? "+" : "-") + m.getData().getString("info");
	}

	/** Search, start, online PIN and ARQC, issuer approval, TC at completion. */
	@Test
	public void contactPurchaseGoesOnlineAndCompletes() throws Exception {
		DeviceStandIn.insertCard(DeviceStandIn.IC, card(5000));
		// The AID must be in the kernel before the card's application can be selected.
		assertTrue(dev.updateAIDParams((byte) 1, AID_PARAM));

		dev.searchCard(0, 5);
		assertEquals("+0", await("msg_check_card"));
		dev.startProc((byte) 0, 1, data, "12.34", new HashMap<String, String>());
		assertEquals("+", await("msg_start_pboc"));
		assertEquals(PAN, data.get("priaccount"));
		assertEquals(TRACK2, data.get("track2data"));
		assertEquals("01", data.get("seqnumber"));

		dev.kernelProc(PAN, EMVTAG.getF55UseModeOneTags(), "12.34", data, 0, null);
		assertEquals("+online", await("msg_kernel_pboc"));
		assertEquals("1", data.get("onlinePin"));
		String f55 = data.get("F55Data");
		// 9F27 is 80 (ARQC), and 9F02 holds 12.34 as 000000001234.
		assertTrue(f55, f55.contains("9F270180") && f55.contains("9F0206000000001234"));

		// Approved online answer; completion then turns 9F27 to 40 (TC).
		dev.inputOnlineRespData(true, true, "");
		assertEquals("+", await("msg_inputOnlineRespData"));
		dev.completeProc(EMVTAG.getF55UseModeOneTags(), data);
		assertEquals("+交易接受", await("msg_comple_pboc"));
		assertTrue(data.get("F55Data").contains("9F270140"));
		assertEquals("0", dev.getCheckCardType());
		assertTrue(dev.closeDev());
	}

	/**
	 * The contact flow up to the floor limit: approved offline (TC), so the completion accepts it
	 * without a second cryptogram, and the kernel is free for the next request.
	 */
	@Test
	public void contactPurchaseUpToFloorLimitIsApprovedOffline() throws Exception {
		DeviceStandIn.insertCard(DeviceStandIn.IC, card(5000));
		// Floor limit 9F1B 000003E8 is 1000, so 5.00 is approved offline here, while 12.34 goes
		// online in the contactless test.
		assertTrue(dev.updateAIDParams((byte) 1, AID_PARAM + "9F1B04000003E8"));
		dev.startProc((byte) 0, 0, data, "5.00", new HashMap<String, String>());
		assertEquals("+", await("msg_start_pboc"));
		dev.kernelProc(PAN, EMVTAG.getF55UseModeOneTags(), "5.00", data, 0, null);
		assertEquals("+offline", await("msg_kernel_pboc"));
		assertTrue(data.get("F55Data").contains("9F270140"));

		dev.completeProc(EMVTAG.getF55UseModeOneTags(), data);
		assertEquals("+交易接受", await("msg_comple_pboc"));
		Map<String, String> balance = new HashMap<String, String>();
		// The balance is still 50.00, and the kernel takes a new request after the offline
		// completion.
		dev.readCardOfflineBalance((byte) 0, balance);
		assertEquals("+", await("msg_readCardOfflineBalance"));
		assertEquals("50.00", balance.get("ecBal"));
	}

	/** A contactless purchase above the floor limit goes online (qPBOC) and completes. */
	@Test
	public void contactlessPurchaseAboveFloorLimitGoesOnline() throws Exception {
		DeviceStandIn.insertCard(DeviceStandIn.RF, card(1000));
		assertTrue(dev.updateAIDParams((byte) 1, AID_PARAM + "9F1B04000003E8"));

		dev.rfPreProcess((byte) 0, "12.34");
		assertEquals("+", await("msg_rf_pre_progress"));
		dev.rfStartProc(data, new HashMap<String, String>());
		assertEquals("+", await("msg_start_pboc"));
		assertEquals("071", data.get("posInputType"));
		dev.rfkernelProc(PAN, EMVTAG.getF55UseModeOneTags(), "12.34", data, 0, null);
		assertEquals("+QPBOConline", await("msg_kernel_pboc"));
		assertEquals(PAN, data.get("priaccount"));
		assertTrue(data.get("F55Data").contains("9F270180"));

		dev.inputOnlineRespData(true, true, "");
		assertEquals("+", await("msg_inputOnlineRespData"));
		dev.rfCompleteProc(EMVTAG.getF55UseModeOneTags(), data);
		assertEquals("+", await("msg_comple_pboc"));
		assertTrue(data.get("F55Data").contains("9F270140"));
	}

	/** The card's electronic cash balance and its log records. */
	@Test
	public void readsElectronicCashBalanceAndLog() throws Exception {
		// The name is padded with zero bytes to 20, so only its start is compared.
		String name = HexUtil.bytesToHexString(Arrays.copyOf("SHOP A".getBytes("GBK"), 20));
		// One 45-byte record, 6+6+6+2+2+20+1+2 bytes; its amount field 000000001234 comes back as
		// 12.34.
		DeviceStandIn.insertCard(DeviceStandIn.RF, card(8766, "261215101530" + "000000001234" + "000000000000"
				+ "0156" + "0156" + name + "00" + "0001"));
		assertTrue(dev.updateAIDParams((byte) 1, AID_PARAM));

		Map<String, String> balance = new HashMap<String, String>();
		dev.readCardOfflineBalance((byte) 0, balance);
		assertEquals("+", await("msg_readCardOfflineBalance"));
		assertEquals("87.66", balance.get("ecBal"));

		dev.readCardLog((byte) 0);
		@SuppressWarnings("unchecked")
		List<ICLog> logs = (List<ICLog>) next("msg_readCardLog").getData().getSerializable("icLogs");
		assertEquals(1, logs.size());
		assertEquals("12.34", logs.get(0).getTransamount());
		assertEquals("消费", logs.get(0).getTranstype());
		assertTrue(logs.get(0).getAcceptoridname().startsWith("SHOP A"));
	}

	/** A dual-currency card's two electronic cash balances, by currency; none without a card. */
	@Test
	public void readsBothBalancesOfADualCurrencyCard() throws Exception {
		// Two balances, 9F79 under currency 9F51 0156 and DF79 under DF71 0840; the map is keyed
		// by currency.
		DeviceStandIn.insertCard(DeviceStandIn.IC, new Card(ATR).file(AID, "").records(AID, tlv("70", tlv("9F51", "0156")
				+ tlv("9F79", "000000008766") + tlv("DF71", "0840") + tlv("DF79", "000000001200"))));
		assertTrue(dev.updateAIDParams((byte) 1, AID_PARAM));

		Map<String, String> balances = new HashMap<String, String>();
		dev.readCardOfflineDoubleBalance((byte) 0, balances);
		assertEquals("+", await("msg_readCardOfflineBalance"));
		assertEquals("87.66", balances.get("0156"));
		assertEquals("12.00", balances.get("0840"));

		// Same map again; with the card gone the read fails.
		DeviceStandIn.removeCard(DeviceStandIn.IC);
		dev.readCardOfflineDoubleBalance((byte) 0, balances);
		assertEquals("-读取电子现金余额失败", await("msg_readCardOfflineBalance"));
	}

	/** Parameters loaded into the kernel are what it selects by; versions come from it. */
	@Test
	public void parametersDecideWhatTheKernelSelects() throws Exception {
		DeviceStandIn.insertCard(DeviceStandIn.IC, card(4200));
		assertTrue(dev.updateCAPKParams((byte) 1, CAPK_PARAM));
		assertTrue(dev.updateAIDParams((byte) 1, AID_PARAM));
		assertEquals("002.000.0001", dev.getIcParam((byte) 2));

		Map<String, String> balance = new HashMap<String, String>();
		dev.readCardOfflineBalance((byte) 0, balance);
		assertEquals("+", await("msg_readCardOfflineBalance"));
		assertEquals("42.00", balance.get("ecBal"));

		// After this update the card's AID is no longer selected, so the same read fails.
		assertTrue(dev.updateAIDParams((byte) 3, null));
		dev.readCardOfflineBalance((byte) 0, balance);
		assertEquals("-读取电子现金余额失败", await("msg_readCardOfflineBalance"));
	}

	/** Refused parameters: missing AID, key index or modulus, bad hex, unknown version key. */
	@Test
	public void badParametersAreRefused() {
		// Only an amount tag, no 9F06.
		assertFalse(dev.updateAIDParams((byte) 1, "9F0206000000001234"));
		assertFalse(dev.updateAIDParams((byte) 1, "XYZ0"));
		assertFalse(dev.updateCAPKParams((byte) 1, "9F0605A000000333"));
		assertNull(dev.getIcParam((byte) 9));
	}

	/**
	 * No card: a search with a limit times out, one stopped is cancelled, one without limit (-1)
	 * waits for the swipe; a card found and then taken out ends the start.
	 */
	@Test
	public void searchWithoutCardAndCardTakenOut() throws Exception {
		assertTrue(dev.updateAIDParams((byte) 1, AID_PARAM));
		// No card and a 1 s limit give -08.
		dev.searchCard(0, 1);
		assertEquals("-08", await("msg_check_card"));
		dev.searchCard(0, 5);
		// stop once the search (on its own thread) waits for a card
		AppTestSupport.waitFor(() -> ReflectionHelpers.<Semaphore>getStaticField(FinancialAppNative.class, "checkCardSem").hasQueuedThreads());
		assertTrue(dev.stopSearchCard());
		assertEquals("-06", await("msg_check_card"));

		// -1 sets no limit: after 300 ms and an idle, no message may have been posted.
		dev.searchCard(0, -1);
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(got.isEmpty());
		// A swipe with only track 2 ends the search with result false and info 00.
		DeviceStandIn.swipe(null, "6222021234567890123=25121010000012345", null);
		assertEquals("-00", await("msg_check_card"));

		DeviceStandIn.insertCard(DeviceStandIn.IC, card(0));
		dev.searchCard(0, 5);
		assertEquals("+0", await("msg_check_card"));
		DeviceStandIn.removeCard(DeviceStandIn.IC);
		// The card was found but then taken out, so the start fails.
		dev.startProc((byte) 0, 0, data, "1.00", new HashMap<String, String>());
		assertEquals("-交易终止", await("msg_start_pboc"));
	}

	/** A card taken out after the start: the kernel step ends the transaction and resets the kernel. */
	@Test
	public void cardTakenOutEndsTheKernelStep() throws Exception {
		DeviceStandIn.insertCard(DeviceStandIn.IC, card(0));
		assertTrue(dev.updateAIDParams((byte) 1, AID_PARAM));
		dev.searchCard(0, 5);
		assertEquals("+0", await("msg_check_card"));
		dev.startProc((byte) 0, 0, data, "1.00", new HashMap<String, String>());
		assertEquals("+", await("msg_start_pboc"));
		DeviceStandIn.removeCard(DeviceStandIn.IC);
		dev.kernelProc(PAN, EMVTAG.getF55UseModeOneTags(), "1.00", data, 0, null);
		assertEquals("-交易终止", await("msg_kernel_pboc"));
	}

	/** An issuer decline: the completion is refused and the device closed. */
	@Test
	public void issuerDeclineIsRefusedAtCompletion() throws Exception {
		DeviceStandIn.insertCard(DeviceStandIn.IC, card(0));
		assertTrue(dev.updateAIDParams((byte) 1, AID_PARAM));
		dev.startProc((byte) 0, 0, data, "1.00", new HashMap<String, String>());
		assertEquals("+", await("msg_start_pboc"));
		dev.kernelProc(PAN, EMVTAG.getF55UseModeOneTags(), "1.00", data, 0, null);
		assertEquals("+online", await("msg_kernel_pboc"));
		// The second flag false gives a declined answer to the kernel before completion.
		dev.inputOnlineRespData(true, false, "");
		assertEquals("+", await("msg_inputOnlineRespData"));
		dev.completeProc(EMVTAG.getF55UseModeOneTags(), data);
		assertEquals("-交易拒绝", await("msg_comple_pboc"));
	}
}
