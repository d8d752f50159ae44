/*
 * Switches the built-in PIN pad's ordinary number keys on and off. Each method fetches the device
 * from DeviceFactory on first use and keeps it in a field, so open and close act on the same
 * instance. Any failure is printed, logged and rethrown to the caller.
 */
package com.dralero.smartpos.dev.impl;

import android.content.Context;

import com.dralero.mid.imp.socketimp.DeviceFactory;
import com.dralero.mid.inf.PINPadNorKeyDevInf;
import com.dralero.smartpos.bean.Loger;
import com.dralero.smartpos.dev.IPINPadNorKeyDev;

class PinpadNorKeyDevImpl implements IPINPadNorKeyDev{

	private Loger logger = Loger.getLogger(PinpadNorKeyDevImpl.class);
	private PINPadNorKeyDevInf pinpadNorKeyDev = null;
	@Override
	public void openPinpadKeyboard(Context context) throws Exception {
		try {
			if(pinpadNorKeyDev == null){
				pinpadNorKeyDev = DeviceFactory.getPINPadNorKeyDev();
			}
	        // The package name of the calling context is handed to the device together with the
	        // context.
	        String packageName= context.getPackageName();
	        pinpadNorKeyDev.openPinpadKeyboard(context,packageName);
			logger.debug("打开内置密码键盘普通数字键功能成功");

		}catch(Exception e){
			e.printStackTrace();
			logger.debug("打开内置密码键盘普通数字键功能失败"+e.getMessage());
			throw e;
		}
	}

	@Override
	public void closePinpadKeyboard() throws Exception {
		try {
			if(pinpadNorKeyDev == null){
				pinpadNorKeyDev = DeviceFactory.getPINPadNorKeyDev();
			}
			pinpadNorKeyDev.closePinpadKeyboard();
			logger.debug("关闭内置密码键盘普通数字键功能成功");

		}catch(Exception e){
			e.printStackTrace();
			logger.debug("关闭内置密码键盘普通数字键功能失败"+e.getMessage());
			throw e;
		}
	   }

}
