/*
 * Exposes a contactless card reader to page JavaScript through ICcardDevUtil, a shared holder for
 * the RFIDDevInf from DeviceFactory. openDev must come first, because the device object is created
 * in open and dropped again in close. searchIc polls the reader on a worker thread until a card is
 * active, an error occurs or stopSearch clears searchFlag.
 */
package com.dralero.smartpos.webview;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.dralero.mid.imp.socketimp.DeviceFactory;
import com.dralero.mid.inf.RFIDDevInf;
import com.dralero.smartpos.bean.JsResponse;
import com.dralero.smartpos.util.dataconverter.HexUtil;

class RfReaderJsIfc extends AbstractDevJsIfc {

	public RfReaderJsIfc(WebView webview) {
		super(webview);
		iccard = ICcardDevUtil.getInstance();
	}

	/**
	 * Shared between the polling thread and stopSearch; the loop exits once it reads false.
	 */
	private boolean searchFlag = false;

	private ICcardDevUtil iccard = null;

	private static final int MESSAGE_SEARCHCARD = 0;


	@JavascriptInterface
	public void stopSearch() {
		searchFlag = false;
	}


	@JavascriptInterface
	public int openDev() {
		try {
			iccard.open();
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		return 0;
	}


	@JavascriptInterface
	public void searchIc(final String callback) {
		final JsResponse resp = new JsResponse();
		new Thread() {
			public void run() {
				searchFlag = true;
				// Polls without pause, and status 1 means a card is activated. Success or an
				// exception sends one callback and ends the loop, while stopSearch ends it with no
				// callback.
				while (searchFlag) {
					try {
						if (iccard.status() == 0x01) {
							resp.setSuc(true, "IC搜索成功...");
							searchFlag = false;
							commonHd.sendMessage(commonHd.obtainMessage(
									MESSAGE_SEARCHCARD, "javascript:" + callback
											+ "('" + resp.toJson() + "')"));
							break;
						}
					} catch (Exception e) {
						e.printStackTrace();
						resp.setSuc(false, "IC搜索失败...");
						commonHd.sendMessage(commonHd.obtainMessage(
								MESSAGE_SEARCHCARD, "javascript:" + callback
										+ "('" + resp.toJson() + "')"));
						searchFlag = false;
						break;
					}
				}
			}
		}.start();
	}

	@JavascriptInterface
	public String send(String hex) throws Exception {
		// Every exception is caught here, so the declared throws never reaches JavaScript; a
		// failure, including a call before openDev, shows up as null.
		try {
			return HexUtil.bcd2str(iccard.send(HexUtil
					.hexStringToByte(hex)));
		} catch (Exception e) {
			return null;
		}
	}


	@JavascriptInterface
	public String cardReset() throws Exception {
		// On failure the JSON carries success false and the exception's message.
		JsResponse resp = new JsResponse();
		try {
			byte[] reset = iccard.cardReset();
			resp.setSuc(true, "IC设备复位成功...");
			resp.addData("resetResponse", HexUtil.bcd2str(reset));
		} catch (Exception e) {
			resp.setSuc(false, e.getMessage());
		}
		return resp.toJson();

	}


	@JavascriptInterface
	public String haltCard() {
		try {
			byte[] halt = iccard.halt();

			// Gives null for an empty or null halt reply and also for an exception.
			if (halt != null && halt.length > 0) {
				return HexUtil.bcd2str(halt);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}


	@JavascriptInterface
	public int closeDev() {

		try {
			iccard.close();
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		return 0;
	}

	private static class CmdExcuteFailException extends Exception {
		/**
		 * 指令执行失败异常
		 * 
		 * @param msg
		 *            异常信息
		 */
		public CmdExcuteFailException(String msg) {
			super(msg);
		}
	}

	public static class ICcardDevUtil {

		private static ICcardDevUtil icUtil = null;

		private ICcardDevUtil() {

		}

		/**
		 * Creates the single instance on the first call; all RfReaderJsIfc objects share it and
		 * its open state.
		 */
		public static ICcardDevUtil getInstance() {
			if (icUtil == null) {
				icUtil = new ICcardDevUtil();
			}
			return icUtil;
		}

		private RFIDDevInf rfcard = null;

		/**
		 * Reuses the held device if there is one; rfisopen is set only after open returns without
		 * throwing.
		 */
		public void open() throws Exception {
			if (rfcard == null) {
				rfcard = DeviceFactory.getRFIDDev();
			}
			rfcard.open();
			rfisopen = true;
		}

		private boolean rfisopen = false;

		/**
		 * 取当前rc连接状态
		 * 
		 * @return 当前连接状态
		 *         <li>0—未激活
		 *         <li>1—已经激活
		 */
		public int status() throws Exception {
			return rfcard.status();
		}

		/**
		 * 复位rc 返回复位信息
		 * */
		public byte[] cardReset() throws Exception {
			return rfcard.reset();
		}

		public byte[] send(byte[] apdu) throws Exception {
			return rfcard.send(apdu);
		}

		/**
		 * 停止操作
		 */
		public byte[] halt() throws Exception {
			return rfcard.halt();
		}

		public void close() throws Exception {
			// Does nothing unless open succeeded. Clearing rfcard makes the next open fetch a new
			// device; if close throws, the flag and the device are kept.
			if (rfisopen) {
				rfcard.close();
				rfisopen = false;
				rfcard = null;
			}
		}

	}

}
