/*
 * Forwards IC-card financial kernel commands to one FinancialKernelNative instance created when
 * the object is built. Most methods log, then pass the caller's parameter bytes, the fixed
 * TIME_OUT and the caller's ICCardKernelMsgReport straight to one native method, keeping no state
 * of their own between calls. Single-byte arguments are wrapped into one-element arrays first.
 * Only readKernelData interprets the native reply; the other methods return it unchanged or return
 * nothing.
 */
package com.dralero.mid.imp.socketimp;

import com.dralero.dev_manager.FinancialKernelNative;
import com.dralero.mid.inf.ICCardFinancialKernelCmdInf;

import org.apache.log4j.Logger;

/**
 * IC卡金融内核指令实现
 * 
 *
 */
class ICCardFinancialKernelCmdImp extends AbstractDev implements ICCardFinancialKernelCmdInf{
	private static Logger log=Logger.getLogger(ICCardFinancialKernelCmdImp.class);
	/**
	 * 3600*1000 = 3,600,000, passed unchanged as the timeout argument of every native call made in
	 * this class.
	 */
	private final static int TIME_OUT=3600*1000;
	private FinancialKernelNative financialkernelnative;

	public ICCardFinancialKernelCmdImp() throws Exception{
		// Built once here and shared by every command method, so all calls on one object go
		// through the same native instance.
		financialkernelnative = new FinancialKernelNative();
	}


	@Override
	public void standardDebitAndCreditStartProcInf(byte[] param,
			ICCardKernelMsgReport kernelmsgreport) throws Exception {
		log.debug("");
		financialkernelnative.debitCreditStartProc(param, TIME_OUT, kernelmsgreport);
	}

	@Override
	public void standardDebitAndCreditKernelProcInf(byte[] param,
			ICCardKernelMsgReport kernelmsgreport) throws Exception {
		log.debug("");
		financialkernelnative.debitCreditKernelProc(param, TIME_OUT, kernelmsgreport);
	}

	@Override
	public void inputOnlineRespDataInf(byte[] param,
			ICCardKernelMsgReport kernelmsgreport) throws Exception {
		log.debug("");
		financialkernelnative.inputOnlineRespData(param, TIME_OUT,kernelmsgreport);
	}

	@Override
	public void standardDebitAndCreditCompleteProcInf(byte[] param,
			ICCardKernelMsgReport kernelmsgreport) throws Exception {
		log.debug("");
		financialkernelnative.debitCreditCompleteProc(param, TIME_OUT, kernelmsgreport);
	}

	@Override
	public void rfPretreatmentProcess(byte[] param,
			ICCardKernelMsgReport kernelmsgreport) throws Exception {
		log.debug("");
		financialkernelnative.preprocessRF(param, TIME_OUT, kernelmsgreport);
	}

	@Override
	public void rfStartProcInf(byte[] param, ICCardKernelMsgReport kernelmsgreport)
			throws Exception {
		log.debug("");
		// Like the contact-card steps above, each RF step differs only in which native method
		// receives the same parameter, timeout and report object.
		financialkernelnative.RFStartProc(param, TIME_OUT, kernelmsgreport);
	}

	@Override
	public void rfKernelProcInf(byte[] param, ICCardKernelMsgReport kernelmsgreport)
			throws Exception {
		log.debug("");
		financialkernelnative.RFKernelProc(param, TIME_OUT, kernelmsgreport);
	}

	@Override
	public void rfCompleteProcInf(byte[] param,
			ICCardKernelMsgReport kernelmsgreport) throws Exception {
		log.debug("");
		financialkernelnative.RFCompleteProc(param, TIME_OUT, kernelmsgreport);
	}

	@Override
	public byte[] readKernelData(byte[] param) throws Exception {
		log.debug("");
		// The reply's first byte is a status, and only 0x80 means data follows: {0x80, 0x9F, 0x02}
		// yields {0x9F, 0x02}, while {0x00, 0x9F} yields null. The reply must hold at least the
		// status byte, or the array size below becomes negative and the allocation throws.
		byte[] ret = financialkernelnative.readKernelData(param, TIME_OUT);
		int errorData = ret[0]&0xFF;
		byte[] retdata = new byte[ret.length-1];
		if(errorData==0x80){
			System.arraycopy(ret, 1, retdata, 0, retdata.length);
		}else{
			retdata=null;
		}
		return retdata;
	}

	@Override
	public byte[] readCardLog(byte param, ICCardKernelMsgReport kernelmsgreport)
			throws Exception {
		log.debug("");
		// The native call takes an array, so the one-byte record selector is wrapped in a
		// one-element array.
		byte[] byte_param = new byte[1];
		byte_param[0]=param;
		return financialkernelnative.readCardTransactionLog(byte_param, TIME_OUT, kernelmsgreport);
	}

	@Override
	public byte[] readCardOfflineBalance(byte param,
			ICCardKernelMsgReport kernelmsgreport) throws Exception {
		log.debug("");
		byte[] byte_param = new byte[1];
		byte_param[0]=param;
		financialkernelnative.readCardOffLineBalance(byte_param, TIME_OUT, kernelmsgreport);
		return null;
	}
	
	

	@Override
	public void resetKernel(byte param) throws Exception {
		log.debug("");
		// Same one-element wrapping as the read methods.
		byte[] byte_param = new byte[1];
		byte_param[0]=param;
		financialkernelnative.resetKernelOperation(byte_param, TIME_OUT);
	}

	private int handleMessage(ICCardKernelMsgReport kernelmsgreport) throws Exception {
		return 0;
	}


	@Override
	public void release() throws Exception {
	}


	@Override
	public byte[] readCardLoadLog(byte type, byte recordid,
			ICCardKernelMsgReport kernelmsgreport) throws Exception {
		log.debug("");
		byte[] byte_param = new byte[1];
		// Only the type byte is forwarded to the native call, wrapped as a one-element array.
		byte_param[0]=type;
		
		return financialkernelnative.readCardLoadLog(byte_param, TIME_OUT, kernelmsgreport);
	}


	@Override
	public byte[] readCardOfflineDoubleBalance(byte param,
			ICCardKernelMsgReport kernelmsgreport) throws Exception {
		log.debug("");
		byte[] byte_param = new byte[1];
		byte_param[0]=param;
		financialkernelnative.readCardOffLineDoubleBalance(byte_param, TIME_OUT, kernelmsgreport);
		return null;
	}



}
