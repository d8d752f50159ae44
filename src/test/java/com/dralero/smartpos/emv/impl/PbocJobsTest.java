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

import com.dralero.smartpos.bean.EMVTAG;
import com.dralero.smartpos.bean.ICLog;
import com.dralero.smartpos.emv.IPbocDev;
import com.dralero.stub.dev_manager.DeviceStandIn;
import com.dralero.stub.dev_manager.EmvCard;
import com.dralero.stub.dev_manager.EmvKernel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * EMV jobs D27-D30 from PBOCFactory.getPbocDev, through PbocDevImpl, the mid layer's financial
 * devices and dev_manager, to the kernel and card stand-ins; results come back as the callback
 * messages the caller's Handler receives.
 */
@RunWith(RobolectricTestRunner.class)
public class PbocJobsTest {

	private static final String ATR = "3B6D00000081318065B08701";
	private static final String AID = "A000000333010101";
	private static final String AID_PARAM = "9F0608" + AID;
	private static final String CAPK_PARAM = "9F0605A0000003339F220108DF0210" + "C696034213D7D8546984579D1D0F0EA5";
	private static final String PAN = "6222021234567890123";

	private final List<Message> got = Collections.synchronizedList(new ArrayList<Message>());
	private final Map<String, String> data = new HashMap<String, String>();
	private IPbocDev dev;

