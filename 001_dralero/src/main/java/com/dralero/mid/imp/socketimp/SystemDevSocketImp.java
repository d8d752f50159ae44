/*
 * Implements SystemDevInf, rejecting most operations through
 * VersionControl.throwInterfaceException. Only the system version, buzzer, storage-record reads
 * and the multi-touch toggles reach the device. Storage reads funnel through readStorageLog, which
 * throws on a nonzero leading status byte and otherwise returns the rest of the reply. The
 * serial-number and PSAM helpers build a 4-byte request for it: byte 0 selects the record (0, 1 or
 * 2 here) and byte 2 gives the length.
 */
package com.dralero.mid.imp.socketimp;

import com.dralero.VersionControl;
import com.dralero.dev_manager.SystemDevNative;
import com.dralero.mid.exception.DraleroApiException;
import com.dralero.mid.inf.SystemDevInf;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;

import org.apache.log4j.Logger;

class SystemDevSocketImp extends AbstractDev implements SystemDevInf {

	private static final Logger log = Logger.getLogger(SystemDevSocketImp.class);

	/**
	 * The /proc file that the multi-touch toggles write to. Nothing is written if the file does
	 * not exist.
	 */
	private static File multiFile = new File("/proc/sys/cttouch/multouchdisable");

	private static File adbFile = new File("/proc/sys/adb/enable");

	private static File hidFile = new File("/proc/sys/hid/enable");

	/**
	 * The static writers are shared by every instance and replaced on each toggle call.
	 */
	private static FileWriter fwriter;
	private static BufferedWriter bwriter;

	private static FileOutputStream fout;
	private static FileReader freader;

	public SystemDevSocketImp() throws Exception {
		super();

	}

	public void updateDev() throws Exception {
		VersionControl.throwInterfaceException();
	}

	public byte[] readVersion() throws Exception {
		VersionControl.throwInterfaceException();
		return null;
	}

	public void verifyID(byte[] data) throws Exception {
		VersionControl.throwInterfaceException();
	}

	public void eraseImg(byte[] data) throws Exception {
		VersionControl.throwInterfaceException();
	}

	public void writeImg(byte[] data) throws Exception {
		VersionControl.throwInterfaceException();
	}

	public void readImg(byte[] data) throws Exception {
		VersionControl.throwInterfaceException();
	}

	public void updateComplete() throws Exception {
		VersionControl.throwInterfaceException();
	}

	public byte checkDevStatus(byte devId) throws Exception {
		VersionControl.throwInterfaceException();
		return 0;
	}

	/**
	 * A nonzero status byte is thrown with code 0. Otherwise the status byte is dropped; for
	 * example, {0x00, 'V', '1'} becomes {'V', '1'}.
	 */
	public byte[] getSystemVersion() throws Exception {

		byte[] ret = SystemDevNative.getSystemVersion();
		byte[] ptrData = null;
		if (ret[0] != 0) {
			throw new DraleroApiException.IndicationException(0, ret[0]);
		} else {
			ptrData = new byte[ret.length - 1];
			System.arraycopy(ret, 1, ptrData, 0, ptrData.length);
		}
		return ptrData;
	}

	public void sleep() throws Exception {
		VersionControl.throwInterfaceException();
	}

	/**
	 * The count travels as a one-byte buffer, and any nonzero native result is thrown with code 0.
	 */
	public void beeper(byte times) throws Exception {
		byte[] sendbuf = new byte[1];
		sendbuf[0] = times;
		int result = SystemDevNative.systemDevBuzz(sendbuf);
		if (result != 0) {
			throw new DraleroApiException.IndicationException(0, result);
		}
	}

	public void comTest() throws Exception {
		VersionControl.throwInterfaceException();
	}

	public void writeStorageLog(byte[] data) throws Exception {
		VersionControl.throwInterfaceException();
	}

