/*
 * Drives a customer display through static SerialPort2Native calls on port 1 at 2400 baud. Text
 * for display is prefixed with a 0x01 byte before it is sent. The instance field is created but
 * every shown call is static.
 */
package com.dralero.mid.imp.socketimp;

import com.dralero.dev_manager.SerialPort2Native;
import com.dralero.mid.inf.VFDCustomDisplayDevInf;

import java.io.ByteArrayOutputStream;

import org.apache.log4j.Logger;

class VFDCustomDisplayImp extends AbstractDev implements VFDCustomDisplayDevInf {
	private static final Logger log = Logger.getLogger(VFDCustomDisplayImp.class);

	SerialPort2Native sp2native;

	public VFDCustomDisplayImp() throws Exception {
		super();
		sp2native = new SerialPort2Native();
	}

	public void open() throws Exception {
		int portNum = 1;
		// Zero is passed for each of the three remaining byte arguments.
		SerialPort2Native.open((byte) portNum, 2400, (byte) 0, (byte) 0, (byte) 0);
	}

	public void close() throws Exception {
		SerialPort2Native.close();
	}

	public void initial() throws Exception {
		SerialPort2Native.displayInit();
	}

	public void display(byte[] data) throws Exception {
		ByteArrayOutputStream mBaos = new ByteArrayOutputStream();
		// The prefix goes first, so {'H', 'I'} is sent as {0x01, 'H', 'I'}.
		mBaos.write(0x01);
		mBaos.write(data);
		byte[] tem = mBaos.toByteArray();

		SerialPort2Native.displaySetData(tem);

	}

	public void clear() throws Exception {
		SerialPort2Native.displayClear();
	}

	public void ledctrl(byte[] data) throws Exception {
		SerialPort2Native.displaySetLight(data);
	}
}
