/*
 * Exposes DES and triple-DES encryption and decryption from SecurityUtil to page JavaScript, and
 * each call returns its result synchronously. All instances share one static SecurityUtil, while
 * decryptDES calls SecurityUtil's static method instead.
 */
package com.dralero.smartpos.webview;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.dralero.smartpos.util.dataconverter.SecurityUtil;

public class DesUtil extends AbstractDevJsIfc {

	private static SecurityUtil securityUtil = new SecurityUtil();
	
	public DesUtil(WebView webview) {
		super(webview);
	   
	}
	
	
	@JavascriptInterface
	public String encryptDES( String data,  String key){
		return securityUtil.encryptDES(data, key);
	}
	
	@JavascriptInterface
	public String encrype3DES( String data,  String key){
		return securityUtil.encrype3DES(data, key);
	}
	
	@JavascriptInterface
	public static String decryptDES( String data,  String key){
		return SecurityUtil.decryptDES(data, key);
	}
	
	@JavascriptInterface
	public String decrypt3DES( String data,  String key){
		return securityUtil.decrypt3DES(data, key);
	}
	
}
