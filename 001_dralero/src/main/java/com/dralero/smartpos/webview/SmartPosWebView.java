/*
 * A WebView subclass that turns on JavaScript and attaches a fixed set of device bridge objects to
 * the page under "ct_" global names, so page scripts can reach the PIN pad, card readers, printer,
 * serial ports, cash box, camera, speech and utility code. The constructor builds one bridge per
 * device, passes each one this view, keeps them in fields, and then registers them. The static
 * method does the same for any other WebView, building a new set of bridges bound to that view.
 * Both paths use the same name constants, so a page sees the same globals whichever path set it
 * up.
 */
package com.dralero.smartpos.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.dralero.smartpos.dev.impl.SmartPayFactory;
import com.dralero.smartpos.util.dataconverter.MD5Util;

/**
 * The lint suppression covers the setJavaScriptEnabled(true) call in the constructor. Without
 * JavaScript, none of the registered bridges could be called from the page.
 */
@SuppressLint("SetJavaScriptEnabled")
public class SmartPosWebView extends WebView {


    /**
     * Builds every bridge before any registration, so each addJavascriptInterface call gets an
     * object that already knows its view. Android exposes registered objects to JavaScript only
     * from the next page load, so these must be registered before content is loaded.
     */
    public SmartPosWebView(Context context, AttributeSet attrs) {
        super(context, attrs);

        getSettings().setJavaScriptEnabled(true);

        // Each bridge is constructed with this view, which it later uses (for example via
        // webview.getContext() in the system and speech bridges).
        sysdevjsobj=new SystemDevJsIfc(this);
        pinpandjsobj=new PinPadJsIfc(this);
        magcardJsObj=new MagCardReaderJsIfc(this);
        printerJsObj=new PrinterJsIfc(this);
        icJsObj=new IcReaderJsIfc(this);
        rfJsObj=new RfReaderJsIfc(this);
        spJsObj=new SportJsIfc(this);
        spJsObj1=new SportJsIfc1(this);
        crashBox=new CrashBoxDevJsIfc(this);
        inputmejsobj=new InputMethodDevJsIfc(this);
        cmrJsObj=new CameraDevJsIfc(this);
        httpdev=new HttpClientDevJsIfc(this);
        desuti=new DesUtil(this);
        tts=new TextToSpeechJsIfc(this);
        pboc=new PbocDevJsIfc(this);
        psam=new PsamDevJsIfc(this);
        
        // The order of registration does not matter, because each object is looked up by its name.
        // The static method registers the same objects in a different order with the same result.
        addJavascriptInterface(tts,OBJ_TTS);
        addJavascriptInterface(sysdevjsobj, OBJ_SYSTEM);
        addJavascriptInterface(pinpandjsobj, OBJ_PINPAD);
        addJavascriptInterface(magcardJsObj, OBJ_MAGCARD);
        addJavascriptInterface(printerJsObj, OBJ_PRINTER);
        addJavascriptInterface(icJsObj, OBJ_IC_READER);
        addJavascriptInterface(rfJsObj, OBJ_RF_READER);
        addJavascriptInterface(spJsObj, OBJ_SRPORT);
        addJavascriptInterface(spJsObj1, OBJ_SRPORT1);
        // The MD5Util and custom display objects are not stored in fields. Only the WebView's own
        // registration refers to them.
        addJavascriptInterface(new MD5Util(), OBJ_MD5);
        addJavascriptInterface(httpdev, OBJ_HTTP);
        addJavascriptInterface(crashBox, OBJ_CRASH_BOX);
        // The custom display object is obtained from SmartPayFactory rather than constructed with
        // this view, so unlike the others it receives no reference to the WebView.
        addJavascriptInterface(SmartPayFactory.getCustomDisplayDev(), OBJ_CUSTOM_DISPLAY);
        addJavascriptInterface(inputmejsobj, OBJ_INPUT);
        addJavascriptInterface(cmrJsObj, OBJ_CAMARAL);
        addJavascriptInterface(desuti, OBJ_DES);
        addJavascriptInterface(pboc, OBJ_PBOC);
        addJavascriptInterface(psam, OBJ_PSAM);
    }

