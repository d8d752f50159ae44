/*
 * Opens the cash drawer from JavaScript on a background thread. The device's result string is
 * passed unchanged to the named callback.
 */
package com.dralero.smartpos.webview;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.dralero.smartpos.dev.ICashBoxDev;
import com.dralero.smartpos.dev.impl.SmartPayFactory;

public class CrashBoxDevJsIfc extends AbstractDevJsIfc {

	private static final int MESSAGE_POP_SUC = 0;
	private static final int MESSAGE_POP_FAIL = 1;

	private ICashBoxDev cashBoxDev = SmartPayFactory.getCashBoxDev();

	public CrashBoxDevJsIfc(WebView webview) {
		super(webview);
	}
	
	@JavascriptInterface
	public synchronized void popCashBox(final String callback) {
		new Thread(){
			public void run() {
				// Synchronizing on the device serializes overlapping pops. If popCashBox throws,
				// the callback is never called.
				synchronized (cashBoxDev) {
					try {
						String result = cashBoxDev.popCashBox();
						commonHd.sendMessage(commonHd.obtainMessage(MESSAGE_POP_SUC,
								"javascript:" + callback + "('" + result + "')"));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}.start();		
	}
	
	
}
