/*
 * Forwards financial IC card application commands to FinancialAppNative and turns the results into
 * return values or PBOCException. Calls that return an int fail only on -1. Calls that return
 * byte[] need a leading status byte of 0 and hand back the bytes after it. checkCard, online,
 * print and ymodemPramasDownload go through the FinancialAppNative instance made in the
 * constructor and pass an ICCardAppMsgReport callback to it.
 */
package com.dralero.mid.imp.socketimp;

import com.dralero.dev_manager.FinancialAppNative;
import com.dralero.mid.exception.DraleroApiException;
import com.dralero.mid.inf.ICCardFinancialAppCmdInf;

import java.io.ByteArrayOutputStream;

import org.apache.log4j.Logger;

class ICCardFinancialAppCmdImp extends AbstractDev implements
		ICCardFinancialAppCmdInf {
	private static Logger log = Logger.getLogger(ICCardFinancialAppCmdImp.class);
	/**
	 * One hour in milliseconds, passed as the time limit to print and ymodemPramasDownload.
	 */
	private static final int TIME_OUT = 3600000;
	private FinancialAppNative financialappnative;

	public ICCardFinancialAppCmdImp() throws Exception {
		super();
		this.financialappnative = new FinancialAppNative();
	}

	@Override
	public void comTest() throws Exception {
		log.debug("");
		int ret = FinancialAppNative.commTest();
		// Only -1 counts as failure; any other return, including other negative values, is
		// accepted. The other int-returning methods use the same rule.
		if (ret == -1) {
			throw new DraleroApiException.PBOCException();
		}
	}

	@Override
	public byte[] paramsSettings(byte tag, byte value) throws Exception {
		log.debug("");
		// The request is the two bytes tag and value. The status byte is stripped from the reply,
		// so a reply 00 05 returns the single byte 05.
		byte[] data = new byte[] { tag, value };
		byte[] ret = FinancialAppNative.setParam(data);
		if (ret[0] != 0) {
			throw new DraleroApiException.PBOCException();
		} else {
			byte[] res = new byte[ret.length - 1];
			System.arraycopy(ret, 1, res, 0, res.length);
			return res;
		}
	}

	@Override
	public byte paramsGetting(byte tag) throws Exception {
		log.debug("");
		// Returns only the first byte after the status, so the reply must hold at least two bytes.
		// A reply of just 00 leaves res empty, and res[0] throws.
		byte[] ret = FinancialAppNative.readParam(new byte[] { tag });
		if (ret[0] != 0) {
			throw new DraleroApiException.PBOCException();
		} else {
			byte[] res = new byte[ret.length - 1];
			System.arraycopy(ret, 1, res, 0, res.length);
			return res[0];
		}
	}

	@Override
	public byte[] readStorageInfo() throws Exception {
		log.debug("读取文件存储信息");
		byte[] ret = FinancialAppNative.readFileStoreInfo();
		if (ret[0] != 0) {
			throw new DraleroApiException.PBOCException();
		} else {
			byte[] res = new byte[ret.length - 1];
			System.arraycopy(ret, 1, res, 0, res.length);
			return res;
		}
	}

	@Override
	public void clearTransData() throws Exception {
		log.debug("清除IC交易日志");
		int ret = FinancialAppNative.clearTransactionLog();
		if (ret == -1) {
			throw new DraleroApiException.PBOCException();
		}
	}

	@Override
	public void checkCard(byte slot, byte checkMode,
			ICCardAppMsgReport icCardAppMsgReport) throws Exception {
		log.debug("");

		// checkMode is sent both inside the request bytes and as a separate argument to the native
		// call.
		financialappnative.checkCard(new byte[] { slot, checkMode }, checkMode,
				icCardAppMsgReport);
	}

	private int handleMessage(ICCardAppMsgReport icCardAppMsgReport)
			throws Exception {
		return 0;
	}

	@Override
	public void cancelCheckCard() throws Exception {
		log.debug("");
		int ret = FinancialAppNative.operationCancel();
		if (ret == -1) {
			throw new DraleroApiException.PBOCException();
		}
	}

	@Override
	public byte[] collectBatchSent() throws Exception {
		log.debug("采集批上送数据");
		byte[] ret = FinancialAppNative.collectData();
		if (ret[0] != 0) {
			throw new DraleroApiException.PBOCException();
		} else {
			byte[] res = new byte[ret.length - 1];
			System.arraycopy(ret, 1, res, 0, res.length);
			return res;
		}
	}

	@Override
	public void clearBatchSent() throws Exception {
		log.debug("清空批上送数据");
		int ret = FinancialAppNative.clearCollectionData();
		if (ret == -1) {
			throw new DraleroApiException.PBOCException();
		}
	}

	@Override
	public byte[] onlinePackage(byte[] bao) throws Exception {
		log.debug("");
		byte[] ret = FinancialAppNative.onLinePackage(bao);
		if (ret[0] != 0) {
			throw new DraleroApiException.PBOCException();
		} else {
			byte[] res = new byte[ret.length - 1];
			System.arraycopy(ret, 1, res, 0, res.length);
			return res;
		}
	}

	@Override
	public void online(byte slot, byte bao, byte[] responseData,
			ICCardAppMsgReport icCardAppMsgReport) throws Exception {
		log.debug("");
		// The request is slot, then bao, then responseData when it is not null. bao is also passed
		// on its own to the native call.
		ByteArrayOutputStream sendStream = new ByteArrayOutputStream();
		sendStream.write(slot);
		sendStream.write(bao);
		if (responseData != null) {
			sendStream.write(responseData);
		}

		financialappnative.onLine(sendStream.toByteArray(), bao,
				icCardAppMsgReport);
		sendStream.close();
	}

	@Override
	public void saveTxnLog(byte[] txnLog) throws Exception {
		log.debug("保存交易流水报文");
		int ret = FinancialAppNative.saveTransactionMessage(txnLog);
		if (ret == -1) {
			throw new DraleroApiException.PBOCException();
		}
	}

	@Override
	public void updatePublicKey(byte[] fileContent) throws Exception {
		log.debug("");
		int ret = FinancialAppNative.updatePublicKey(fileContent);
		if (ret == -1) {
			throw new DraleroApiException.PBOCException();
		}
	}

	@Override
	public byte[] buildPrinterData(byte[] data) throws Exception {
		log.debug("");
		byte[] ret = FinancialAppNative.constructPrintData(data);
		if (ret[0] != 0) {
			throw new DraleroApiException.PBOCException();
		} else {
			byte[] res = new byte[ret.length - 1];
			System.arraycopy(ret, 1, res, 0, res.length);
			return res;
		}

	}

	@Override
	public void print(byte[] printData, ICCardAppMsgReport icCardAppMsgReport)
			throws Exception {
		log.debug("");
		// Passes TIME_OUT and the callback to the native print call; no result is returned here.
		financialappnative.printData(printData, TIME_OUT, icCardAppMsgReport);
	}

	@Override
	public void ymodemPramasDownload(ICCardAppMsgReport icCardAppMsgReport)
			throws Exception {
		log.debug("启动ymodem参数下载");
		// Passes null data and TIME_OUT to the native download call along with the callback.
		financialappnative.downloadParamByYmodem(null, TIME_OUT,
				icCardAppMsgReport);
	}

	@Override
	public void release() throws Exception {
	}

	@Override
	public void formartCoreSystem() throws Exception {
		log.debug("");
		int ret = FinancialAppNative.formatKernelFileSystem();
		if (ret == -1) {
			throw new DraleroApiException.PBOCException();
		}

	}

	@Override
	public void updateAIDParams(byte slot, byte[] data) throws Exception {
		log.debug("");
		// The request is the slot byte followed by data when it is not null; with null data only
		// the slot is sent.
		ByteArrayOutputStream assembleStream = new ByteArrayOutputStream();
		assembleStream.write(slot);
		if (data != null) {
			assembleStream.write(data);
		}
		int ret = FinancialAppNative
				.updateAIDParam(assembleStream.toByteArray());
		if (ret == -1) {
			throw new DraleroApiException.PBOCException();
		}
		assembleStream.close();

	}

	@Override
	public void updateCAPKParams(byte slot, byte[] data) throws Exception {
		log.debug("");
		// Same slot-then-data layout as updateAIDParams, sent to the CA public key parameter
		// update.
		ByteArrayOutputStream assembleStream = new ByteArrayOutputStream();
		assembleStream.write(slot);
		if (data != null) {
			assembleStream.write(data);
		}
		int ret = FinancialAppNative.updateCAPublicKeyParam(assembleStream
				.toByteArray());
		if (ret == -1) {
			throw new DraleroApiException.PBOCException();
		}
		assembleStream.close();
	}
}
