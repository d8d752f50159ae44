/*
 * Passes the WebView to the base class and exposes no JavaScript methods.
 */
package com.dralero.smartpos.webview;

import android.webkit.WebView;

class ExPinPadJsIfc extends AbstractDevJsIfc {

	public ExPinPadJsIfc(WebView webview) {
		super(webview);
		
	}
   
	
}
