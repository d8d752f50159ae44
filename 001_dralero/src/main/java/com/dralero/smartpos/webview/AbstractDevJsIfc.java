/*
 * Base class for the JavaScript bridge classes. Worker threads put a "javascript:" URL in a
 * Message's obj and send it to commonHd, which loads that URL into the WebView.
 */
package com.dralero.smartpos.webview;

import android.os.Handler;
import android.webkit.WebView;

class AbstractDevJsIfc {

	WebView webview;
	
	public AbstractDevJsIfc(WebView webview){
		this.webview = webview;
		
	}
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this object.
	 * loadUrl therefore runs on that thread, not on the worker threads.
	 */
	Handler commonHd = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			try{
				
				webview.loadUrl(msg.obj.toString());
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	};
}
