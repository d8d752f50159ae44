/*
 * Drives an M1 card reader through static HsM1CardNative send and receive calls, framing requests
 * and checking replies by byte position. A built request is 0xaa, a length byte, the command byte,
 * the payload, then an XOR checksum from xorbytes. The length byte counts the command byte plus
 * the payload. In replies, byte 2 echoes the command and byte 3 is a status, where 0x01 means
 * success. Each exchanging method sets the receive timeout itself before Recv, because the
 * listernCardInsert thread lowers it to 500 ms, and the searching flag ties that thread to
 * cancelListern and close, which clear it.
 */
package com.dralero.mid.imp.socketimp;

import android.os.SystemClock;
import android.util.Log;

import com.dralero.dev_manager.HsM1CardNative;
import com.dralero.mid.exception.DraleroApiException;
import com.dralero.mid.inf.HsM1CardInf;
import com.dralero.mid.util.M3Utility;
import com.dralero.smartpos.util.dataconverter.HexUtil;

import java.io.ByteArrayOutputStream;

/**
 * M1卡操作类
 */
public class HsM1CardImp extends AbstractDev implements HsM1CardInf {

	private static final String TAG = "";

	public HsM1CardImp() throws Exception {
		super();
	}

	@Override
	public void open() throws DraleroApiException.DevOperateException {
		int ret = HsM1CardNative.Open();
		if (ret != 0) {
			throw new DraleroApiException.DevOperateException();
		}
	}

	@Override
	public void close() throws DraleroApiException.DevOperateException {
		searching = false;
		int ret = HsM1CardNative.Close();
		if (ret != 0) {
			throw new DraleroApiException.DevOperateException();
		}
	}

	@Override
	public void beep() throws DraleroApiException.DevOperateException {
		HsM1CardNative.SetRecvTimeOut(2000);
		int ret = HsM1CardNative.Beep();
	}

	/**
	 * Shared by the listener thread and callers: set true when a listen loop starts, and cleared
	 * by cancelListern, close, a timeout or the loop's end. mLock lets only one listen loop run at
	 * a time, so a second call's thread waits until the first finishes.
	 */
	private boolean searching = false;
	private Object mLock = new Object();

	@Override
	public void listernCardInsert(final int timeout, final CardInsertListener listener) {

		// -1 means the default of 30 seconds
		final int listenTimeout = timeout == -1 ? 30000 : timeout;

		// Runs on a new thread so the call returns at once; results come only through the listener
		// callbacks.
		new Thread() {
			@Override
			public void run() {

				synchronized (mLock) {
					// The short receive timeout makes Recv return often enough for the loop to see
					// cancellation and the deadline. If every Recv waits its full 500 ms, a 5000
					// ms timeout allows about ten receives before onListnerTimeout.
					int ret = HsM1CardNative.SetRecvTimeOut(500);
					Log.d(TAG, "setrecvtimeout ret :" + ret);

					searching = true;
					long startTime = SystemClock.uptimeMillis();

					Log.d(TAG, "");
					while (searching) {

						if (!searching) {
							Log.d(TAG, "");
							listener.onCanceled();
							return;
						}

						// uptimeMillis is used so wall-clock changes do not move the deadline.
						if (SystemClock.uptimeMillis() - startTime > listenTimeout) {

							if (!searching) {
								Log.d(TAG, "");
								listener.onCanceled();
								return;
							}

							searching = false;
							listener.onListnerTimeout();
							return;
						}

						byte[] data;

						Log.d(TAG, "开始接收数据...");
						data = HsM1CardNative.Recv();
						Log.d(TAG, "listern return :\n" + M3Utility.byteToString(data));

						// Null or short reads just loop again, unless the listen was cancelled
						// meanwhile.
						if (data == null || data.length < 3) {

							if (!searching) {
								Log.d(TAG, "");
								listener.onCanceled();
								return;
							}

							continue;
						}

						// Only a frame whose length byte is 2 and whose command byte is 0x81
						// counts as a card-insert report; anything else is skipped.
						if (data[1] != 2 || data[2] != (byte) 0x81) {
							continue;
						}

						// The flag is checked again because cancelListern may have run during the
						// Recv. On a match, the reply to the Send is read before onCardInsert is
						// called.
						if (searching) {
							HsM1CardNative.Send(new byte[] {});
							data = HsM1CardNative.Recv();
							listener.onCardInsert();
						} else {
							Log.d(TAG, "");
							listener.onCanceled();
						}

						break;
					}

					// Reached only through the break; each return path has already left the flag
					// false.
					searching = false;
				}
			}
		}.start();
	}

