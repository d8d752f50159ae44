package com.dralero.stub.dev_manager;

import com.dralero.dev_manager.SerialPort2Native;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for serial port 2 behind SerialPort2Native (libdm_serial_port2_client.so), with a
 * loopback plug: what is sent is recorded as "serial2" and comes back to the receiver.
 */
@Implements(value = SerialPort2Native.class, isInAndroidSdk = false)
public class ShadowSerialPort2Native {

	static final SerialLine line = new SerialLine("com.dralero.dev_manager.SerialPort2Native", "serial2");

	@Implementation
	protected static int openDev(byte comm, int baudrate, byte dataBits, byte stopBit, byte parity) {
		return line.open();
	}

	@Implementation
	protected static int sendData(byte[] req) {
		return line.send(req);
	}

	@Implementation
	protected static int receiveData(Object weak_this) {
		return line.receive(weak_this);
	}

	/** The customer display on port 1: its text and LED settings are recorded as "display". */
	@Implementation
	protected static int displaySetData(byte[] data) {
		DeviceStandIn.record("display", data);
		return 0;
	}

	@Implementation
	protected static int displayClear() {
		DeviceStandIn.record("display", new byte[0]);
		return 0;
	}

	@Implementation
	protected static int displaySetLight(byte[] data) {
		DeviceStandIn.record("display", data);
		return 0;
	}
}
