/*
 * Drives the terminal jobs a page calls through NativeBaseMethod under Robolectric, then checks
 * the results against the card bytes, the reader zones, the relay log and the page callbacks. Each
 * test first runs startServers, which resets the static device state and starts a fresh relay and
 * card cloud whose ports go into shared preferences. Each test then calls startApp, which adds the
 * remaining config from globals.txt and runs initPos. Tests that use the Bluetooth reader call
 * startWithPrmtReader instead, and that method calls startApp itself. Card contents are built as
 * hex records, so each expected record below can be traced field by field.
 */
package com.taldalin.hybrid.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Looper;
import android.webkit.WebView;

import com.dralero.stub.dev_manager.Card;
import com.dralero.stub.dev_manager.DeviceStandIn;
import com.example.reader.BluetoothUtils;
import com.taldalin.hybrid.android.NativeBaseMethod;
import com.taldalin.hybrid.android.Page;
import com.taldalin.hybrid.app.AppTestSupport;
import com.taldalin.hybrid.application.AFApplication;
import com.taldalin.hybrid.pos.reader.CPUSocket;
import com.taldalin.hybrid.pos.reader.Chip;
import com.taldalin.hybrid.pos.reader.ICardReader;
import com.taldalin.hybrid.pos.reader.PrmtReader;
import com.taldalin.hybrid.sync.SyncDBAndPagesTask;
import com.taldalin.hybrid.util.CommUtil;
import com.taldalin.hybrid.util.HexDump;
import com.taldalin.stubs.ApduRelayServer;
import com.taldalin.stubs.CardCloudServer;
import com.taldalin.stubs.SyncServer;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

/**
 * The card, print and device jobs as a page calls them (NativeBaseMethod), on a Dralero terminal
 * set up as the start does it (config from assets/globals.txt with pos on, then initPos), against
 * the device stand-in, the card cloud and the APDU relay.
 */
@RunWith(RobolectricTestRunner.class)
public class PosJobsTest {
	/**
	 * Passed as the "reader" config value in startApp, which selects the Bluetooth PRMT reader
	 * instead of the built-in card slots.
	 */
	private static final String PRMT = "com.taldalin.hybrid.pos.reader.PrmtReader";
	/** ChangAn card: number 12345678, bought 3 times, 12.50 left, type 1 */
	private static final String CHANGAN = "12345678" + "03" + "000004E2" + "01";
	/** CPU gas card: number 87654321, bought 2 times, 100 gas (the README's start with pos on reads it too) */
	public static final String CPU = "87654321" + "02" + "00000064";
	/** A page's print lines */
	public static final String LINES = "[{\"text\":\"Gas 12.50\",\"fontSize\":\"0\",\"isbold\":\"false\",\"align\":\"left\","
			+ "\"isUnderLine\":\"false\",\"isWordWrap\":\"true\"}]";

	/**
	 * A fresh folder for each test; only the identity test uses it, as the sync server's root.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Recreated in every startServers and handed to the cloud, so the cloud's APDUs reach the
	 * terminal through this relay.
	 */
	private ApduRelayServer relay;
	/**
	 * Set to null by the error-path test after stopping it, which is why stopServers checks it
	 * before stopping.
	 */
	private CardCloudServer cloud;
	private Context context;
	private WebView page;

	@Before
	public void startServers() throws Exception {
		ShadowBuild.setManufacturer("Dralero");
		DeviceStandIn.reset();
		// The PRMT reader's connected device is static, so a connection found in one test would
		// otherwise still be there in the next.
		PrmtReader.device = null;
		relay = new ApduRelayServer();
		// The relay is started on port 0 and the port it returns is used, so parallel runs do not
		// clash over a fixed port.
		int relayPort = relay.start(0);
		cloud = new CardCloudServer(relay);
		int cloudPort = cloud.start(0);
		context = RuntimeEnvironment.getApplication();
		CommUtil.setSharedPreference(context, "pos", "true");
		// The cloud and socket addresses must be in the preferences before startApp, because
		// initPos reads its config from them.
		CommUtil.setSharedPreference(context, "cloud_url", "http://127.0.0.1:" + cloudPort + "/cloud/");
		CommUtil.setSharedPreference(context, "socket_url", "127.0.0.1:" + relayPort);
	}

