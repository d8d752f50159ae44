/*
 * Drives a two-line secondary display through an OledDevInf that each adapter creates for itself.
 * clear passes straight through, and show checks both lines before passing them on and returns the
 * device's code unchanged.
 */
package com.dralero.smartpos.dev.impl;

import com.dralero.mid.imp.socketimp.OledDevImp;
import com.dralero.mid.inf.OledDevInf;
import com.dralero.smartpos.dev.IOledDev;

/**
 * 副屏设备
 */
class OledDevAdapter implements IOledDev {

	private OledDevInf oledDev = null;
	
    public OledDevAdapter(){
    	oledDev = new OledDevImp();
    }
    
    @Override
	public int clear() throws Exception{
		return oledDev.clear();
	}
	
	@Override
	public int show(String line1, String line2) throws Exception{
		//每行按字符数和GBK字节数均不超过16
		if(line1 == null || "".equals(line1) || line2 == null || "".equals(line2)){
			throw new IllegalArgumentException("显示内容不能为空");
		}
		
		// Both limits apply to each line: 8 Chinese characters make 16 GBK bytes and pass, while 9
		// make 18 and fail. A charset error from getBytes leaves through the declared Exception.
		if(line1.length() > 16 || line1.getBytes("GBK").length >16){
			throw new IllegalArgumentException("辅屏单行最多可显示8个汉字或16个英文字符");
		}
		
		if(line2.length() > 16 || line2.getBytes("GBK").length >16){
			throw new IllegalArgumentException("辅屏单行最多可显示8个汉字或16个英文字符");
		}
		
		int retCode = -1;
		
		retCode = oledDev.show(line1, line2);
		
		return retCode;
	}
}
