/*
 * Exposes IC card slot operations by forwarding each call to static ICCardNative methods. In
 * cardReset and send, the reply's first byte is a status: 0 means success and the remaining bytes
 * are returned, while any other value or a null reply gives null. open and close throw
 * IndicationException on any nonzero native return.
 */
package com.dralero.mid.imp.socketimp;

import com.dralero.dev_manager.ICCardNative;
import com.dralero.mid.exception.DraleroApiException;
import com.dralero.mid.inf.ICCardDevInf;

import org.apache.log4j.Logger;

class ICCardDevSocketImp extends AbstractDev implements ICCardDevInf {
	private ICCardNative inative;
	private static final Logger log = Logger
			.getLogger(ICCardDevSocketImp.class);

	public ICCardDevSocketImp() throws Exception {
		super();
		this.inative = new ICCardNative();
	}

	@Override
	public void setTimeout(int timout) {
	}

	@Override
	public void open() throws Exception {
		int ret = ICCardNative.devOpen();
		if (ret != 0) {
			throw new DraleroApiException.IndicationException();
		}
	}

	@Override
	public byte[] cardReset() throws Exception {
		byte[] ret = ICCardNative.resetCard();
		checkResponse(ret);
		if (ret == null) {
			return null;
		}
		if (ret[0] != 0) {
			return null;
		} else {
			byte[] data = new byte[ret.length - 1];
			System.arraycopy(ret, 1, data, 0, data.length);
			return data;
		}
	}

	@Override
	public byte[] send(byte[] command) throws Exception {
		byte[] ret = ICCardNative.operateCard(command);
		checkResponse(ret);
		if (ret == null) {
			return null;
		}
		if (ret[0] != 0) {
			return null;
		} else {
			byte[] data = new byte[ret.length - 1];
			System.arraycopy(ret, 1, data, 0, data.length);
			return data;
		}
	}

	@Override
	public void close() throws Exception {
		int ret = ICCardNative.devClose();
		if (ret != 0) {
			throw new DraleroApiException.IndicationException();
		}
	}

	@Override
	public byte status() throws Exception {
		int ret = ICCardNative.checkCard();
		return (byte) ret;
	}

	@Override
	public void halt() throws Exception {
		// Sends command 9 with no data. Any non-null reply is treated as a failure and reported
		// with code 3 and the reply's first byte.
		byte[] ret = ICCardNative.doCmdSync(9, null);
		if (ret != null) {
			throw new DraleroApiException.IndicationException(3, ret[0]);
		}
	}
}