	@After
	public void stopServers() throws Exception {
		relay.stop();
		// cardAgentAnswersNoCardWrongPasswordAndCloudDown stops the cloud itself and sets it to
		// null, so it must not be stopped a second time here.
		if (cloud != null) {
			cloud.stop();
		}
	}

	/** Starts the app's terminal part: the config keys given, the rest from the assets, initPos. */
	private void startApp(String... keyValues) throws Exception {
		// The arguments are read as key, value pairs; an odd count throws
		// ArrayIndexOutOfBoundsException on the last key.
		for (int i = 0; i < keyValues.length; i += 2) {
			CommUtil.setSharedPreference(context, keyValues[i], keyValues[i + 1]);
		}
		InputStream in = context.getAssets().open("globals.txt");
		// The "\\A" delimiter makes Scanner return the whole asset as one token.
		JSONObject globals = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
		JSONObject config = CommUtil.getHybridContext(context);
		for (Iterator<String> it = globals.keys(); it.hasNext(); ) {
			String key = it.next();
			// Keys the config already holds are left alone, so the values a test passed in win
			// over the asset. Non-string values from the asset are skipped.
			if (!config.has(key) && globals.get(key) instanceof String) {
				CommUtil.setSharedPreference(context, key, globals.getString(key));
			}
		}
		AFApplication.initPos(context);
		// Every NativeBaseMethod call below gets this page's WebView, and the *WithHint callbacks
		// are loaded into it.
		page = new Page().webView;
	}

	/** Bluetooth on, the PRMT reader paired and found by the page's search. */
	private void startWithPrmtReader() throws Exception {
		// Both Bluetooth permissions are granted first, so the reader search can list paired
		// devices.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
				Manifest.permission.BLUETOOTH_SCAN);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice reader = adapter.getRemoteDevice("00:11:22:33:44:55");
		shadowOf(reader).setName("RMT_0001");
		// The paired reader is the only bonded device, so the search can find nothing else.
		shadowOf(adapter).setBondedDevices(Collections.singleton(reader));
		// Calling startApp here runs initPos again with the Bluetooth reader selected, even when
		// the test already called startApp.
		startApp("bluetooth", "true", "reader", PRMT);
		NativeBaseMethod.searchPRMT(page);
		// The search finishes on the main looper, so its queued work is run before anyone checks
		// isConnect or PrmtReader.device.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A 4442 card in the PRMT reader: the gas record at 32 of its main memory, PSC psc. */
	private static Map<Integer, byte[]> card4442(String record, String psc) {
		byte[] main = new byte[256];
		// All bytes outside the record stay 0xFF.
		Arrays.fill(main, (byte) 0xFF);
		if (record != null) {
			// The record is hex, so it takes half its character count in bytes. For example, the
			// 26-character record "20240002"+"01"+"00000010" fills bytes 32 to 44.
			System.arraycopy(HexDump.hexStringToByteArray(record), 0, main, 32, record.length() / 2);
		}
		Map<Integer, byte[]> zones = new HashMap<Integer, byte[]>();
		// Zone 0 holds a leading counter byte of 07 followed by the PSC. The tests read that byte
		// back: a failed password check leaves 06.
		zones.put(0, HexDump.hexStringToByteArray("07" + psc));
		zones.put(2, main);
		// The map is returned as given to insert, so a test can check afterwards the bytes the
		// terminal wrote into it.
		BluetoothUtils.insert(2, zones, new HashMap<Integer, String>());
		return zones;
	}

