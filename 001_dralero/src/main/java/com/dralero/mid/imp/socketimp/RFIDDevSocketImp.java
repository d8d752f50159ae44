/*
 * Wraps the RFCardNative contactless-card calls behind RFIDDevInf and turns nonzero native return
 * codes into DraleroApiException.IndicationException. Replies from reset and send begin with a
 * status byte. On status zero that byte is stripped and the rest is returned. The LED, PWM-beep
 * and card-type commands go through the same native object, the last two through doCmdSync with
 * fixed command numbers.
 */
package com.dralero.mid.imp.socketimp;

import com.dralero.dev_manager.RFCardNative;
import com.dralero.mid.exception.DraleroApiException;
import com.dralero.mid.inf.RFIDDevInf;
import com.dralero.smartpos.util.dataconverter.HexUtil;
import com.dralero.mid.util.M3Utility;

import java.io.ByteArrayOutputStream;

import org.apache.log4j.Logger;

class RFIDDevSocketImp extends AbstractDev implements RFIDDevInf {

	private static final Logger log = Logger.getLogger(RFIDDevSocketImp.class);

	private RFCardNative rnative;

	public RFIDDevSocketImp() throws Exception {
		super();
		rnative = new RFCardNative();
	}

	public void open() throws Exception {
		int ret = rnative.devOpen();
		System.out.println(ret);
		if (ret != 0) {
			throw new DraleroApiException.IndicationException();
		}
	}

	/**
	 * Returns the reply minus its leading status byte when that byte is zero, and null otherwise.
	 * For example, {0x00, 0x3B, 0x8F} yields {0x3B, 0x8F}.
	 */
	public byte[] reset() throws Exception {
		byte[] res = rnative.resetCard();
		checkResponse(res);
		byte[] ptrData = null;
		if (res != null && res[0] == 0) {
			// 去掉状态标示
			ptrData = new byte[res.length - 1];
			System.arraycopy(res, 1, ptrData, 0, ptrData.length);
		}
		return ptrData;
	}

	/**
	 * On status zero the status byte is stripped as in reset. Any other reply, including null, is
	 * returned unchanged, so the caller then sees the status byte at index 0.
	 */
	public byte[] send(byte[] commond) throws Exception {
		byte[] res = rnative.operateCard(commond);
		checkResponse(res);
		byte[] ptrData = null;
		if (res != null && res[0] == 0) {
			// 去掉状态标示
			ptrData = new byte[res.length - 1];
			System.arraycopy(res, 1, ptrData, 0, ptrData.length);

		} else {
			ptrData = res;
		}
		return ptrData;
	}

	public void close() throws Exception {
		int ret = rnative.devClose();
		if (ret != 0) {
			throw new DraleroApiException.IndicationException();
		}
	}

	/**
	 * Succeeds only when the native result is 0, and always returns null.
	 */
	public byte[] halt() throws Exception {
		int ret = rnative.disconnectCard();
		if (ret != 0) {
			throw new DraleroApiException.IndicationException();
		}
		return null;
	}

	/**
	 * The native int is narrowed to a byte, so values outside -128..127 wrap; for example, 256
	 * becomes 0.
	 */
	public byte status() throws Exception {
		int ret = rnative.checkCard();
		return (byte) ret;
	}

	/**
	 * Payload is the control byte followed by both shorts as encoded by HexUtil.shortToBytes.
	 */
	public void setLed(byte controlLed, short powerTime, short runTime) throws Exception {
		log.debug("设置非接指示灯状态......");
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bos.write(controlLed);
		bos.write(HexUtil.shortToBytes(powerTime));
		bos.write(HexUtil.shortToBytes(runTime));
		byte[] data = bos.toByteArray();
		// Each byte is logged as a signed decimal on its own line.
		for (int i = 0; i < data.length; i++) {
			log.debug(data[i] + "");
		}
		rnative.setLed(bos.toByteArray());
		bos.close();
	}

	public void setLedNew(int red, int green, int blue, int time) throws Exception {
		log.debug("设置非接指示灯状态......");
		rnative.setLedNew(red, green, blue, time);
	}

	/**
	 * Any non-empty reply is treated as a failure and reported with code 8 and the first reply
	 * byte. A null or empty reply means success.
	 */
	public void pwmbeep(byte[] data) throws Exception {
		byte[] resp = rnative.doCmdSync(10, data);
		if (resp != null && resp.length > 0) {
			throw new DraleroApiException.IndicationException(8, resp[0]);
		}
	}

	/**
	 * The reply's first byte is a status that must be zero, and the second byte is the card type,
	 * returned sign-extended to int.
	 */
	public int readCardType() throws Exception {
		byte ret[] = rnative.doCmdSync(11, null);
		System.out.println(M3Utility.byteToString(ret));
		if (ret != null && ret[0] != 0) {
			throw new DraleroApiException.IndicationException(3, ret[0]);
		}
		return ret[1];
	}

}
