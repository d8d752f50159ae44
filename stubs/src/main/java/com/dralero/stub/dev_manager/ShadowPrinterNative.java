package com.dralero.stub.dev_manager;

import com.dralero.dev_manager.PrinterNative;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the thermal printer behind PrinterNative (libdm_printer_client.so). It records
 * every command and print chunk it is sent while its status (DeviceStandIn.setPrinterStatus) is
 * 0, and answers a print with that status.
 */
@Implements(value = PrinterNative.class, isInAndroidSdk = false)
public class ShadowPrinterNative {

	private static final String CLASS = "com.dralero.dev_manager.PrinterNative";

	@Implementation
	protected static int sendCmd(byte[] cmd) {
		if (cmd.length == 2 && cmd[0] == 0x1F && cmd[1] == 0x23) {
			return DeviceStandIn.printerStatus;
		}
		DeviceStandIn.record("printer", cmd);
		return 0;
	}

	@Implementation
	protected static int doPrint(Object obj, int devId, byte[] data) {
		return print(obj, devId, data);
	}

	@Implementation
	protected static int sendCmdExtend(Object obj, byte[] cmd) {
		return print(obj, 0, cmd);
	}

	private static int print(Object obj, int id, byte[] data) {
		int status = DeviceStandIn.printerStatus;
		if (status == 0) {
			DeviceStandIn.record("printer", data);
		}
		DeviceStandIn.reply(CLASS, "postEventSem", obj, id, 0, 0, 0, new byte[] {0, (byte) status});
		return 0;
	}
}
