/*
 * Wraps the PSAM card device for one slot, which is fixed when the constructor fetches the device
 * from DeviceFactory; a factory failure makes the constructor throw. Every method passes its
 * arguments and results straight through, so the order of open, reset, send and close is not
 * checked here.
 */
package com.dralero.smartpos.dev.impl;

import com.dralero.mid.imp.socketimp.DeviceFactory;
import com.dralero.mid.inf.PSAMDevinf;
import com.dralero.smartpos.bean.Loger;
import com.dralero.smartpos.dev.IPsamCardDev;

/**
 * psam设备
 */
class PsamCardDevImpl extends BaseDevImpl implements IPsamCardDev {
	private static final Loger logger = Loger.getLogger(PsamCardDevImpl.class);
	private PSAMDevinf psamCardDev = null;
	private byte slot = 0;
	private boolean opened = false;

	public PsamCardDevImpl(byte slot) throws Exception {
		this.slot = slot;
		psamCardDev = DeviceFactory.getPSAMCardDev(this.slot);
	}

	@Override
	public void open() throws Exception {
		psamCardDev.open();
	}

	@Override
	public byte[] cardReset() throws Exception {
		return psamCardDev.cardReset();

	}

	@Override
	public byte[] send(byte[] cmd) throws Exception {
		return psamCardDev.send(cmd);

	}

	@Override
	public void close() throws Exception {
		psamCardDev.close();
	}

	@Override
	public void setETU(byte ETU) throws Exception {
		psamCardDev.setETU(ETU);
	}

}
