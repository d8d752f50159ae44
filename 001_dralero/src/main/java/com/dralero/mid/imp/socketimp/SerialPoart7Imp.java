/*
 * Drives a serial port through static SerialPort7Native calls. The instance field is used only by
 * receive. The single-argument open fixes port 99 and 8 data bits and falls back to 115200 baud.
 * send throws when the native result is nonzero. receive waits up to the current timeout and
 * throws SocketReadTimeoutException on a null reply.
 */
package com.dralero.mid.imp.socketimp;

import com.dralero.dev_manager.SerialPort7Native;
import com.dralero.mid.exception.DraleroApiException;
import com.dralero.mid.inf.SerialPort7Inf;

class SerialPoart7Imp extends AbstractDev implements SerialPort7Inf {

	private final int BAUD_RATE = 115200;

	private final int TIMEOUT = 60000;

	private static final byte OPEN_METHOD = 0x01;

	private static final byte CLOSE_METHOD = 0x02;

	private static final byte SEND_METHOD = 0x03;

	private int timeout = TIMEOUT;

	private int baudrate = BAUD_RATE;

	private SerialPort7Native serialPort7Native;

	public SerialPoart7Imp() throws Exception {
		super();
		serialPort7Native = new SerialPort7Native();
	}

	public void open(int baudrate) throws Exception {
		int portNum = 99;
		// A zero or negative rate falls back to the default, so open(0) opens at 115200.
		this.baudrate = baudrate > 0 ? baudrate : BAUD_RATE;
		SerialPort7Native.open((byte) portNum, this.baudrate, (byte) 8, (byte) 1, (byte) 0);
	}

	public void open(byte SerialPortNum, int BaudRate, byte databits, byte parity, byte stopbit) throws Exception {
		SerialPort7Native.open(SerialPortNum, BaudRate, databits, stopbit, parity);
	}

	public void close() throws Exception {
		SerialPort7Native.close();
	}

	public void send(byte[] data) throws Exception {
		int recvData = SerialPort7Native.sendData(data);
		System.out.println("recvData:" + recvData);
		if (recvData != 0)
			throw new DraleroApiException.IndicationException();
	}

	public byte[] receive() throws Exception {
		// Uses the timeout from setTimeout, or 60000 ms if it was never set.
		byte[] data = serialPort7Native.receiveData(timeout);
		if (data == null)
			throw new DraleroApiException.SocketReadTimeoutException();
		return data;
	}

	public void setTimeout(int timeout) {
		// Non-positive values reset to 60000 ms; for example, setTimeout(-5) gives 60000.
		this.timeout = timeout > 0 ? timeout : TIMEOUT;
	}

}
