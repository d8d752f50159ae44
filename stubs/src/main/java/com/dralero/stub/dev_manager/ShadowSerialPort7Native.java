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
		return line.open(comm, baudrate, dataBits, stopBit, parity);
	}

	@Implementation
	protected static int sendData(byte[] req) {
		return line.send(req);
	}

	@Implementation
	protected static int receiveData(Object weak_this) {
		return line.receive(weak_this);
	}

	/** The external PIN pad on this port (ExternalPinPad). */
	@Implementation
	protected static byte[] pinPadGetRandomNum() {
		return ShadowPinPadNative.getRandomNum();
	}

	@Implementation
	protected static byte[] pinPadGetHWSWVersion() {
		return ExternalPinPad.getVersion();
	}

	@Implementation
	protected static byte[] downloadMkey(byte b1, byte b2, byte[] pinreqio1) {
		return ExternalPinPad.downloadMkey(b1, b2, pinreqio1);
	}

	@Implementation
	protected static byte[] updateWKey(byte b1, byte b2, byte b3, byte[] pinreqio1, byte[] pinreqio2) {
		return ExternalPinPad.updateWKey(b1, b2, b3, pinreqio1, pinreqio2);
	}

	@Implementation
	protected static byte[] getPinModeOne(byte pikIndex, int minLen, int maxLen, byte[] disNo, byte[] pan, int timeOut) {
		return ExternalPinPad.getPin(pikIndex, minLen, maxLen, disNo, pan, timeOut);
	}

	@Implementation
	protected static byte[] getPinModeTwo(byte pikIndex, int minLen, int maxLen, byte[] disNo, byte[] pan, int timeOut) {
		return ExternalPinPad.getPin(pikIndex, minLen, maxLen, disNo, pan, timeOut);
	}

	@Implementation
	protected static byte[] getMac(byte b1, byte[] b2, byte b3, byte b4, byte[] b5, boolean b6) {
		return ExternalPinPad.getMac(b1, b2, b3, b4, b5, b6);
	}

	@Implementation
	protected static byte[] encryptData(byte wkeyNo, byte mode, byte[] data) {
		return ExternalPinPad.encryptData(wkeyNo, mode, data);
	}

	@Implementation
	protected static byte[] display(int atr, byte[] disNo, byte type) {
		return ExternalPinPad.display(disNo);
	}
}
