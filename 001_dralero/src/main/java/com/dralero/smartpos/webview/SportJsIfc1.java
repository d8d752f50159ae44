/*
 * A second serial-port bridge with the same open/close/send/receive protocol as the first, built
 * on SerialPort7Inf from DeviceFactory.getSerialPort7Inf(). Here the page cannot choose a speed:
 * open() always passes 115200 to the device. As in the other bridge, the methods synchronize on
 * the instance, a null port means "not open", and received data goes back asynchronously through a
 * named JavaScript callback posted to commonHd.
 */
package com.dralero.smartpos.webview;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.dralero.mid.exception.DraleroApiException;
import com.dralero.mid.imp.socketimp.DeviceFactory;
import com.dralero.mid.inf.SerialPort7Inf;
import com.dralero.smartpos.bean.JsResponse;
import com.dralero.smartpos.util.dataconverter.HexUtil;

public class SportJsIfc1 extends AbstractDevJsIfc {
	
	/**
	 * Null until open() succeeds in fetching a port, and null again after a successful close().
	 * The send and receive methods use null to mean "not open".
	 */
	private SerialPort7Inf sport = null;
	private final int MSG_RECEIVE_DATA = 0;
	
	public SportJsIfc1(WebView webview) {
		super(webview);
	}
	
	/**
	 * Takes no baud argument. The fixed 115200 is passed straight to open(), and any exception
	 * gives -1.
	 */
	@JavascriptInterface
	public synchronized int open() {
		if (sport == null) {
			try {
				sport = DeviceFactory.getSerialPort7Inf();
			} catch (Exception e) {
				e.printStackTrace();
				return -1;
			}
		}
		try {
			sport.open(115200);
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * Returns 1, not 0, on success. It returns -1 when the port was never opened or when closing
	 * throws.
	 */
	@JavascriptInterface
	public synchronized int close() {
		if (sport == null) {
			return -1;
		} else {
			try {
				sport.close();
				sport=null;
				return 1;
			} catch (Exception e) {
				e.printStackTrace();
				return -1;
			}

		}
	}
	
	/**
	 * Returns -1 without touching the device when the port is not open. Otherwise the bytes from
	 * HexUtil.hexStringToByte are sent and 0 is returned.
	 */
	@JavascriptInterface
	public synchronized int sendData(String hexString) {
		if (sport == null) {
			return -1;
		} else {
			try {
				sport.send(HexUtil.hexStringToByte(hexString));
				return 0;
			} catch (Exception e) {
				e.printStackTrace();
				return -1;
			}
		}
	}
	
	/**
	 * When the port is not open, the failure JSON is posted right away on the calling thread and
	 * no worker starts.
	 */
	@JavascriptInterface
	public synchronized void receiveData(final String callback) {
		if (sport == null) {
			JsResponse jsResponse=new JsResponse();
			jsResponse.setSuc(false, "dev not open ,open it first..");
			commonHd.sendMessage(commonHd.obtainMessage(MSG_RECEIVE_DATA,
					"javascript:" + callback + "('" + jsResponse.toJson() + "')"));
		} else {
			new Thread() {
				public void run() {
					// Serializes concurrent receives on the same port object while the bridge's
					// own lock is already released.
					synchronized (sport) {
						try {
							byte[] temp=sport.receive();
							JsResponse jsResponse=new JsResponse();
							jsResponse.setSuc(true, "receive data exception....");
							// The received bytes are turned into text by HexUtil.bcd2str and
							// stored under the key "data".
							jsResponse.addData("data", HexUtil.bcd2str(temp));
							commonHd.sendMessage(commonHd.obtainMessage(MSG_RECEIVE_DATA,
									"javascript:" + callback + "('" + jsResponse.toJson() + "')"));
						} catch (Exception e) {
							e.printStackTrace();
							JsResponse jsResponse=new JsResponse();
							// The exception type decides the error code: a socket read timeout
							// gives "TIMEOUT", everything else gives "EXCEPTION".
							if(e instanceof DraleroApiException.SocketReadTimeoutException){
								jsResponse.setSuc(false, "接收数据超时...", "TIMEOUT");
							}else{
								jsResponse.setSuc(false, "receive data exception....", "EXCEPTION");
							}

							commonHd.sendMessage(commonHd.obtainMessage(MSG_RECEIVE_DATA,
									"javascript:" + callback + "('" + jsResponse.toJson() + "')"));
						}
					}
				}
				
			}.start();
		}
	}
}
