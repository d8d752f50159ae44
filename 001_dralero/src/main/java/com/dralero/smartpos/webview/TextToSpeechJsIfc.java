/*
 * Speech bridge for page script: ttspeack() and stopSpeak() each start a thread that creates the
 * speech device from DeviceFactory the first time one is needed and then calls into it. The device
 * sits in a static field, so every bridge instance shares one engine. Completion goes back to the
 * page as "javascript:<callback>(0)" on success or "(-1)" on an exception, posted to commonHd.
 */
package com.dralero.smartpos.webview;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.dralero.mid.imp.socketimp.DeviceFactory;
import com.dralero.mid.inf.TextToSpeechInf;

class TextToSpeechJsIfc extends AbstractDevJsIfc{

	private final static int MESSAGE_SPEACK_COMPLETE = 0;
	private static final String TAG = "TextToSpeechJsIfc";
	/**
	 * Static and created on first use by whichever method runs first. Both methods check for null
	 * before creating it.
	 */
	private static TextToSpeechInf tts;

	public TextToSpeechJsIfc(WebView webview) {
		super(webview);
	}

	/**
	 * Type 1 calls speack(words, 0) and type 2 calls speack(words, 1). Any other type returns
	 * silently with no callback. A null callback name suppresses the result message.
	 */
	@JavascriptInterface
	public synchronized void ttspeack(final String words, final int type, final String callback) {

		new Thread() {
			public void run() {
				try {
					if (tts == null) {

						tts = DeviceFactory.getTextToSppechDev(webview.getContext().getApplicationContext());
					}
					if (type == 1) {
						tts.speack(words, 0);
					} else if (type == 2) {
						tts.speack(words, 1);
					} else {
						return;
					}
					if (callback != null)
						commonHd.sendMessage(commonHd.obtainMessage(MESSAGE_SPEACK_COMPLETE, "javascript:" + callback + "(" + 0 + ")"));
				} catch (Exception e) {
					e.printStackTrace();
					if (callback != null)
						commonHd.sendMessage(commonHd.obtainMessage(MESSAGE_SPEACK_COMPLETE, "javascript:" + callback + "(" + -1 + ")"));
				}
			}
		}.start();

	}

	/**
	 * Creates the engine if none exists yet, so stopping before any speech still obtains a device.
	 * Exceptions are only printed, and the page gets no result.
	 */
	@JavascriptInterface
	public synchronized void stopSpeak() {

		new Thread() {
			public void run() {
				try {
					if (tts == null) {
						tts = DeviceFactory.getTextToSppechDev(webview.getContext().getApplicationContext());
					}
					tts.stopSpeack();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();

	}

}
