/*
 * Terminal identity: initDevice supplies the context, and the getters return the serial number, IP
 * and MAC.
 */
package com.taldalin.hybrid.pos.device;

import android.content.Context;

/**
 * 终端设备：序列号、IP、MAC地址
 */
public interface Device {

	void initDevice(Context context);

	String getSN();

	String getIP();

	String getAddress();
}
