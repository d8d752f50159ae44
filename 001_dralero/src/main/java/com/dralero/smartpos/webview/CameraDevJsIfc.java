package com.dralero.smartpos.webview;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.webkit.WebView;

import com.dralero.smartpos.bean.JsResponse;
import com.henision.mars.IMarsCallback;
import com.henision.mars.IMarsService;

public class CameraDevJsIfc extends AbstractDevJsIfc {
	private static final int MESSAGE_TAKEPICTURE_COMPLETE = 0;
	private static IMarsService marsService = null;

	public CameraDevJsIfc(WebView webview) {
		super(webview);
		Intent intent = new Intent(IMarsService.class.getName());
		ResolveInfo service = webview.getContext().getPackageManager().resolveService(intent, 0);
		if (marsService == null && service != null) {
			webview.getContext().getApplicationContext()
					.bindService(
							intent.setPackage(service.serviceInfo.packageName),
							serConn,
							Service.BIND_AUTO_CREATE);
		}
	}

	public void takepicture(final String storepath, final String callback) {
		if (marsService == null) {
			JsResponse jr = new JsResponse();
			jr.setSuc(false, "拍照服务异常...");
			commonHd.sendMessage(commonHd.obtainMessage(MESSAGE_TAKEPICTURE_COMPLETE,
					"javascript:" + callback + "('" + jr.toJson() + "')"));
			return;
		}
		new Thread(){
			public void run() {
				synchronized (marsService) {
					try {
						final JsResponse res = new JsResponse();
						marsService.setPictureDir(storepath);
						marsService.takePicture2(new IMarsCallback.Stub(){
							@Override
							public void action(int ret) throws RemoteException {
								Log.e("hover","callback is called! id ："+ret);
								if(ret==1){
									res.setSuc(true, "拍照成功...");
								}else{
									res.setSuc(false, "拍照失败....");
								}
								commonHd.sendMessage(commonHd.obtainMessage(MESSAGE_TAKEPICTURE_COMPLETE,
										"javascript:" + callback + "('" + res.toJson() + "')"));
							}
						});
						
					} catch (RemoteException e) {
						e.printStackTrace();
						JsResponse jr = new JsResponse();
						jr.setSuc(false, "拍照服务异常...");
						commonHd.sendMessage(commonHd.obtainMessage(MESSAGE_TAKEPICTURE_COMPLETE,
								"javascript:" + callback + "('" + jr.toJson() + "')"));
					}
				}
			}
		}.start();
	}

	@SuppressWarnings("unused")
	private static ServiceConnection serConn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			marsService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			marsService = IMarsService.Stub.asInterface(service);
		}
	};
}
