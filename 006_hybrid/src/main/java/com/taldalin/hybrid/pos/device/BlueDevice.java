/*
 * Plain holder of a Bluetooth reader's name and address and of its BluetoothDevice handle; all
 * fields are public and mutable.
 */
package com.taldalin.hybrid.pos.device;

import android.bluetooth.BluetoothDevice;

/**
 * 已连接的蓝牙读卡器
 */
public class BlueDevice {
	public String name;
	public String address;
	public BluetoothDevice device;

	public BlueDevice(String name, String address, BluetoothDevice device) {
		this.name = name;
		this.address = address;
		this.device = device;
	}
}
