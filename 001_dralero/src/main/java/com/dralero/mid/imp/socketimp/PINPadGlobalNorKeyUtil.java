/*
 * Opens, closes and queries the PIN pad keyboard through static PINPadGlobalNorKeyNative calls,
 * and turns any nonzero open or close result into an IndicationException with code 0.
 */
package com.dralero.mid.imp.socketimp;

import com.dralero.dev_manager.PINPadGlobalNorKeyNative;
import com.dralero.mid.exception.DraleroApiException;
import com.dralero.mid.inf.PINPadGlobalNorKeyUtilInf;

class PINPadGlobalNorKeyUtil extends AbstractDev implements PINPadGlobalNorKeyUtilInf{

	public PINPadGlobalNorKeyUtil() throws Exception{
	}
	@Override
	public void openPinpadKeyboard() throws Exception {
		int ret = PINPadGlobalNorKeyNative.pinpadKeybordOpen();
		if(ret!=0){
			throw new DraleroApiException.IndicationException(0, ret);
		}
		
	}

	@Override
	public void closePinpadKeyboard() throws Exception {
		int ret = PINPadGlobalNorKeyNative.pinpadKeybordClose();
		if(ret!=0){
			throw new DraleroApiException.IndicationException(0, ret);
		}
	}
	/**
	 * A reply longer than one byte gives its second byte as the state; a one-byte reply throws
	 * with that byte as the error code.
	 */
	@Override
	public int pinpadKeyboardState() throws Exception {
		byte[] ret = PINPadGlobalNorKeyNative.pinpadKeybordState();
		if(ret!=null && ret.length > 1){
			return ret[1];
		}else{
			throw new DraleroApiException.IndicationException(0, ret[0]);
		}
	}

	

}