    /**
     * These strings are the global names that page scripts call. Renaming one breaks every page
     * that uses the old name, and both registration paths read them.
     */
    private static final String OBJ_TTS="ct_tts";
    private static final String OBJ_PSAM="ct_psam";
    private static final String OBJ_PBOC="ct_pboc";
    private static final String OBJ_SYSTEM="ct_system";
    private static final String OBJ_HTTP="ct_http";
    private static final String OBJ_INPUT="ct_inputme";
    private static final String OBJ_MD5="ct_md5";
    private static final String OBJ_DES="ct_des";
    private static final String OBJ_CRASH_BOX="ct_crashbox";
    private static final String OBJ_CUSTOM_DISPLAY="ct_cstdisp";
    private static final String OBJ_PINPAD="ct_ipinpad";
    private static final String OBJ_MAGCARD="ct_magcard";
    private static final String OBJ_IC_READER="ct_icreader";
    private static final String OBJ_RF_READER="ct_rfreader";
    private static final String OBJ_PRINTER="ct_printer";
    private static final String OBJ_SRPORT="ct_srport";
    private static final String OBJ_SRPORT1="ct_srport1";
    private static final String OBJ_CAMARAL="ct_camaral";
    /**
     * The fields keep the bridges this view created; they are assigned once in the constructor and
     * never replaced.
     */
    private InputMethodDevJsIfc inputmejsobj;
    private SystemDevJsIfc sysdevjsobj;
    private CrashBoxDevJsIfc crashBox;
    private HttpClientDevJsIfc httpdev;
    private PinPadJsIfc pinpandjsobj;
    private MagCardReaderJsIfc magcardJsObj;
    private PrinterJsIfc printerJsObj;
    private IcReaderJsIfc icJsObj;
    private RfReaderJsIfc rfJsObj;
    private SportJsIfc spJsObj;
    private SportJsIfc1 spJsObj1;
    private CameraDevJsIfc cmrJsObj;
    private DesUtil desuti;
    private TextToSpeechJsIfc tts;
    private PbocDevJsIfc pboc;
    private PsamDevJsIfc psam;

    /**
     * Lets an existing WebView, not only this subclass, get the full set of bridges. It enables
     * JavaScript on that view and creates new bridge instances on each call, so calling it twice
     * on one view replaces the earlier objects under the same names.
     */
    public static void addDraleroJSSDK(final WebView webView){
		webView.getSettings().setJavaScriptEnabled(true);
		SystemDevJsIfc sysdevjsobj=new SystemDevJsIfc(webView);
		PinPadJsIfc pinpandjsobj=new PinPadJsIfc(webView);
		MagCardReaderJsIfc magcardJsObj=new MagCardReaderJsIfc(webView);
		PrinterJsIfc printerJsObj=new PrinterJsIfc(webView);
		IcReaderJsIfc icJsObj=new IcReaderJsIfc(webView);
		RfReaderJsIfc rfJsObj=new RfReaderJsIfc(webView);
		SportJsIfc spJsObj=new SportJsIfc(webView);
		SportJsIfc1 spJsObj1=new SportJsIfc1(webView);
            CrashBoxDevJsIfc crashBox=new CrashBoxDevJsIfc(webView);
            InputMethodDevJsIfc inputmejsobj=new InputMethodDevJsIfc(webView);
            CameraDevJsIfc cmrJsObj=new CameraDevJsIfc(webView);
            DesUtil desuti=new DesUtil(webView);
            HttpClientDevJsIfc httpdev=new HttpClientDevJsIfc(webView);
            TextToSpeechJsIfc tts=new TextToSpeechJsIfc(webView);
            PbocDevJsIfc pboc=new PbocDevJsIfc(webView);
            PsamDevJsIfc psam=new PsamDevJsIfc(webView);


            // Uses the same constants as the constructor, so pages work the same against either
            // kind of view.
            webView.addJavascriptInterface(sysdevjsobj,OBJ_SYSTEM);
            webView.addJavascriptInterface(pinpandjsobj,OBJ_PINPAD);
            webView.addJavascriptInterface(magcardJsObj,OBJ_MAGCARD);
            webView.addJavascriptInterface(printerJsObj,OBJ_PRINTER);
            webView.addJavascriptInterface(icJsObj,OBJ_IC_READER);
            webView.addJavascriptInterface(rfJsObj,OBJ_RF_READER);
            webView.addJavascriptInterface(spJsObj,OBJ_SRPORT);
            webView.addJavascriptInterface(spJsObj1,OBJ_SRPORT1);
            webView.addJavascriptInterface(new MD5Util(),OBJ_MD5);
            webView.addJavascriptInterface(httpdev,OBJ_HTTP);
            webView.addJavascriptInterface(crashBox,OBJ_CRASH_BOX);
            webView.addJavascriptInterface(SmartPayFactory.getCustomDisplayDev(),OBJ_CUSTOM_DISPLAY);
            webView.addJavascriptInterface(inputmejsobj,OBJ_INPUT);
            webView.addJavascriptInterface(cmrJsObj,OBJ_CAMARAL);
            webView.addJavascriptInterface(desuti,OBJ_DES);
            webView.addJavascriptInterface(tts,OBJ_TTS);
            webView.addJavascriptInterface(pboc,OBJ_PBOC);
            webView.addJavascriptInterface(psam,OBJ_PSAM);
}
}
