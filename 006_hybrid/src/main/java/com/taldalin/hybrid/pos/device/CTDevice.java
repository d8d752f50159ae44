/*
 * Implements Device with the terminal SDK's static helpers for the serial number and the IP, which
 * need no context. The MAC address goes through WifiManager, so initDevice must run first.
 * Failures of getSN and getIP are logged and returned as null.
 */
package com.taldalin.hybrid.pos.device;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.dralero.mid.imp.socketimp.DeviceFactory;
import com.dralero.mid.util.M3Utility;
import com.taldalin.stubs.ChangAnCardPlugin;

/**
 * Dralero终端：序列号取自设备存储，IP取自网络接口，MAC取自WLAN
 */
public class CTDevice implements Device {
	/** 长安卡插件 */
	public static ChangAnCardPlugin careader = new ChangAnCardPlugin();
	private Context context;

	@Override
	public void initDevice(Context context) {
		this.context = context;
	}

	@Override
	public String getSN() {
		try {
			return DeviceFactory.getSystemDev().readSerialNum();
		} catch (Exception e) {
			Log.e("CTDevice", "getSN: ", e);
			return null;
		}
	}

	@Override
	public String getIP() {
		try {
			return M3Utility.getLocalIpAddress();
		} catch (Exception e) {
			Log.e("CTDevice", "getIP: ", e);
			return null;
		}
	}

	@Override
	public String getAddress() {
		// Uses the context stored by initDevice.
		WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return wm.getConnectionInfo().getMacAddress();
	}
}