	/**
	 * Uses the same status-strip rule as getSystemVersion. The caller's 4-byte request is passed
	 * through unchanged.
	 */
	public byte[] readStorageLog(byte[] data) throws Exception {
		byte[] re = SystemDevNative.readStoreRecord(data);
		byte[] ptrData = null;

		if (re[0] != 0) {
			throw new DraleroApiException.IndicationException(0, re[0]);
		} else {
			ptrData = new byte[re.length - 1];
			System.arraycopy(re, 1, ptrData, 0, ptrData.length);
		}
		return ptrData;

	}

	public void m3ProduceTest() throws Exception {
		VersionControl.throwInterfaceException();
	}

	public void m3BoardTest() throws Exception {
		VersionControl.throwInterfaceException();
	}

	public void openMultiTouch() throws Exception {
		// Writes "0" to the file; closeMultiTouch writes "1". Each write opens, flushes and closes
		// the file.
		if (multiFile.exists()) {
			fwriter = new FileWriter(multiFile);
			bwriter = new BufferedWriter(fwriter);
			bwriter.write("0");
			bwriter.flush();
			bwriter.close();
		}
	}

	public void closeMultiTouch() throws Exception {
		if (multiFile.exists()) {
			fwriter = new FileWriter(multiFile);
			bwriter = new BufferedWriter(fwriter);
			bwriter.write("1");
			bwriter.flush();
			bwriter.close();
		}
	}

	public void openADB() throws Exception {
		VersionControl.throwInterfaceException();
	}

	public void closeADB() throws Exception {
		VersionControl.throwInterfaceException();
	}

	public void openHID() throws Exception {
		VersionControl.throwInterfaceException();
	}

	public void closeHID() throws Exception {
		VersionControl.throwInterfaceException();
	}

	public void release() throws Exception {
	}

	/**
	 * These three return fixed text instead of throwing, unlike the unsupported operations above.
	 */
	public String getmwcompile() {
		return "unsupport interface";
	}

	public String getmwprotocal() {
		return "unsupport interface";
	}

	public String getmwversion() {
		return "unsupport interface";
	}

	public byte[] getPsamNo() throws Exception {
		// The request {0x01, 0, 0x10, 0} asks record 1 for 0x10 (16) bytes.
		byte[] buff = new byte[4];
		buff[0] = 0x01;
		buff[2] = 0x10;
		return readStorageLog(buff);
	}

	public String readSerialNum() throws Exception {
		// Record 0 with length 0x20 (32). Bytes are kept up to the first 0xFF; for example, {'A',
		// 'B', 0xFF, ...} gives "AB".
		byte[] arg = new byte[4];
		arg[2] = 0x20; // 读32个字节
		byte[] res = readStorageLog(arg);
		if (res == null || res.length < 1) {
			return null;
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		for (int i = 0; i < 32; i++) {
			if ((res[i] & 0xff) != 0xff) {
				bos.write(res[i]);
			} else {
				break;
			}
		}
		// Decoded with the platform default charset.
		return new String(bos.toByteArray());
	}

	public String readSerialNum(byte size) throws Exception {
		// Record 0 with a caller-chosen length. The whole reply is decoded, with no trimming at
		// 0xFF.
		byte[] buff = new byte[4];
		buff[2] = size;
		byte[] ret = readStorageLog(buff);
		if (ret == null || ret.length < 1) {
			return null;
		}
		return new String(ret);
	}

	public String readManuSerialNum(byte size) throws Exception {
		// Same as readSerialNum(byte), but reads record 2.
		byte[] buff = new byte[4];
		buff[0] = 2;
		buff[2] = size;
		byte[] rets = readStorageLog(buff);
		if (rets == null || rets.length < 1) {
			return null;
		}
		return new String(rets);
	}

	public String readManuSerialNum() throws Exception {
		byte[] arg = new byte[4];
		// Record 2 with 32 bytes, trimmed at the first 0xFF exactly as in readSerialNum().
		arg[0] = 0x02;
		arg[2] = 0x20; // 读32个字节
		byte[] res = readStorageLog(arg);
		if (res == null || res.length < 1) {
			return null;
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		for (int i = 0; i < 32; i++) {
			if ((res[i] & 0xff) != 0xff) {
				bos.write(res[i]);
			} else {
				break;
			}
		}
		return new String(bos.toByteArray());
	}

}