	@Override
	public void cancelListern() {
		Log.d(TAG, "");
		searching = false;
	}

	@Override
	public boolean pushCard() throws DraleroApiException.DevOperateException {
		HsM1CardNative.SetRecvTimeOut(10000);
		byte[] data;
		int ret = HsM1CardNative.Send(new byte[] {});
		Log.d(TAG, "send return :" + ret);
		data = HsM1CardNative.Recv();
		Log.d(TAG, "pushCard return :\n" + M3Utility.byteToString(data));

		if (data == null || data.length < 5) {
			throw new DraleroApiException.DevOperateException();
		}

		if (data[2] == (byte) 0x84 && data[3] == 0x01) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public byte[] writeData(byte[] blockIndex, byte[] data, byte keyType) throws DraleroApiException.DevOperateException, Exception {
		HsM1CardNative.SetRecvTimeOut(10000);
		byte[] sendData;
		ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
		arrayOutputStream.write((byte) 0xaa);
		arrayOutputStream.write((byte) (blockIndex.length + data.length + 2));
		arrayOutputStream.write((byte) 0x57);

		arrayOutputStream.write(blockIndex);
		arrayOutputStream.write(data);
		arrayOutputStream.write(keyType);

		// The checksum covers everything written so far, including the 0xaa header, so it must be
		// the last byte appended.
		arrayOutputStream.write(xorbytes(arrayOutputStream.toByteArray()));

		Log.d(TAG, "write card send data :\n" + M3Utility.byteToString(arrayOutputStream.toByteArray()));
		sendData = arrayOutputStream.toByteArray();

		HsM1CardNative.Send(sendData);

		byte[] retData = HsM1CardNative.Recv();

		if (retData == null || retData.length < 4 || retData[2] != (byte) 0x57 || retData[3] != 0x01) {
			throw new DraleroApiException.DevOperateException();
		}

		int dataLength = retData[1] - 2;
		byte[] realData = new byte[dataLength];
		System.arraycopy(retData, 4, realData, 0, dataLength);

		Log.d(TAG, "write card return :\n" + M3Utility.byteToString(retData));

		return realData;
	}

	@Override
	public byte[] readData(int type, byte[] blockIndex, byte keyType) throws DraleroApiException.SocketReadTimeoutException,
			DraleroApiException.DevOperateException, Exception {
		HsM1CardNative.SetRecvTimeOut(10000);
		byte[] sendData;
		ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
		arrayOutputStream.write((byte) 0xaa);
		arrayOutputStream.write((byte) (blockIndex.length + 2 + 16));
		arrayOutputStream.write((byte) ((type == 2) ? 0x52 : 0x53));

		// These 16 constant bytes are always sent ahead of blockIndex and are why the length byte
		// adds 16.
		arrayOutputStream.write(HexUtil.hexStringToByte("0123456789abcdef0123456789abcdef"));
		arrayOutputStream.write(blockIndex);
		arrayOutputStream.write(keyType);
		arrayOutputStream.write(xorbytes(arrayOutputStream.toByteArray()));

		Log.d(TAG, "read card send data :\n" + M3Utility.byteToString(arrayOutputStream.toByteArray()));
		sendData = arrayOutputStream.toByteArray();

		HsM1CardNative.Send(sendData);

		byte[] retData = HsM1CardNative.Recv();

		if (retData == null || retData.length < 4 || (retData[2] != (byte) 0x52 && retData[2] != (byte) 0x53) || retData[3] != 0x01) {
			throw new DraleroApiException.DevOperateException();
		}

		int dataLength = retData[1] - 2;
		byte[] realData = new byte[dataLength];
		System.arraycopy(retData, 4, realData, 0, dataLength);

		Log.d(TAG, "read card return :\n" + M3Utility.byteToString(retData));

		return realData;
	}

	@Override
	public boolean popCardToCabin() throws DraleroApiException.DevOperateException {
		HsM1CardNative.SetRecvTimeOut(10000);
		byte[] data;

		HsM1CardNative.Send(new byte[] {});

		data = HsM1CardNative.Recv();

		Log.d(TAG, "popCardToCabin return :\n" + M3Utility.byteToString(data));

		if (data == null || data.length < 5) {
			throw new DraleroApiException.DevOperateException();
		}

		if (data[2] == (byte) 0x87 && data[3] == 0x01) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean popCard() throws DraleroApiException.DevOperateException {
		HsM1CardNative.SetRecvTimeOut(10000);
		byte[] data;

		HsM1CardNative.Send(new byte[] {});

		data = HsM1CardNative.Recv();
		Log.d(TAG, "popCard return :\n" + M3Utility.byteToString(data));

		if (data == null || data.length < 5) {
			throw new DraleroApiException.DevOperateException();
		}

		if (data[2] == (byte) 0x85 && data[3] == 0x01) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean forcePopCard() throws DraleroApiException.DevOperateException {
		HsM1CardNative.SetRecvTimeOut(10000);
		byte[] data;

		HsM1CardNative.Send(new byte[] {});

		data = HsM1CardNative.Recv();
		Log.d(TAG, "forcePopCard :\n" + M3Utility.byteToString(data));

		if (data == null || data.length < 5) {
			throw new DraleroApiException.DevOperateException();
		}

		if (data[2] == (byte) 0x83 && data[3] == 0x01) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public int getCardContainerState() throws DraleroApiException.DevOperateException {
		HsM1CardNative.SetRecvTimeOut(10000);
		byte[] data;
		HsM1CardNative.Send(new byte[] {});

		data = HsM1CardNative.Recv();
		Log.d(TAG, "getCardContainerState :\n" + M3Utility.byteToString(data));
		if (data == null || data.length < 4 || data[2] != (byte) 0x86) {
			throw new DraleroApiException.DevOperateException();
		}

		if (data[3] == 0x01) {
			return 1;
		} else if (data[3] == 0x02) {
			return 2;
		} else if (data[3] == 0x03) {
			return 3;
		}

		throw new DraleroApiException.DevOperateException();

	}

	@Override
	public int searchCard(int searchType) throws DraleroApiException.DevOperateException {
		HsM1CardNative.SetRecvTimeOut(10000);
		byte[] data;

		if (searchType != 1 && searchType != 2) {
			throw new IllegalArgumentException("invalid type, type must be 1 or 2");
		}

		byte ctrlBit = (byte) ((searchType == 1) ? 0x82 : 0x88);
		HsM1CardNative.Send(new byte[] { (byte) 0xaa, (byte) 0x01, ctrlBit, (byte) (0xaa ^ 0x01 ^ ctrlBit) });

		data = HsM1CardNative.Recv();
		Log.d(TAG, "searchCard :\n" + M3Utility.byteToString(data));
		if (data == null || data.length < 4 || data[2] != (byte) ((searchType == 1) ? 0x82 : 0x88)) {
			throw new DraleroApiException.DevOperateException();
		}

		if (data[3] == 0x01) {
			return 1;
		} else {
			return 0;
		}

	}

	/**
	 * XORs every byte of the array together: the first step combines bytes 0 and 1, and each later
	 * step adds the next byte. For aa 01 82 the result is aa ^ 01 = ab, then ab ^ 82 = 29. Arrays
	 * of zero or one byte give 0.
	 */
	private byte xorbytes(byte[] datas) {
		int tmp = 0;
		for (int i = 0; i < datas.length - 1; i++) {
			if (i == 0) {
				tmp = (datas[i] ^ datas[i + 1]);
			} else {
				tmp ^= datas[i + 1];
			}
		}
		return (byte) tmp;
	}

	@Override
	public int writeUsb(byte[] data) {
		return HsM1CardNative.Send(data);
	}

	@Override
	public byte[] readUsb(int timeout) {
		if (timeout == -1) {
			timeout = 1000;
		}
		HsM1CardNative.SetRecvTimeOut(timeout);
		return HsM1CardNative.Recv();
	}

}
