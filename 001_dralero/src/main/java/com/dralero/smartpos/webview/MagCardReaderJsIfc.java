/*
 * Lets page JavaScript start and cancel a magnetic-card swipe on the device from SmartPayFactory.
 * Each call runs the device method on a new thread and builds a javascript: URL that calls the
 * named callback with the jsString-quoted result. It then sends that URL to the Handler, which
 * loads it into the WebView on the Handler's thread.
 */
package com.dralero.smartpos.webview;

import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.dralero.smartpos.dev.IMagCardDev;
import com.dralero.smartpos.dev.impl.SmartPayFactory;

class MagCardReaderJsIfc extends AbstractDevJsIfc {

    private IMagCardDev imagcard = SmartPayFactory.getMagCardDev();

    private static final int MESSAGE_SWIPECARD = 0;

    private static final int MESSAGE_CANCEL = 1;

    /**
     * Created without a Looper argument, so it binds to the Looper of the thread that constructs
     * this object, and loadUrl runs there rather than on the worker threads. Both message codes
     * are handled the same way.
     */
    private Handler hd = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MESSAGE_SWIPECARD) {
                webview.loadUrl(msg.obj.toString());
            } else if (msg.what == MESSAGE_CANCEL) {
                webview.loadUrl(msg.obj.toString());
            }
        }
    };

    public MagCardReaderJsIfc(WebView webview) {
        super(webview);
    }


    @JavascriptInterface
    public void searchCard(final String callback) {
        // Runs on a worker thread so the JavaScript bridge call returns at once; the result
        // arrives later through the callback.
        new Thread() {
            public void run() {
                String result;
                result = imagcard.swipeCard();
                hd.sendMessage(hd.obtainMessage(MESSAGE_SWIPECARD, "javascript:"
                        + callback + "(" + jsString(result) + ")"));
            }
        }.start();
    }


    @JavascriptInterface
    public void stopSearchCard(final String callback) {
        new Thread() {
            public void run() {
                String result;
                result = imagcard.cancelSwipeCard();
                hd.sendMessage(hd.obtainMessage(MESSAGE_CANCEL, "javascript:"
                        + callback + "(" + jsString(result) + ")"));
            }
        }.start();
    }

    private static String jsString(String value) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length() + 2).append('\'');
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c < 0x20 || c == '\'' || c == '"' || c == '\\' || c == '%'
                    || c == '<' || c == '>' || c == 0x2028 || c == 0x2029) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('\'').toString();
    }

}
