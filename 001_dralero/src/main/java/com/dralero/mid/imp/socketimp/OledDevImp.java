/*
 * Shows two lines of text on an OLED through OledNative, encoding each line in GBK; a null line is
 * sent as an empty array, and clear sends two empty arrays. The native result is returned
 * unchanged.
 */
package com.dralero.mid.imp.socketimp;

import com.dralero.dev_manager.OledNative;
import com.dralero.mid.inf.OledDevInf;

/**
 * <p>文件描述: oled 实现类<p>
 */
public class OledDevImp implements OledDevInf {
	private OledNative oledNative;
	
	public OledDevImp() {
		oledNative=new OledNative();
	}

	@Override
	public int show(String line1, String line2) throws Exception {
		byte[] block1result = new byte[0];
		byte[] block2result = new byte[0];
		if (line1!=null) {
			block1result=line1.getBytes("GBK");
		}
		if (line2!=null) {
			block2result=line2.getBytes("GBK");
		}
		return oledNative.show(block1result, block2result);
		
	}

	@Override
	public int clear() throws Exception {
		return oledNative.show(new byte[0],new byte[0]);
		
	}
	
}
