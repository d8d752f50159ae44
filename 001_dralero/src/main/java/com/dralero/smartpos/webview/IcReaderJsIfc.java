/*
 * Exposes an IC card reader to page JavaScript through ICcardDevUtil, one process-wide holder that
 * gets the device from DeviceFactory on open and drops it on close. openDev must come first,
 * because status, send and cardReset use the device and throw while it is null. searchIc polls on
 * a background thread and reports once through commonHd; the other calls answer synchronously.
 */
package com.dralero.smartpos.webview;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.dralero.mid.imp.socketimp.DeviceFactory;
import com.dralero.mid.inf.ICCardDevInf;
import com.dralero.smartpos.bean.JsResponse;
import com.dralero.smartpos.util.dataconverter.HexUtil;

class IcReaderJsIfc extends AbstractDevJsIfc {
	
	private static final int MESSAGE_SEARCHCARD = 0;
	private boolean searchFlag = false;
	private ICcardDevUtil iccard =  ICcardDevUtil.getInstance();
	
	
	public IcReaderJsIfc(WebView webview) {
		super(webview);
		
	}
	
	@JavascriptInterface
	public int openDev(){
		try {
			iccard.open();
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}
		
	@JavascriptInterface
	public String send(String apdu) throws Exception{
		try{
			// The APDU arrives as a hex string. Any failure, including a closed device, returns
			// null instead of throwing.
			return HexUtil.bcd2str(iccard.send(HexUtil.hexStringToByte(apdu)));
		}catch(Exception e){
			return null;
		}
	}
	
	@JavascriptInterface
	public void stopSearch(){
		searchFlag = false;
	}
	
	@JavascriptInterface
	public void searchIc(final String callback){
		final JsResponse res = new JsResponse();
		new Thread(){
			public void run() {
				searchFlag = true;
				// continue skips the final break, so polling repeats while status is not 1 and
				// searchFlag is true. The first card found, or the first exception, is reported
				// once and ends the loop. stopSearch clears the flag and ends polling with no
				// callback.
				while(searchFlag){
					try {
						int status = iccard.status();
						// keep polling until a card is present
						if(status != 1){
							continue;
						}
						res.setSuc(true,
								"IC搜索成功...");
						searchFlag = false;
						commonHd.sendMessage(commonHd.obtainMessage(MESSAGE_SEARCHCARD,
								"javascript:" + callback + "('" + res.toJson() + "')"));
					} catch (Exception e) {
						e.printStackTrace();
						res.setSuc(false,
								"IC搜索失败...");
						commonHd.sendMessage(commonHd.obtainMessage(MESSAGE_SEARCHCARD,
								"javascript:" + callback + "('" + res.toJson() + "')"));
						searchFlag = false;						
					}
					break;
				}
			}
		}.start();
	}
	
	@JavascriptInterface
	public String cardReset() throws Exception{
		JsResponse resp = new JsResponse();
		try {
			byte[] ret = iccard.cardReset();
			resp.setSuc(true, "IC设备复位成功...");
			// The reset answer is added under resetResponse. On failure the exception message
			// becomes the failure text.
			resp.addData("resetResponse", HexUtil.bcd2str(ret));
		} catch (Exception e) {
			resp.setSuc(false,e.getMessage());
		}
		return resp.toJson();
	}
	
	@JavascriptInterface
	public int closeDev(){
		try {
			iccard.close();
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}
	
	private static class CmdExcuteFailException extends Exception {

		public CmdExcuteFailException(String str) {
			super(str);
		}
	}
	
	public static class ICcardDevUtil {
		
		private static ICcardDevUtil icUtil = null;
		private ICCardDevInf iccard = null;
		private boolean isopen = false;
		
		private ICcardDevUtil(){ } 
		
		public static ICcardDevUtil getInstance(){
			if(icUtil == null){
				icUtil = new ICcardDevUtil();
			}
			return icUtil;
		}

		public  void open() throws Exception{
			if(iccard==null){
				iccard = DeviceFactory.getICCardDev();
			}
			
		    iccard.open();
		    isopen = true;
		}
		
		public int status() throws Exception{
			return iccard.status();
		}
		
		public byte[] cardReset() throws Exception {
			return iccard.cardReset();
		}
		
		public byte[] send(byte[] apdu) throws Exception {
			return iccard.send(apdu);
		}
		
		/**
		 * Does nothing unless open succeeded, so a second close has no effect and closeDev still
		 * returns 0. Setting the device to null makes the next open fetch it again.
		 */
		public  void close() throws Exception {
			if(isopen){
				iccard.close();
				isopen = false;
				iccard = null;
			}
		}
	}
}