	/** The javascript: url the page gets back from a *WithHint call. */
	private String callback(String name) throws Exception {
		// Waits until the page loads a url that starts with "javascript:" plus the callback name,
		// and returns that url.
		return AppTestSupport.awaitUrl(page, "javascript:" + name);
	}

	private static String params(String... keyValues) throws Exception {
		JSONObject p = new JSONObject();
		for (int i = 0; i < keyValues.length; i += 2) {
			p.put(keyValues[i], keyValues[i + 1]);
		}
		// Every one of these keys the caller did not give is set to "0", so the job sees a
		// complete parameter set.
		for (String k : new String[] {"factory", "kmm", "kzt", "dqdm", "yhh", "tm", "csql", "ccsql", "cs", "ljgql",
				"bkcs", "ljyql", "bjql", "czsx", "tzed", "sqrq", "cssqrq", "oldprice", "newprice", "sxrq", "sxbj",
				"klx", "meterid"}) {
			if (!p.has(k)) {
				p.put(k, "0");
			}
		}
		return p.toString();
	}

	@Test
	public void readsTheChangAnCardInTheField() throws Exception {
		startApp();
		assertFalse(NativeBaseMethod.hasCard(page));
		// The record in file 0001 decodes as 12345678, then 03 purchases, then 0x4E2 = 1250, which
		// is 12.50, then type 1.
		DeviceStandIn.insertCard(DeviceStandIn.RF, new Card("3B8F8001").file("0001", CHANGAN));
		assertTrue(NativeBaseMethod.hasCard(page));

		JSONObject r = NativeBaseMethod.read(page, "01");
		assertEquals(200, r.getInt("code"));
		JSONObject card = r.getJSONObject("msg");
		assertEquals("12345678", card.getString("CardID"));
		assertEquals(3, card.getInt("Times"));
		assertEquals(12.5, card.getDouble("Money"), 0);

		NativeBaseMethod.cardWithHint(page, new JSONObject().put("callback", "onCard").put("backresult", 1)
				.put("method", "{\"name\":\"read\",\"args\":[{\"type\":\"string\",\"value\":\"01\"}]}"));
		// With backresult 1 the callback carries the state and the card data.
		String js = callback("onCard");
		assertTrue(js, js.contains("\"state\":\"ok\"") && js.contains("12345678"));
		// backresult 0: the page is only told that the card was read
		NativeBaseMethod.cardWithHint(page, new JSONObject().put("callback", "onRead").put("backresult", 0)
				.put("method", "{\"name\":\"read\",\"args\":[{\"type\":\"string\",\"value\":\"01\"}]}"));
		assertEquals("javascript:onRead();", callback("onRead"));
	}

	@Test
	public void findsAndConnectsThePrmtReader() throws Exception {
		startApp("bluetooth", "true", "reader", PRMT);
		// The reader is configured but not yet searched for, so nothing is connected.
		assertFalse(NativeBaseMethod.isConnect(page));
		startWithPrmtReader();
		assertTrue(NativeBaseMethod.isConnect(page));
		assertEquals("00:11:22:33:44:55", PrmtReader.device.getAddress());
	}

	@Test
	public void sellsGasOntoTheChangAnCard() throws Exception {
		startApp();
		// The card starts with 0 left, so the written amount shows up plainly.
		Card card = new Card("3B8F8001").file("0001", "12345678" + "03" + "00000000" + "01");
		DeviceStandIn.insertCard(DeviceStandIn.RF, card);

		JSONObject r = NativeBaseMethod.sell(page, params("money", "5000", "cs", "4", "kh", "12345678",
				"klx", "1", "prmt_server", "127.0.0.1", "card_params", "-"));
		assertEquals(200, r.getInt("code"));
		assertEquals("212", r.getJSONObject("msg").getString("Kmm"));
		// The purchase count goes from 03 to 04, and the 5000 sold is written as 0x1388.
		assertEquals("12345678" + "04" + "00001388" + "01", HexDump.toHexString(card.file("0001")));
	}

