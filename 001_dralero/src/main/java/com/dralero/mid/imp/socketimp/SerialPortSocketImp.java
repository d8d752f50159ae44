/*
 * Drives a serial port through SerialPort2Native without checking results: receive returns
 * whatever the native read gives. The no-argument open uses port 99, 8 data bits and the stored
 * baud rate. The baud rate and receive timeout live in fields that the setters change.
 */
package com.dralero.mid.imp.socketimp;

import com.dralero.dev_manager.SerialPort2Native;
import com.dralero.mid.inf.SerialPortInf;

import java.io.ByteArrayOutputStream;

class SerialPortSocketImp extends AbstractDev implements SerialPortInf {

	private int TIME_OUT = 60000;

	private int baudrate = 115200;

	private SerialPort2Native sp2native;

	public SerialPortSocketImp() throws Exception {
		super();
		sp2native = new SerialPort2Native();
	}

	public void open() throws Exception {
		int portNum = 99;
		// Reads the baudrate field at call time, so setBaudrate only takes effect for an open made
		// after it.
		SerialPort2Native.open((byte) portNum, baudrate, (byte) 8, (byte) 1, (byte) 0);
	}

	public void open(byte SerialPortNum, int BaudRate, byte databits, byte parity, byte stopbit) throws Exception {
		SerialPort2Native.open(SerialPortNum, BaudRate, databits, stopbit, parity);
	}

	public void close() throws Exception {
		SerialPort2Native.close();
	}

	public void send(byte[] data) throws Exception {
		// The data is copied into a fresh array before it is handed to the native send.
		ByteArrayOutputStream mBaos = new ByteArrayOutputStream();
		mBaos.write(data);
		byte[] tem = mBaos.toByteArray();
		SerialPort2Native.sendData(tem);
	}

	public byte[] receive() throws Exception {
		return sp2native.receiveData(TIME_OUT);
	}

	public void setTimeout(int timeout) {
		// Stored as given, with no range check, and used by the next receive.
		this.TIME_OUT = timeout;
	}

	public void setBaudrate(int baudrate) {
		this.baudrate = baudrate;
	}

}
