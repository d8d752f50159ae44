package com.dralero.stub.dev_manager;

import com.dralero.dev_manager.SerialPort7Native;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for serial port 7 behind SerialPort7Native (libdm_serial_port7_client.so), with a
 * loopback plug: what is sent is recorded as "serial7" and comes back to the receiver.
 */
@Implements(value = SerialPort7Native.class, isInAndroidSdk = false)
public class ShadowSerialPort7Native {

	static final SerialLine line = new SerialLine("com.dralero.dev_manager.SerialPort7Native", "serial7");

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
}