	@Test
	public void issuesAndSellsANewCardInThePrmtReader() throws Exception {
		startWithPrmtReader();
		Map<Integer, byte[]> zones = card4442(null, "FFFFFF");
		// The cloud's card password is 123456, while the blank card's PSC is FFFFFF.
		cloud.addCard("20240001", "123456", "nn", "K1");

		JSONObject r = NativeBaseMethod.issue(page, params("kh", "20240001", "ql", "30"));
		assertEquals(200, r.getInt("code"));
		assertEquals("K1", r.getJSONObject("msg").getString("Kmm"));
		// The issue writes 20240001, 00 purchases, and 30 = 0x1E at offset 32 of main memory.
		assertEquals("20240001" + "00" + "0000001E", HexDump.toHexString(zones.get(2), 32, 9));
		// After the issue, the PSC in zone 0 is the cloud's password and the counter is still 07.
		assertEquals("07123456", HexDump.toHexString(zones.get(0)));

		r = NativeBaseMethod.sell(page, params("kh", "20240001", "ql", "20"));
		assertEquals(200, r.getInt("code"));
		assertEquals("K1", r.getJSONObject("msg").getString("Kmm"));
		// The sale adds 20 to the 30, giving 50 = 0x32, and the count goes to 01.
		assertEquals("20240001" + "01" + "00000032", HexDump.toHexString(zones.get(2), 32, 9));
	}

	@Test
	public void prmtReaderWritesFromOffset22IntoArea1AndSendsApdusOver127Bytes() throws Exception {
		startWithPrmtReader();
		ICardReader reader = AFApplication.card.getReader();
		// a 102 card: area 0 (PSC F0F0 at 10, counter at 12) holds offsets 0-21, area 1 22-91, area 2 92-177
		Map<Integer, byte[]> zones = new HashMap<Integer, byte[]>();
		// This is 10 zero bytes, the PSC F0F0, the counter F0 and then 9 zero bytes, which makes
		// 22 bytes for offsets 0 to 21.
		zones.put(0, HexDump.hexStringToByteArray("00000000000000000000" + "F0F0" + "F0" + "000000000000000000"));
		zones.put(1, new byte[70]);
		zones.put(2, new byte[86]);
		BluetoothUtils.insert(3, zones, new HashMap<Integer, String>());
		Chip chip = reader.getNvlChip();
		assertTrue(reader.verifyPwd(chip, 0, HexDump.hexStringToByteArray("F0F0")));
		// Offset 22 is the first byte of area 1, so the 4 bytes land at index 0 of zone 1.
		assertTrue(reader.write(chip, 0, 22, 4, HexDump.hexStringToByteArray("20240003"), null));
		assertEquals("20240003", HexDump.toHexString(zones.get(1), 0, 4));

		// a CPU card: the reader takes the command's length at [2] and the command after it
		Map<Integer, byte[]> file = new HashMap<Integer, byte[]>();
		file.put(0, new byte[200]);
		BluetoothUtils.insert(5, file, new HashMap<Integer, String>());
		byte[] data = new byte[128];
		Arrays.fill(data, (byte) 0x5A);
		// The bytes at [2] give 0x85 = 133, the 5-byte header plus the 128 data bytes (Lc 0x80).
		// That is longer than 127, which a single length byte read as signed could not hold.
		byte[] apdu = HexDump.hexStringToByteArray("000085" + "00D6000080" + HexDump.toHexString(data));
		assertEquals("9000", HexDump.toHexString(reader.CPUsendAPDU(apdu)));
		assertEquals(HexDump.toHexString(data), HexDump.toHexString(file.get(0), 0, 128));
	}

