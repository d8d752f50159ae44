/*
 * Fetches the customer display device from SmartPayFactory at construction and keeps it. It
 * exposes no methods to JavaScript.
 */
package com.dralero.smartpos.webview;

import android.webkit.WebView;

import com.dralero.smartpos.dev.ICustomDisplayDev;
import com.dralero.smartpos.dev.impl.SmartPayFactory;

public class CustomDisplayDevJsIfc extends AbstractDevJsIfc {
	
	private static final int MESSAGE_SHOW_SUC = 0;
	private static final int MESSAGE_LED_SUC = 1;

	private ICustomDisplayDev customdisplay = null;

	public CustomDisplayDevJsIfc(WebView webview) {
		super(webview);
		customdisplay = SmartPayFactory.getCustomDisplayDev();
	}

	
}
