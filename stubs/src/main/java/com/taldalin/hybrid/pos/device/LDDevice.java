package com.taldalin.hybrid.pos.device;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Stand-in for the LANDI terminal kit (not available here): a terminal whose login always
 * succeeds, with the Android serial number, the first IPv4 address and the Wi-Fi MAC address.
 */
public class LDDevice implements Device {
	private Context context;

	public static boolean login() {
		return true;
	}

	public static void logout() {
	}

	@Override
	public void initDevice(Context context) {
		this.context = context;
	}

	@Override
	public String getSN() {
		return Build.SERIAL;
	}

	@Override
	public String getIP() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress a : Collections.list(ni.getInetAddresses())) {
					if (!a.isLoopbackAddress() && a instanceof Inet4Address) {
						return a.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			return null;
		}
		return null;
	}

	@Override
	public String getAddress() {
		WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return wm.getConnectionInfo().getMacAddress();
	}
}
