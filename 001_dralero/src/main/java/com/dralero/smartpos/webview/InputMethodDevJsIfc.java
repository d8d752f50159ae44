package com.dralero.smartpos.webview;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.RemoteException;
import android.webkit.WebView;

import com.henision.asura.IAsuraService;

public class InputMethodDevJsIfc extends AbstractDevJsIfc {
		
	private static final String TAG = "InputMethodDevJsIfc";
	private static final boolean DEBUG = true;
	
	private static IAsuraService asuraService = null;
	private static WebView lastWebView;
	
	public InputMethodDevJsIfc(WebView webview) {
		super(webview);
		lastWebView = webview;
		Intent intent = new Intent(IAsuraService.class.getName());
		ResolveInfo service = webview.getContext().getPackageManager().resolveService(intent, 0);
		if (service != null)
		webview.getContext().getApplicationContext().bindService(
				intent.setPackage(service.serviceInfo.packageName),
				serConn,
				Service.BIND_AUTO_CREATE);
	}

	public int setSizeAndPos(int left,int top,int width,int height){
		if(asuraService!=null){
			try {
				asuraService.setAttribute(left,top,width,height);
			} catch (Exception e) {
				e.printStackTrace();
				return -1;
			}
			return 0;
		}else{
			return -1;
		}
	}
	
	public int setInputMode(int mode){
		if(asuraService!=null){
			try {
				asuraService.setInputMode(mode);
			} catch (Exception e) {
				e.printStackTrace();
				return -1;
			}
			return 0;
		}else{
			return -1;
		}
	}
	
	@SuppressWarnings("unused")
	private static ServiceConnection serConn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			asuraService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			asuraService = IAsuraService.Stub.asInterface(service);
			try {
				asuraService.registApp(lastWebView.getContext().getPackageName());
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	};

}