	@Before
	public void setUp() {
		DeviceStandIn.reset();
		EmvKernel.reset();
		dev = PBOCFactory.getPbocDev(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				got.add(Message.obtain(msg));
			}
		});
	}

	@After
	public void tearDown() {
		dev.closeDev();
	}

	private static EmvCard card(String expiry) {
		return new EmvCard(ATR, AID, PAN, expiry, "01", "08");
	}

	/** Waits (at most 10 s) for the next callback message of that name. */
	private Message next(String name) throws InterruptedException {
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			synchronized (got) {
				for (Message m : got) {
					if (name.equals(m.obj)) {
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
		return (m.getData().getBoolean("result") ? "+" : "-") + m.getData().getString("info");
	}

	private static Map<String, String> merchant() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("9F4E", "SHOP A");
		return params;
	}

	/** D27: search, start, online PIN and ARQC, issuer approval, TC at completion. */
	@Test
	public void contactPurchaseGoesOnlineAndCompletes() throws Exception {
		DeviceStandIn.insertCard(DeviceStandIn.IC, card("301231").balance(5000));
		assertTrue(dev.updateAIDParams((byte) 1, AID_PARAM));

		dev.searchCard(0, 5);
		assertEquals("+0", await("msg_check_card"));
		dev.startProc((byte) 0, 1, data, "12.34", merchant());
		assertEquals("+", await("msg_start_pboc"));
		assertEquals(PAN, data.get("priaccount"));
		assertEquals(PAN + "D3012" + "2010000000000", data.get("track2data"));
		assertEquals("01", data.get("seqnumber"));

		dev.kernelProc(PAN, EMVTAG.getF55UseModeOneTags(), "12.34", data, 0, null);
		assertEquals("+online", await("msg_kernel_pboc"));
		assertEquals("1", data.get("onlinePin"));
		String f55 = data.get("F55Data");
		assertTrue(f55, f55.contains("9F270180") && f55.contains("9F0206000000001234") && f55.contains("95058000040000"));

		dev.inputOnlineRespData(true, true, "");
		assertEquals("+", await("msg_inputOnlineRespData"));
		dev.completeProc(EMVTAG.getF55UseModeTwoTags(), data);
		assertEquals("+交易接受", await("msg_comple_pboc"));
		assertTrue(data.get("F55Data").startsWith("9505800004"));
		assertEquals("0", dev.getCheckCardType());
		assertTrue(dev.closeDev());
	}

	/** D28: contactless purchase over the purse goes online (qPBOC) and completes. */
	@Test
	public void contactlessPurchaseOverPurseGoesOnline() throws Exception {
		DeviceStandIn.insertCard(DeviceStandIn.RF, card("301231").balance(1000));
		assertTrue(dev.updateAIDParams((byte) 1, AID_PARAM));
		assertTrue(dev.updateCAPKParams((byte) 1, CAPK_PARAM));

		dev.rfPreProcess((byte) 0, "12.34");
		assertEquals("+", await("msg_rf_pre_progress"));
		dev.rfStartProc(data, merchant());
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

	/** D29: an offline contactless purchase lowers the purse and writes the card's log. */
	@Test
	public void offlinePurchaseShowsInBalanceAndLog() throws Exception {
		DeviceStandIn.insertCard(DeviceStandIn.RF, card("301231").balance(10000).secondBalance("0840", 2500));
		assertTrue(dev.updateAIDParams((byte) 1, AID_PARAM));
		assertTrue(dev.updateCAPKParams((byte) 1, CAPK_PARAM));
		dev.rfPreProcess((byte) 0, "12.34");
		await("msg_rf_pre_progress");
		dev.rfStartProc(data, merchant());
		await("msg_start_pboc");
		dev.rfkernelProc(PAN, EMVTAG.getF55UseModeOneTags(), "12.34", data, 0, null);
		assertEquals("+offline", await("msg_kernel_pboc"));

		Map<String, String> balance = new HashMap<String, String>();
		dev.readCardOfflineBalance((byte) 0, balance);
		assertEquals("+", await("msg_readCardOfflineBalance"));
		assertEquals("87.66", balance.get("ecBal"));
		dev.readCardOfflineDoubleBalance((byte) 0, balance);
		assertEquals("+", await("msg_readCardOfflineBalance"));
		assertEquals("87.66", balance.get("0156"));
		assertEquals("25.00", balance.get("0840"));

		dev.readCardLog((byte) 0);
		@SuppressWarnings("unchecked")
		List<ICLog> logs = (List<ICLog>) next("msg_readCardLog").getData().getSerializable("icLogs");
		assertEquals(1, logs.size());
		assertEquals("12.34", logs.get(0).getTransamount());
		assertEquals("消费", logs.get(0).getTranstype());
		assertTrue(logs.get(0).getAcceptoridname().startsWith("SHOP A"));
	}

	/** D30: parameters loaded into the kernel are what it selects by; versions come from it. */
	@Test
	public void parametersDecideWhatTheKernelSelects() throws Exception {
		DeviceStandIn.insertCard(DeviceStandIn.IC, card("301231").balance(4200));
		assertTrue(dev.updateCAPKParams((byte) 1, CAPK_PARAM));
		assertTrue(dev.updateAIDParams((byte) 1, AID_PARAM));
		assertEquals("004.003.0002", dev.getIcParam((byte) 2));

		Map<String, String> balance = new HashMap<String, String>();
		dev.readCardOfflineBalance((byte) 0, balance);
		assertEquals("+", await("msg_readCardOfflineBalance"));
		assertEquals("42.00", balance.get("ecBal"));

		assertTrue(dev.updateAIDParams((byte) 3, null));
		dev.readCardOfflineBalance((byte) 0, balance);
		assertFalse(await("msg_readCardOfflineBalance").startsWith("+"));
	}

	/** Refused parameters: missing AID, key index or modulus, bad hex, unknown AID, unknown key. */
	@Test
	public void badParametersAreRefused() {
		assertFalse(dev.updateAIDParams((byte) 1, "9F0206000000001234"));
		assertFalse(dev.updateAIDParams((byte) 1, "9F06"));
		assertFalse(dev.updateAIDParams((byte) 1, "XYZ0"));
		assertFalse(dev.updateAIDParams((byte) 2, AID_PARAM));
		assertFalse(dev.updateCAPKParams((byte) 1, "9F0605A000000333"));
		assertNull(dev.getIcParam((byte) 9));
	}

	/**
	 * No card: a search with a limit times out, one stopped is cancelled, one without limit (-1)
	 * waits for the card; a start terminates.
	 */
	@Test
	public void withoutCardSearchWaitsOrTimesOutAndStartTerminates() throws Exception {
		assertTrue(dev.updateAIDParams((byte) 1, AID_PARAM));
		dev.searchCard(0, 1);
		assertEquals("-08", await("msg_check_card"));
		dev.searchCard(0, 5);
		Thread.sleep(200);
		assertTrue(dev.stopSearchCard());
		assertEquals("-06", await("msg_check_card"));

		dev.searchCard(0, -1);
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(got.isEmpty());
		DeviceStandIn.insertCard(DeviceStandIn.RF, card("301231"));
		assertEquals("+1", await("msg_check_card"));
		DeviceStandIn.removeCard(DeviceStandIn.RF);

		dev.startProc((byte) 0, 0, data, "1.00", merchant());
		assertEquals("-交易终止", await("msg_start_pboc"));
	}

	/** A card taken out after the start: the kernel step fails and the transaction ends. */
	@Test
	public void cardRemovedBeforeKernelStepEndsTransaction() throws Exception {
		DeviceStandIn.insertCard(DeviceStandIn.IC, card("301231"));
		assertTrue(dev.updateAIDParams((byte) 1, AID_PARAM));
		dev.startProc((byte) 0, 0, data, "1.00", merchant());
		assertEquals("+", await("msg_start_pboc"));

		DeviceStandIn.removeCard(DeviceStandIn.IC);
		dev.kernelProc(PAN, EMVTAG.getF55UseModeOneTags(), "1.00", data, 0, null);
		assertEquals("-交易异常", await("msg_kernel_pboc"));
	}

	/**
	 * Refusals by the card (0x92): an expired card at the first GENERATE AC, and an issuer decline
	 * at completion.
	 */
	@Test
	public void kernelRefusalsEndWithDecline() throws Exception {
		DeviceStandIn.insertCard(DeviceStandIn.IC, card("200101"));
		assertTrue(dev.updateAIDParams((byte) 1, AID_PARAM));
		dev.startProc((byte) 0, 0, data, "1.00", merchant());
		assertEquals("+", await("msg_start_pboc"));
		dev.kernelProc(PAN, EMVTAG.getF55UseModeOneTags(), "1.00", data, 0, null);
		assertEquals("-交易拒绝", await("msg_kernel_pboc"));

		DeviceStandIn.insertCard(DeviceStandIn.IC, card("301231"));
		dev = PBOCFactory.getPbocDev(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				got.add(Message.obtain(msg));
			}
		});
		dev.startProc((byte) 0, 0, data, "1.00", merchant());
		assertEquals("+", await("msg_start_pboc"));
		dev.kernelProc(PAN, EMVTAG.getF55UseModeOneTags(), "1.00", data, 0, null);
		assertEquals("+online", await("msg_kernel_pboc"));
		dev.inputOnlineRespData(true, false, "");
		assertEquals("+", await("msg_inputOnlineRespData"));
		dev.completeProc(EMVTAG.getF55UseModeTwoTags(), data);
		assertEquals("-交易拒绝", await("msg_comple_pboc"));
	}
}
