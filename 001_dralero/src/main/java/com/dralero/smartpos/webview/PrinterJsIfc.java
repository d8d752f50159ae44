/*
 * Sends text, barcode and bitmap print jobs to the printer from SmartPayFactory on worker threads.
 * Each device result goes back to a JavaScript callback through the inherited commonHd as a
 * single-quoted string argument. The printer state is read synchronously.
 */
package com.dralero.smartpos.webview;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.dralero.smartpos.dev.IPrintDev;
import com.dralero.smartpos.dev.impl.SmartPayFactory;

class PrinterJsIfc extends AbstractDevJsIfc {

    private IPrintDev iprintDev;

    public PrinterJsIfc(WebView webview) {
        super(webview);
        iprintDev = SmartPayFactory.getPrinterDev();
    }

    private static final int MESSAGE_PRINT_COMPLE = 0;

    @JavascriptInterface
    public void printData(final String printData, final String callback) {
        // Printing runs off the bridge thread; each job starts its own thread, and nothing orders
        // concurrent jobs.
        new Thread() {
            public void run() {
                String ret = iprintDev.print(printData);
                commonHd.sendMessage(commonHd.obtainMessage(MESSAGE_PRINT_COMPLE,
                        "javascript:" + callback + "('" + ret + "')"));
            }
        }.start();
    }


    @JavascriptInterface
    public void printDataBarCode(final String path, final String callback) {

        new Thread() {
            public void run() {
                String ret = iprintDev.printBarCode(path);
                commonHd.sendMessage(commonHd.obtainMessage(MESSAGE_PRINT_COMPLE,
                        "javascript:" + callback + "('" + ret + "')"));
            }
        }.start();
    }


    @JavascriptInterface
    public void printBitMap(final String path, final String callback) {
        new Thread() {
            public void run() {
                String ret = iprintDev.printBmp(path, true);
                commonHd.sendMessage(commonHd.obtainMessage(MESSAGE_PRINT_COMPLE,
                        "javascript:" + callback + "('" + ret + "')"));
            }
        }.start();
    }


    /**
     * Answers directly on the calling thread with the device's state string.
     */
    @JavascriptInterface
    public String getPrintStatus() {
        return iprintDev.getPrintState();
    }

}