	@Test
	public void relaysTheCloudsApdusToTheCpuCard() throws Exception {
		startApp();
		Card card = new Card("3B6900005744290830161010").file("0001", CPU);
		// The card goes into the contact slot, whose ATR is different from the field card's.
		DeviceStandIn.insertCard(DeviceStandIn.IC, card);
		cloud.addCard("87654321", "", "nn", "K7");

		JSONObject r = NativeBaseMethod.read(page, "01");
		assertEquals(200, r.getInt("code"));
		assertEquals("87654321", r.getJSONObject("msg").getString("CardID"));
		assertEquals(100, r.getJSONObject("msg").getInt("Gas"));

		r = NativeBaseMethod.sell(page, params("kh", "87654321", "ql", "50"));
		assertEquals(200, r.getInt("code"));
		assertEquals("K7", r.getJSONObject("msg").getString("Kmm"));
		// The sale turns 02 purchases and 100 = 0x64 gas into 03 and 150 = 0x96.
		assertEquals("87654321" + "03" + "00000096", HexDump.toHexString(card.file("0001")));
		// The relay logs each command with its length: 0x0E = 14, made of the 5-byte header plus
		// the 9-byte record named by Lc 09.
		assertTrue(relay.log.toString(), relay.log.contains("cpu_protocol;0E;00D6000009" + "87654321" + "03" + "00000096 -> 9000"));

		// the A10 form: the cloud reads the card under the cpuId it is sent, bodies under the page's key
		cloud.encryType = "AES";
		// The cloud is given the same type and key that the page sends in a10, so both sides use
		// one key.
		cloud.encryKey = "0123456789abcdef";
		JSONObject a10 = new JSONObject().put("mdmCode", "M1").put("encryType", "AES").put("encryKey", "0123456789abcdef")
				.put("ipAddress", "-").put("macAddress", "-").put("terminalCode", "T1").put("orgUnitId", "1")
				.put("machineCode", "-");
		r = NativeBaseMethod.read(page, "01", a10.toString());
		assertEquals(200, r.getInt("code"));
		assertEquals("87654321", r.getJSONObject("msg").getString("CardID"));
		assertEquals(3, r.getJSONObject("msg").getInt("Times"));

		// the relay closing the connections ends the terminal's relay threads
		relay.stop();
		// Waits until no CPUSocket thread is left, which shows that the relay threads end once
		// their connections close.
		AppTestSupport.waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof CPUSocket));
	}

	@Test
	public void printsFromThePageOnTheTerminalPrinter() throws Exception {
		startApp();
		// the SDK's text charset is blanked in its source (getBytes("")), so its printer refuses text
		JSONObject r = NativeBaseMethod.print(page, LINES);
		assertEquals(500, r.getInt("code"));
		assertEquals(0, DeviceStandIn.printed().length);

		NativeBaseMethod.printWithHint(page, new JSONObject().put("params", LINES).put("callback", "onPrint")
				.put("backresult", 1));
		// The callback carries the same 500 that print returned.
		assertTrue(callback("onPrint").contains("\"code\":500"));
		NativeBaseMethod.param_cache(page, LINES);
		// No params are given here, so the print relies on the lines stored by param_cache just
		// before.
		NativeBaseMethod.syncPrintWithHint(page, new JSONObject().put("callback", "onSync").put("backresult", 1));
		assertTrue(callback("onSync").contains("\"code\":500"));
	}

	@Test
	public void tellsTheTerminalsIdentityAndItsCode() throws Exception {
		File root = tmp.newFolder("sync");
		// The sync server serves files below www/static, which is where terminal.json is written
		// later.
		new File(root, "www/static").mkdirs();
		SyncServer sync = new SyncServer(root, 0, "/hybrid");
		try {
			DeviceStandIn.setSerialNumber("CT1234567890");
			startApp("cc_base_url", "http://127.0.0.1:" + sync.port() + "/hybrid");
			String sn = NativeBaseMethod.getSN(page);
			assertEquals("CT1234567890", sn);
			assertEquals(AFApplication.SN, sn);
			assertEquals(sn, NativeBaseMethod.getZTSN(page));
			assertEquals(AFApplication.device.getIP(), NativeBaseMethod.getIP(page));
			assertEquals(AFApplication.device.getAddress(), NativeBaseMethod.getAddress(page));

			FileWriter terminals = new FileWriter(new File(root, "www/static/terminal.json"));
			terminals.write(new JSONObject().put(sn, "T0042").toString());
			terminals.close();
			// The terminal code is looked up in the served JSON under the serial number.
			assertEquals("T0042", NativeBaseMethod.getTerminalCode(page, "terminal.json", sn));

			assertEquals("http://127.0.0.1:" + sync.port() + "/hybrid", NativeBaseMethod.getProxyUrl(page));
			assertEquals(1, NativeBaseMethod.getAppVersion(page));
			// Only the shape is checked: exactly 17 digits.
			assertTrue(NativeBaseMethod.getSellId(page).matches("\\d{17}"));
			// an app update is due for a newer app version, a page update for pages newer than the last sync
			assertTrue(NativeBaseMethod.needUpdate(page, new JSONObject().put("appVer", 2)));
			// The last-sync time falls between the two hybrid_version values below, so only the
			// newer of them counts as an update.
			CommUtil.setSharedPreference(context, SyncDBAndPagesTask.UPDATE_MOST_RECENT_TIME, "946684800000");
			assertTrue(NativeBaseMethod.needUpdate(page, new JSONObject().put("appVer", 1).put("hybrid_version", "2001-01-01 00:00:00")));
			assertFalse(NativeBaseMethod.needUpdate(page, new JSONObject().put("appVer", 1).put("hybrid_version", "1999-01-01 00:00:00")));
			// pos on, but a terminal of another make without a configured device: no SN, IP or address
			ShadowBuild.setManufacturer("unknown");
			// Clearing the device as well as the make leaves no source for the SN, IP or address,
			// so all three come back null.
			AFApplication.device = null;
			assertNull(NativeBaseMethod.getSN(page));
			assertNull(NativeBaseMethod.getIP(page));
			assertNull(NativeBaseMethod.getAddress(page));
		} finally {
			// Runs even when an assertion fails, so the sync server never outlives its test.
			sync.stop();
		}
	}

	@Test
	public void cardAgentAnswersNoCardWrongPasswordAndCloudDown() throws Exception {
		startApp();
		JSONObject r = NativeBaseMethod.read(page, "01");
		// With no card inserted, msg is a plain string, not an object with Err.
		assertEquals("卡未插好或不支持的卡型！", r.getString("msg"));
		// a card in the field that holds no ChangAn record
		DeviceStandIn.insertCard(DeviceStandIn.RF, new Card("3B8F8001"));
		r = NativeBaseMethod.read(page, "01");
		assertEquals("卡未插好或不支持的卡型！", r.getJSONObject("msg").getString("Err"));
		DeviceStandIn.removeCard(DeviceStandIn.RF);

		// the cloud's password for the card is not the one on it: the card counts a failed try
		startWithPrmtReader();
		Map<Integer, byte[]> zones = card4442("20240002" + "01" + "00000010", "222222");
		cloud.addCard("20240002", "111111", "nn", "K2");
		r = NativeBaseMethod.sell(page, params("kh", "20240002", "ql", "5"));
		assertEquals("密码校验错！", r.getJSONObject("msg").getString("Err"));
		// The failed check drops the counter byte from 07 to 06.
		assertEquals(6, zones.get(0)[0]);

		// Turning Bluetooth off with no reader sends the read back to the built-in slots and the
		// CPU card.
		startApp("bluetooth", "false", "reader", "");
		DeviceStandIn.insertCard(DeviceStandIn.IC, new Card("3B6900005744290830161010").file("0001", CPU));
		cloud.stop();
		cloud = null;
		r = NativeBaseMethod.read(page, "01");
		// With the cloud stopped, the read of the CPU card fails with the message that asks the
		// user to check the card or the network.
		assertEquals("请确认是否为燃气卡，或检查网络连接！", r.getString("msg"));
	}
}
