/*
 * Opens the PIN pad keyboard by binding to an Android service whose action is the
 * IPinpadSecurityService interface name; once connected, the service gets the given package name
 * through loadKey. All state sits in static fields of PinpadSecurityCtrl, so every instance shares
 * one service reference and one package name. Closing calls init on the connected service, and it
 * throws if no connection has been made yet or the connection was lost.
 */
package com.dralero.mid.imp.socketimp;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.util.Log;

import com.dralero.mid.inf.PINPadNorKeyDevInf;
import com.henision.pinpadsecurity.IPinpadSecurityService;
import com.henision.pinpadsecurity.IPinpadSecurityService.PinpadSecurityStub;

/**
 * <p>文件描述: 用户键盘操作类<p>
 */
class PINPadNorKeyDevSocketImp extends AbstractDev implements PINPadNorKeyDevInf {

	public PINPadNorKeyDevSocketImp() throws Exception {
	}

	@Override
	public void openPinpadKeyboard(Context context,String pname) throws Exception {
		PinpadSecurityCtrl.register(context,pname);
	}

	@Override
	public void closePinpadKeyboard() throws Exception {
		PinpadSecurityCtrl.unregister();
	}

	/**
	 * 绑定键盘安全服务，连接后以包名注册
	 */
	static class PinpadSecurityCtrl {
		private static IPinpadSecurityService pinpadSecurityService = null;
		private static String mPname=null;
		protected static final String TAG = "PinpadSecurityCtrl";

		private static void establish(Context context)throws Exception {
			Intent serviceIntent = new Intent(IPinpadSecurityService.class
					.getName());
			// The intent names the package that answers the action, as Android 5+ binds only
			// explicit ones.
			ResolveInfo service = context.getPackageManager().resolveService(serviceIntent, 0);
			// If no service answers the action, nothing is bound and no error is raised;
			// closePinpadKeyboard will then throw.
			if (service != null)
				context.bindService(serviceIntent.setPackage(service.serviceInfo.packageName), serConn, Context.BIND_AUTO_CREATE);
		}
		
		public static void register(Context context,String pname) throws Exception {
			establish(context);
			// The package name is stored after the bind request is made; the connection callback
			// reads this field when it calls loadKey.
			mPname=pname;
		}

		public static void unregister() throws Exception {
			if (pinpadSecurityService != null) {
				pinpadSecurityService.init();
			} else {
				throw new Exception("pinpadSecurityService is NULL");
			}
		}

			

		private static void register(String pname) throws Exception {
			if (pinpadSecurityService != null) {
				pinpadSecurityService.loadKey(pname);
			} else {
				throw new Exception("pinpadSecurityService is NULL");
			}
		}

		/**
		 * On connect the callback stores the interface and loads the key at once; a failure there
		 * is only printed and never reaches the caller of openPinpadKeyboard. On disconnect the
		 * reference is cleared, so later closes throw until a new connection arrives.
		 */
		private static ServiceConnection serConn = new ServiceConnection() {

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {

				Log.v(TAG, "onServiceConnected() called");
				pinpadSecurityService = PinpadSecurityStub.asInterface(service);
				try {
					register(mPname);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onServiceDisconnected(ComponentName name) {

				Log.v(TAG, "onServiceDisconnected()");
				pinpadSecurityService = null;

			}
		};

	}

}
