/*
 * Blocks until KeyDevNative reports a key event or closeKeyEvent clears the loop flag, then
 * returns the key code as an int.
 */
package com.dralero.mid.imp.socketimp;

import com.dralero.dev_manager.KeyDevNative;
import com.dralero.mid.inf.KeyEventInf;

import org.apache.log4j.Logger;

class KeyEventSocketImp  implements KeyEventInf {

	/** 日志打印 */
	private static final Logger log = Logger.getLogger(AbstractDev.class);
	private boolean readflag=true;
	private KeyDevNative KeyDevNative;
	public KeyEventSocketImp() throws Exception {
		KeyDevNative = new KeyDevNative();
	}

	@Override
	public int readKeyEvent() throws Exception {
		int ret=0;
		while(readflag){
			// Each pass polls with 10000; a null reply or one shorter than two bytes just repeats
			// the poll. The bytes are little-endian, so {0x0D, 0x01} gives 269.
			byte[] data = KeyDevNative.monitorKeyEvent(10000);
			if(null!=data && data.length>=2){
				ret = (((data[1]&0x00FF)<<8)+ (data[0]&0x00FF));
				break;
			}
		}
		return ret;
	}

	@Override
	public void closeKeyEvent() throws Exception {
		// Nothing sets the flag back to true, so afterwards every readKeyEvent call returns 0
		// without polling.
		readflag=false;
	}

}
