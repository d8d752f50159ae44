/*
 * Wraps the contactless card device fetched in the constructor and passes each call straight
 * through. Most operations are synchronized on the instance, but setLed, pwmbeep and readCardType
 * are not.
 */
package com.dralero.smartpos.dev.impl;

import com.dralero.mid.imp.socketimp.DeviceFactory;
import com.dralero.mid.inf.RFIDDevInf;
import com.dralero.smartpos.bean.Loger;
import com.dralero.smartpos.dev.IRFIDDev;

/**
 * 非接设备
 */
class RfidDevImpl implements IRFIDDev {
	private static final Loger logger = Loger.getLogger(RfidDevImpl.class);
	private RFIDDevInf rfidDev = null;
	
	public RfidDevImpl() throws Exception {
		// The field is always null at this point, so the factory is always asked. Its failure is
		// logged and rethrown.
		if(rfidDev == null){
			try{
				rfidDev = DeviceFactory.getRFIDDev();
			}catch(Exception e){
				e.printStackTrace();
				logger.debug("非接卡初始化失败");
				throw e;
			}
		}
	}
	
	@Override
	public synchronized void open() throws Exception {
		rfidDev.open();
	}

	@Override
	public synchronized byte[] send(byte[] apdu) throws Exception {
		return rfidDev.send(apdu);
	}

	@Override
	public synchronized byte[] reset() throws Exception {
		return rfidDev.reset();
	}

	@Override
	public synchronized void close() throws Exception {
		rfidDev.close();
		// Once the field is cleared, any later call on this instance throws NullPointerException,
		// so a new instance is needed after close.
		rfidDev = null;
	}

	@Override
	public synchronized byte[] halt() throws Exception {
		return rfidDev.halt();
	}

	@Override
	public synchronized byte status() throws Exception {
		return rfidDev.status();
	}
	
	@Override
	public void setLed(byte redLed, short ms, short ms2) throws Exception {
		rfidDev.setLed(redLed, ms, ms2);
	}

	@Override
	public void pwmbeep(byte[] params) throws Exception {
		rfidDev.pwmbeep(params);
	}


	@Override
	public int readCardType() throws Exception{
		return rfidDev.readCardType();
	}
}
