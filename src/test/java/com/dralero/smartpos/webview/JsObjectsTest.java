/*
 * Builds a SmartPosWebView on a Robolectric activity and calls each JS object it registers with
 * page-style arguments. Answers are checked against DeviceStandIn, the installed service apps, a
 * local HttpServer and Robolectric shadows. Synchronous methods return strings or ints directly.
 * Asynchronous ones post "javascript:name(...)" to the web view, which callback() waits for and
 * unwraps. setUp resets the device and clears the camera and input-method statics, object()
 * creates the web view on first use in each test, and tearDown stops any server still running.
 */
package com.dralero.smartpos.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.dralero.smartpos.HenisionApps;
import com.dralero.smartpos.dev.ICustomDisplayDev;
import com.dralero.smartpos.dev.impl.PinPadJobsTest;
import com.dralero.smartpos.util.dataconverter.HexUtil;
import com.dralero.smartpos.util.dataconverter.MD5Util;
import com.dralero.stub.dev_manager.Card;
import com.dralero.stub.dev_manager.DeviceStandIn;
import com.henision.asura.AsuraService;
import com.henision.mars.MarsService;
import com.taldalin.hybrid.app.AppTestSupport;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.InetSocketAddress;
import java.util.List;


/** Each JS object that SmartPosWebView registers, called with a page's arguments. */
@RunWith(RobolectricTestRunner.class)
public class JsObjectsTest {
    /**
     * The ATR shared by the contact, contactless and PBOC cards; the tests compare resets against
     * it.
     */
    private static final String CPU_ATR = "3B6800000073C84013009000";

    private Activity activity;
    /**
     * Created on the first object() call, so a test can install service apps before the web view
     * and its objects exist.
     */
    private SmartPosWebView webView;
    /**
     * Set only by the HTTP tests. tearDown stops it if the test did not stop and clear it itself.
     */
    private HttpServer server;

