/*
 * Passes caller-supplied bytes to the IC-card kernel through static ImportKernelRequestNative
 * methods. Each method hands its byte array, or a single byte wrapped into one, to one native call
 * and turns a return value of -1 into a DraleroApiException.PBOCException. Any other return value
 * counts as success and is not passed back. No state is kept between calls.
 */
package com.dralero.mid.imp.socketimp;

import com.dralero.dev_manager.ImportKernelRequestNative;
import com.dralero.mid.exception.DraleroApiException;
import com.dralero.mid.inf.ICCardLoadToKernelRequstCmdInf;

import org.apache.log4j.Logger;

/**
 * IC卡内核请求请求输入指令实现
 * 
 *
 */
class ICCardLoadToKernelRequstCmdImp extends AbstractDev implements ICCardLoadToKernelRequstCmdInf {
	private static Logger log=Logger.getLogger(ICCardLoadToKernelRequstCmdImp.class);
	
	private ImportKernelRequestNative imkernelreqnative;
	
	public ICCardLoadToKernelRequstCmdImp() throws Exception{
		imkernelreqnative=new ImportKernelRequestNative();
	}

	@Override
	public void amountByUser(byte[] param) throws Exception {
		log.debug("");
		// Only -1 is treated as failure; 0, positive values and other negative codes all return
		// normally.
		if(ImportKernelRequestNative.enterUserMoneySum(param)==-1){
			throw new DraleroApiException.PBOCException();
		}
		
	}

	@Override
	public void pinByUser(byte[] param) throws Exception {
		log.debug("");
		if(ImportKernelRequestNative.enterUserPINData(param)==-1){
			throw new DraleroApiException.PBOCException();
		}
		
	}

	@Override
	public void accTypeSelectByUser(byte[] param) throws Exception {
		log.debug("");
		if(ImportKernelRequestNative.selectUserAccountType(param)==-1){
			throw new DraleroApiException.PBOCException();
		}
		
	}

	@Override
	public void resultOfUserAuthentication(byte[] param) throws Exception {
		log.debug("");
		if(ImportKernelRequestNative.authCardHolderIdentityResult(param)==-1){
			throw new DraleroApiException.PBOCException();
		}
		
	}

	@Override
	public void resultOfAIDSelect(byte[] param) throws Exception {
		log.debug("");
		if(ImportKernelRequestNative.selectMultiAIDResult(param)==-1){
			throw new DraleroApiException.PBOCException();
		}
	}

	/**
	 * Varargs lets callers pass the bytes one by one or as an array; either way the native call
	 * receives a byte array, and a call with no arguments passes an empty one.
	 */
	@Override
	public void resultOfIssuerVoiceReference(byte... param) throws Exception {
		log.debug("");
		if(ImportKernelRequestNative.issuingBankVoiceRefResult(param)==-1){
			throw new DraleroApiException.PBOCException();
		}
		
	}

	@Override
	public void resultOfMessageExcute(byte param) throws Exception {
		log.debug("");
		// The native call expects an array, so the single result byte becomes a one-element array.
		byte[] byte_param = new byte[1];
		byte_param[0]=param;
		if(ImportKernelRequestNative.hintExecutionResult(byte_param)==-1){
			throw new DraleroApiException.PBOCException();
		}
	}

	@Override
	public void appConfigData(byte[] param) throws Exception {
		log.debug("");
		if(ImportKernelRequestNative.configureAppData(param)==-1){
			throw new DraleroApiException.PBOCException();
		}
	}

	@Override
	public void release() throws Exception {
		
	}


	@Override
	public void resultOfElectricCashTip(byte... param) throws Exception {
		if(ImportKernelRequestNative.resultOfElectricCashTip(param)==-1){
			throw new DraleroApiException.PBOCException();
		}
	}



}
