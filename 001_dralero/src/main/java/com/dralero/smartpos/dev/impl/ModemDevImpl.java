/*
 * Wraps a modem handle fetched from DeviceFactory in the constructor and forwards each open,
 * close, dial, AT command, data exchange and timeout setting to it unchanged. It adds no state or
 * error handling of its own.
 */
package com.dralero.smartpos.dev.impl;

import com.dralero.mid.exception.DraleroApiException;
import com.dralero.mid.imp.socketimp.DeviceFactory;
import com.dralero.mid.inf.ModemInf;
import com.dralero.smartpos.dev.IModemDev;

import java.util.Map;

/**
 * 调制解调器功能实现类
 */
class ModemDevImpl implements IModemDev {
	private ModemInf modem = null;	

	public ModemDevImpl() {
		// The factory call here declares no checked exception, unlike the one in MifareDevImpl.
		modem = DeviceFactory.getModemDev();
	}

	@Override
	public void open() throws Exception {
		modem.open();
	}

	@Override
	public void close() throws Exception {
		// The handle stays assigned after close, unlike in MifareDevImpl.close, so later calls
		// still reach the same modem object.
		modem.close();
	}

	@Override
	public Map<String, String> getVersion() throws Exception {
		return modem.getVersion();
	}

	@Override
	public byte[] testCommunication(byte[] data) throws Exception {
		return modem.testCommunication(data);
	}

	@Override
	public int getConnectionMode() throws Exception {
		return modem.getConnectionMode();
	}

	@Override
	public int getLinkState() throws Exception {
		return modem.getLinkState();
	}

	@Override
	public int dial(String telephoneNumber) throws Exception {
		return modem.dial(telephoneNumber);
	}

	@Override
	public String atcmd(String cmd) throws DraleroApiException.ATCommadException, Exception {
		return modem.atcmd(cmd);
	}

	@Override
	public void setDialTimeout(int timeout) {
		// The four timeout setters only forward values; no range check or unit conversion happens
		// here.
		modem.setDialTimeout(timeout);
	}

	@Override
	public void setAtTimeout(int timeout) {
		modem.setAtTimeout(timeout);
	}

	@Override
	public void setSendDataTimeout(int timeout) {
		modem.setSendDataTimeout(timeout);
	}

	@Override
	public void setrecvDataTimeout(int timeout) {
		modem.setrecvDataTimeout(timeout);
	}

	@Override
	public byte[] sendAndReceiveData(byte[] data, String type) throws DraleroApiException.ModemUnConnectException, Exception {
		// Declared exceptions, such as the unconnected-modem case, pass straight through to the
		// caller.
		return modem.sendAndReceiveData(data, type);
	}

	@Override
	public void hangup() throws Exception {
		modem.hangup();
	}

	@Override
	public byte[] readStorage(byte[] data) throws Exception {
		return modem.readStorage(data);
	}

	@Override
	public byte[] setParam(byte[] data) throws Exception {
		return modem.setParam(data);
	}
	
	
}
