/*
 * Holds static Bluetooth device fields shared across the reader package.
 */
package com.example.reader;

import android.bluetooth.BluetoothDevice;

public class Help {
	public static String bluedevice = "";
	/**
	 * Package-private, so only classes in this package can reach it.
	 */
	static BluetoothDevice Device;

}