    @Before
    public void setUp() {
        DeviceStandIn.reset();
        // the camera and input-method objects keep their binders in statics
        ReflectionHelpers.setStaticField(CameraDevJsIfc.class, "marsService", null);
        ReflectionHelpers.setStaticField(InputMethodDevJsIfc.class, "asuraService", null);
        // An activity taken through its setup lifecycle gives the web view its context.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop(0);
        }
    }

    private <T> T object(String name) {
        if (webView == null) {
            webView = new SmartPosWebView(activity, null);
            // Idling the main looper runs the tasks the construction posted to the main thread
            // before any object is looked up.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The object registered under the name is cast unchecked to the caller's variable type, so
        // a wrong type surfaces as a ClassCastException at the call site.
        @SuppressWarnings("unchecked")
        T object = (T) shadowOf(webView).getJavascriptInterface(name);
        return object;
    }

    /** Waits for the page call "javascript:name(...)" that an object's worker posts, and returns its argument. */
    private String callback(String name) throws Exception {
        String prefix = "javascript:" + name + "(";
        // The argument is whatever lies between the prefix and the final parenthesis. For example,
        // "javascript:onPin('...')" yields a quoted literal, which is unquoted here. An unquoted
        // argument, such as the 0 of the TTS callback, is returned as it is.
        String url = AppTestSupport.awaitUrl(webView, prefix);
        String arg = url.substring(prefix.length(), url.length() - 1);
        return arg.startsWith("'") ? unquote(arg.substring(1, arg.length() - 1)) : arg;
    }

    /** The text of a JS string literal's body. */
    private static String unquote(String literal) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < literal.length(); i++) {
            char c = literal.charAt(i);
            if (c != '\\') {
                sb.append(c);
            } else if (literal.charAt(++i) == 'u') {
                sb.append((char) Integer.parseInt(literal.substring(i + 1, i + 5), 16));
                i += 4;
            } else {
                char e = literal.charAt(i);
                sb.append(e == 'n' ? '\n' : e == 'r' ? '\r' : e);
            }
        }
        return sb.toString();
    }

    /**
     * Reads retStatus.state from an answer that has already been parsed.
     */
    private static String state(JSONObject response) throws Exception {
        return response.getJSONObject("retStatus").getString("state");
    }

    /** Both hosts register the same objects; on API 17+ a page sees only the methods marked @JavascriptInterface. */
    @Test
    public void everyRegisteredObjectShowsItsMethodsToPages() {
        WebView plain = new WebView(activity);
        // A plain WebView given the same registration through addDraleroJSSDK must hold an object
        // of the same class under each of the 18 names.
        SmartPosWebView.addDraleroJSSDK(plain);
        String[] names = {"ct_tts", "ct_psam", "ct_pboc", "ct_system", "ct_http", "ct_inputme", "ct_md5", "ct_des",
                "ct_crashbox", "ct_cstdisp", "ct_ipinpad", "ct_magcard", "ct_icreader", "ct_rfreader", "ct_printer",
                "ct_srport", "ct_srport1", "ct_camaral"};
        for (String name : names) {
            Object object = object(name);
            assertEquals(object.getClass(), shadowOf(plain).getJavascriptInterface(name).getClass());
            for (Method method : object.getClass().getDeclaredMethods()) {
                // Every public declared method that is not synthetic must carry
                // @JavascriptInterface, because from API 17 on a page cannot call a method without
                // it. The assertion message names the object and the method.
                if (Modifier.isPublic(method.getModifiers()) && !method.isSynthetic()) {
                    assertTrue(name + "." + method.getName(), method.isAnnotationPresent(JavascriptInterface.class));
                }
            }
        }
    }

    @Test
    public void systemObjectReadsTerminalRecordsAndPhoneIdsAndBeeps() {
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // The permission and device id are set on the TelephonyManager shadow so that getimei can
        // read the id.
        shadowOf(tm).setReadPhoneStatePermission(true);
        shadowOf(tm).setDeviceId("860000000000001");
        SystemDevJsIfc system = object("ct_system");

        // getStorage(4, 20) answers 20 bytes as 40 uppercase hex chars.
        assertEquals("000000000000000000000000534E303030303031", system.getStorage(4, 20));
        // getBase64String takes hex and returns Base64. decodeBase64 goes the other way and
        // answers uppercase hex.
        assertEquals("SGVsbG8=", system.getBase64String("48656c6c6f"));
        assertEquals("48656C6C6F", system.decodeBase64("SGVsbG8="));
        assertEquals("860000000000001", system.getimei());

        // the SDK's two beeps, copied out of its resources as on a new terminal
        synchronized (SystemDevJsIfc.soundPalyer) {
            // The copied beeps are deleted and initSoundPool is rerun under the soundPalyer lock,
            // so it must copy both beeps out of the resources again. Bips 1 and 2 then answer 0,
            // and the unknown bip 3 answers -1.
            new File("/tmp/bip1.ogg").delete();
            new File("/tmp/bip2.ogg").delete();
            ReflectionHelpers.callStaticMethod(SystemDevJsIfc.class, "initSoundPool");
        }
        assertEquals(0, system.playBip(1));
        assertEquals(0, system.playBip(2));
        assertEquals(-1, system.playBip(3));
    }

    @Test
    public void pinPadLoadsKeysAndEncryptsTheEnteredPin() throws Exception {
        PinPadJsIfc pinPad = object("ct_ipinpad");
        // The master key is 32 hex chars. The PIN key is doubled to 32 chars, wrapped under the
        // master key by PinPadJobsTest.wrap and loaded. getRandom(0) must give 16 hex chars.
        String mk = "0123456789ABCDEFFEDCBA9876543210";
        String pik = "1111111111111111";
        assertEquals("1", state(new JSONObject(pinPad.downloadMk(0, 1, mk))));
        assertEquals("1", state(new JSONObject(pinPad.downloadWK(0, 1, 1, 2, PinPadJobsTest.wrap(pik + pik, mk)))));
        assertEquals(16, pinPad.getRandom(0).length());

        DeviceStandIn.setPin("1234");
        // getPin reports through onPin more than once. The loop reads each call, loads about:blank
        // before waiting again, and stops at the answer whose retData type is "0".
        pinPad.getPin(0, "{\"pan\":\"0000020200112233\",\"wkeyid\":2,\"needcardcal\":1,\"minlen\":4,\"maxlen\":6}", "onPin");
        JSONObject done;
        do {
            done = new JSONObject(callback("onPin"));
            webView.loadUrl("about:blank");
        } while (!"0".equals(done.getJSONObject("retData").getString("type")));
        assertEquals("1", state(done));
        // The pinblock is taken back through PinPadJobsTest.des with the doubled PIN key. It must
        // equal 041234FFFFFFFFFF XOR 0000020200112233, which is 0412 36FD FFEE DDCC.
        String block = HexUtil.bytesToHexString(PinPadJobsTest.des(false, pik + pik,
                HexUtil.hexStringToByte(done.getJSONObject("retData").getString("pinblock"))));
        // ISO 9564 format 0: PIN field XOR PAN field (the 12 digits before the check digit)
        assertEquals(HexUtil.bytesToHexString(xor(HexUtil.hexStringToByte("041234FFFFFFFFFF"), HexUtil.hexStringToByte("0000020200112233"))), block);
    }

    /**
     * XORs a and b byte by byte over a's length, so b must be at least as long as a.
     */
    private static byte[] xor(byte[] a, byte[] b) {
        byte[] r = new byte[a.length];
        for (int i = 0; i < a.length; i++) {
            r[i] = (byte) (a[i] ^ b[i]);
        }
        return r;
    }

    @Test
    public void magneticCardSwipeGivesTheCardNumber() throws Exception {
        MagCardReaderJsIfc magCard = object("ct_magcard");
        // The card number must be the part of track 2 before '='.
        magCard.searchCard("onSwipe");
        // the swipe waits in the stand-in's queue until the search reads the head
        DeviceStandIn.swipe(null, "6222020200112233445=25121010000000", null);
        JSONObject response = new JSONObject(callback("onSwipe"));
        assertEquals("1", state(response));
        assertEquals("6222020200112233445", response.getJSONObject("retData").getString("cardno"));
    }

    @Test
    public void printerPrintsThePagePicture() throws Exception {
        // Writes a 64×16 black PNG to the files dir, so printBitMap gets a real path. The printer
        // must then receive more than 128 bytes, which is 64*16/8, the size of the picture at one
        // bit per pixel.
        File picture = new File(activity.getFilesDir(), "logo.png");
        Bitmap logo = Bitmap.createBitmap(64, 16, Bitmap.Config.ARGB_8888);
        logo.eraseColor(Color.BLACK);
        try (OutputStream out = new java.io.FileOutputStream(picture)) {
            logo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PrinterJsIfc printer = object("ct_printer");
        printer.printBitMap(picture.getPath(), "onPrint");
        String printed = callback("onPrint");
        // The whole answer is used as the assertion message.
        assertEquals(printed, "1", state(new JSONObject(printed)));
        assertTrue(DeviceStandIn.printed().length > 64 * 16 / 8);
    }

    @Test
    public void contactCardIsFoundResetAndAnswersApdus() throws Exception {
        // The card holds an empty 3F00 and a file 0001 containing A1B2C3. Selecting 0001 answers
        // 9000, and reading 3 bytes answers A1B2C3 followed by 9000.
        DeviceStandIn.insertCard(DeviceStandIn.IC, new Card(CPU_ATR).file("3F00", "").file("0001", "A1B2C3"));
        IcReaderJsIfc ic = object("ct_icreader");
        assertEquals(0, ic.openDev());
        ic.searchIc("onIc");
        assertEquals("1", state(new JSONObject(callback("onIc"))));
        // cardReset answers JSON with the ATR in retData.resetResponse.
        assertEquals(CPU_ATR, new JSONObject(ic.cardReset()).getJSONObject("retData").getString("resetResponse"));
        assertEquals("9000", ic.send("00A40000020001"));
        assertEquals("A1B2C39000", ic.send("00B0000003"));
        assertEquals(0, ic.closeDev());
    }

    @Test
    public void contactlessCardIsFoundResetAndAnswersApdus() throws Exception {
        DeviceStandIn.insertCard(DeviceStandIn.RF, new Card(CPU_ATR).file("0002", "0102"));
        RfReaderJsIfc rf = object("ct_rfreader");
        assertEquals(0, rf.openDev());
        rf.searchIc("onRf");
        assertEquals("1", state(new JSONObject(callback("onRf"))));
        // The contactless reset only needs to contain the ATR somewhere in its JSON. The two bytes
        // of file 0002 come back ahead of 9000.
        assertTrue(new JSONObject(rf.cardReset()).toString().contains(CPU_ATR));
        assertEquals("9000", rf.send("00A40000020002"));
        assertEquals("01029000", rf.send("00B0000002"));
        assertEquals(0, rf.closeDev());
    }

    @Test
    public void psamSlotsAreResetAndAnswerApdus() {
        // Only slot 2 holds a card. Its reset answers the ATR as plain hex, not JSON.
        DeviceStandIn.insertCard(DeviceStandIn.PSAM2, new Card("3B6A00FF").file("0015", "CAFE"));
        PsamDevJsIfc psam = object("ct_psam");
        assertEquals(0, psam.openDev(2));
        assertEquals("3B6A00FF", psam.reset(2));
        assertEquals("9000", psam.send(2, "00A40000020015"));
        assertEquals("CAFE9000", psam.send(2, "00B0000002"));
        assertEquals(0, psam.closeDev(2));
    }

    @Test
    public void serialPortsSendAndReceive() throws Exception {
        SportJsIfc port2 = object("ct_srport");
        // Each port echoes the sent hex back through its receive callback. open and sendData
        // answer 0 and close answers 1. Port 2's open takes a baud rate; port 7's takes none.
        assertEquals(0, port2.open(9600));
        assertEquals(0, port2.sendData("A1B2"));
        port2.receiveData("onData2");
        assertEquals("A1B2", new JSONObject(callback("onData2")).getJSONObject("retData").getString("data"));
        assertEquals(1, port2.close());

        SportJsIfc1 port7 = object("ct_srport1");
        assertEquals(0, port7.open());
        assertEquals(0, port7.sendData("C3D4"));
        port7.receiveData("onData7");
        assertEquals("C3D4", new JSONObject(callback("onData7")).getJSONObject("retData").getString("data"));
        assertEquals(1, port7.close());
    }

    @Test
    public void cashBoxOpensAndCustomerDisplayShowsTheAmount() throws Exception {
        CrashBoxDevJsIfc cashBox = object("ct_crashbox");
        // The drawer must be popped exactly once. The display's last command, decoded as GBK, must
        // contain the amount.
        cashBox.popCashBox("onPop");
        assertEquals("1", state(new JSONObject(callback("onPop"))));
        assertEquals(1, DeviceStandIn.sent("cashbox").size());

        ICustomDisplayDev display = object("ct_cstdisp");
        assertEquals("1", state(new JSONObject(display.display("12.50"))));
        List<byte[]> shown = DeviceStandIn.sent("display");
        assertTrue(new String(shown.get(shown.size() - 1), "GBK").contains("12.50"));
    }

    @Test
    public void httpObjectGetsAndPostsToTheServer() throws Exception {
        // Port 0 lets the system choose a free loopback port, which is read back to build the base
        // URL. The handler answers JSON holding the request method and body. /gbk answers fixed
        // text encoded in GBK, and /missing answers 404.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            String body = new String(in.readAllBytes(), "UTF-8");
            boolean gbk = exchange.getRequestURI().getPath().equals("/gbk");
            byte[] reply = ("{\"method\":\"" + exchange.getRequestMethod() + "\",\"form\":\"" + (gbk ? "南站" : body) + "\"}").getBytes(gbk ? "GBK" : "UTF-8");
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/missing") ? 404 : 200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        HttpClientDevJsIfc http = object("ct_http");

        http.handleHttpGetRequest(base + "/balance", "onGet");
        JSONObject got = new JSONObject(callback("onGet"));
        assertEquals("1", state(got));
        assertEquals("{\"method\":\"GET\",\"form\":\"\"}", got.getJSONObject("retData").getString("httpresponse"));

        // The page's JSON object {"amount":"12.50"} must reach the server as the form body
        // amount=12.50.
        http.handleHttpRequest(base + "/pay", "{\"amount\":\"12.50\"}", "onPost");
        JSONObject posted = new JSONObject(callback("onPost"));
        assertEquals("{\"method\":\"POST\",\"form\":\"amount=12.50\"}", posted.getJSONObject("retData").getString("httpresponse"));

        // a page that sets GBK reads a reply in GBK
        http.setEnCoding("GBK");
        http.handleHttpGetRequest(base + "/gbk", "onGbkGet");
        assertEquals("{\"method\":\"GET\",\"form\":\"南站\"}", new JSONObject(callback("onGbkGet")).getJSONObject("retData").getString("httpresponse"));
        // A POST to /gbk must be decoded as GBK too once the encoding is set.
        http.handleHttpRequest(base + "/gbk", "{\"amount\":\"12.50\"}", "onGbkPost");
        assertEquals("{\"method\":\"POST\",\"form\":\"南站\"}", new JSONObject(callback("onGbkPost")).getJSONObject("retData").getString("httpresponse"));
    }

    @Test
    public void inputMethodIsPlacedAndSwitched() {
        AsuraService ime = HenisionApps.installInputMethod();
        InputMethodDevJsIfc input = object("ct_inputme");
        // The input method is installed before the object is created, and it must record this
        // app's package.
        assertEquals(activity.getPackageName(), ime.getApp());
        // setSizeAndPos takes x, y, width and height. For (0, 500, 800, 300) the panel becomes
        // Rect(0, 500, 0+800, 500+300).
        assertEquals(0, input.setSizeAndPos(0, 500, 800, 300));
        assertEquals(new Rect(0, 500, 800, 800), ime.getPanel());
        assertEquals(0, input.setInputMode(3));
        assertEquals(3, ime.getInputMode());
    }

    @Test
    public void cameraStoresThePictureWhereThePageAsks() throws Exception {
        // The camera app is installed before its object exists. The picture must land, non-empty,
        // in the photos dir the page named.
        MarsService camera = HenisionApps.installCamera();
        CameraDevJsIfc cameraObject = object("ct_camaral");
        File dir = new File(activity.getFilesDir(), "photos");
        cameraObject.takepicture(dir.getPath(), "onShot");
        assertEquals("1", state(new JSONObject(callback("onShot"))));
        assertEquals(dir, camera.getLastPicture().getParentFile());
        assertTrue(camera.getLastPicture().length() > 0);
    }

    @Test
    public void desAndMd5ComputeOnThePageData() {
        DesUtil des = object("ct_des");
        // the FIPS 46 example: key 133457799BBCDFF1, block 0123456789ABCDEF
        assertEquals("85E813540F0AB405", des.encryptDES("0123456789ABCDEF", "133457799BBCDFF1"));
        // decryptDES is static. The 3DES pair must round-trip a block under the 32-hex key, and
        // the MD5 of "abc" must match the standard test vector in uppercase hex.
        assertEquals("0123456789ABCDEF", DesUtil.decryptDES("85E813540F0AB405", "133457799BBCDFF1"));
        String key = "0123456789ABCDEFFEDCBA9876543210";
        assertEquals("0011223344556677", des.decrypt3DES(des.encrype3DES("0011223344556677", key), key));
        MD5Util md5 = object("ct_md5");
        assertEquals("900150983CD24FB0D6963F7D28E17F72", md5.md5("abc"));
    }

    @Test
    public void textToSpeechSpeaksThePageWords() throws Exception {
        TextToSpeechJsIfc tts = object("ct_tts");
        tts.ttspeack("欢迎光临", 1, "onSpoken");
        // The TTS callback carries an unquoted 0, and the TextToSpeech shadow records the words
        // spoken.
        assertEquals("0", callback("onSpoken"));
        assertEquals("欢迎光临", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
    }

    @Test
    public void pbocReadsTheCardThenASaleGoesOnlineAndIsApprovedByTheIssuer() throws Exception {
        String aid = "A000000333010101";
        DeviceStandIn.insertCard(DeviceStandIn.IC, new Card(CPU_ATR)
                .records(aid, "70195A0862220202001122335F340101570D6222020200112233D2512101"));
        PbocDevJsIfc pboc = object("ct_pboc");
        // updateAid loads the AID as 9F06 and sets the floor limit 9F1B to 00000000, so any amount
        // is above it.
        pboc.updateAid("9F0608" + aid + "9F1B0400000000", 1, "onAid");
        assertEquals("1", state(new JSONObject(callback("onAid"))));
        pboc.searchCard(0, 10, "onCard");
        // searchCard(0, 10) reports eventid 2 for the contact card.
        assertEquals(2, new JSONObject(callback("onCard")).getJSONObject("retData").getInt("eventid"));

        // reading the card's number is an inquiry, which asks for no amount
        pboc.readCardInfo("", "onInfo");
        assertTrue(new JSONObject(callback("onInfo")).getJSONObject("retData").getString("data")
                .contains("5A086222020200112233"));

        // above the floor limit the card asks to go online (ARQC, CID 80) for the page's amount
        pboc.startPboc(0, "1.00", "", "onStart");
        JSONObject online = new JSONObject(callback("onStart")).getJSONObject("retData");
        assertEquals(131, online.getInt("eventid"));
        assertTrue(online.getString("data").startsWith("80"));
        // The amount 1.00 goes into 9F02 as six BCD bytes in minor units (000000000100), and tag
        // 84 carries the AID.
        assertTrue(online.getString("data").contains("9F0206000000000100"));
        assertTrue(online.getString("data").contains("8408" + aid));

        // the issuer approves (8A "00"): the card gives a TC (CID 40)
        pboc.endPboc(1, "8A023030", "onEnd");
        JSONObject done = new JSONObject(callback("onEnd"));
        assertEquals("1", state(done));
        // The finished transaction answers type 129.
        assertEquals(129, done.getJSONObject("retData").getInt("type"));
        assertTrue(done.getJSONObject("retData").getString("data").startsWith("40"));
        // the kernel's data is read before the kernel is reset
        assertTrue(done.getJSONObject("retData").getString("scriptExeResponse").contains("9F2608"));
    }

    @Test
    public void absentDevicesAndServicesAreReportedToThePage() throws Exception {
        // With nothing inserted, the contact reader still opens with 0 and only its reset fails,
        // with state 0. PSAM slot 1 resets to "ERROR", and receiving on the unopened port 2
        // reports state 0 through its callback.
        IcReaderJsIfc ic = object("ct_icreader");
        assertEquals(0, ic.openDev());
        assertEquals("0", state(new JSONObject(ic.cardReset())));
        PsamDevJsIfc psam = object("ct_psam");
        assertEquals(0, psam.openDev(1));
        assertEquals("ERROR", psam.reset(1));
        SportJsIfc port2 = object("ct_srport");
        port2.receiveData("onNotOpen");
        assertEquals("0", state(new JSONObject(callback("onNotOpen"))));

        // neither the camera app nor the input method is installed
        CameraDevJsIfc camera = object("ct_camaral");
        // Without the apps installed, the camera answers state 0 and both input-method calls
        // answer -1.
        camera.takepicture(activity.getFilesDir().getPath(), "onNoCamera");
        assertEquals("0", state(new JSONObject(callback("onNoCamera"))));
        InputMethodDevJsIfc input = object("ct_inputme");
        assertEquals(-1, input.setSizeAndPos(0, 500, 800, 300));
        assertEquals(-1, input.setInputMode(3));

        PbocDevJsIfc pboc = object("ct_pboc");
        // A PBOC start with no card answers eventid 133 with empty data.
        pboc.startPboc(0, "1.00", "", "onNoCard");
        JSONObject noCard = new JSONObject(callback("onNoCard")).getJSONObject("retData");
        assertEquals(133, noCard.getInt("eventid"));
        assertEquals("", noCard.getString("data"));
    }

    @Test
    public void badArgumentsAreRefused() throws Exception {
        PsamDevJsIfc psam = object("ct_psam");
        // Slot 4 is refused at open with -1 and at reset with "ERROR". A master key of only 10 hex
        // chars answers state 0, a random for key index 5 is null, cancelGetPin(7) answers -1, and
        // a non-hex APDU answers null.
        assertEquals(-1, psam.openDev(4));
        assertEquals("ERROR", psam.reset(4));
        PinPadJsIfc pinPad = object("ct_ipinpad");
        assertEquals("0", state(new JSONObject(pinPad.downloadMk(0, 1, "0123456789"))));
        assertNull(pinPad.getRandom(5));
        assertEquals(-1, pinPad.cancelGetPin(7));
        IcReaderJsIfc ic = object("ct_icreader");
        assertNull(ic.send("not hex"));

        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // A 500 reply with no body (length -1) must answer AS23.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        HttpClientDevJsIfc http = object("ct_http");
        http.handleHttpGetRequest(base + "/fails", "onStatus");
        assertEquals("AS23", new JSONObject(callback("onStatus")).getJSONObject("retStatus").getString("retCode"));
        // A POST body that is not JSON answers AS05.
        http.handleHttpRequest(base + "/pay", "amount=12.50", "onNotJson");
        assertEquals("AS05", new JSONObject(callback("onNotJson")).getJSONObject("retStatus").getString("retCode"));
        // server is cleared so that tearDown does not stop it a second time. A request to the
        // closed port must then answer AS01.
        server.stop(0);
        server = null;
        http.handleHttpGetRequest(base + "/gone", "onRefused");
        assertEquals("AS01", new JSONObject(callback("onRefused")).getJSONObject("retStatus").getString("retCode"));
    }
}
