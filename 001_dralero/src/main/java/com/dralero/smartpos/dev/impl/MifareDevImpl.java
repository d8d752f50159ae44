/*
 * Exposes an M1 contactless card reader by forwarding every call, unchanged, to a MifareDevInf
 * handle obtained from DeviceFactory when the object is constructed. The handle is the only state,
 * and no method catches anything, so device exceptions and returned byte arrays reach the caller
 * as they are.
 */
package com.dralero.smartpos.dev.impl;

import com.dralero.mid.imp.socketimp.DeviceFactory;
import com.dralero.mid.inf.MifareDevInf;
import com.dralero.smartpos.dev.IMifareDev;

/**
 * M1卡功能实现类
 */
class MifareDevImpl implements IMifareDev {

	private MifareDevInf device = null;

	public MifareDevImpl() throws Exception{
		// The field initializer has just set device to null, so this test always passes and the
		// factory is always called; a factory exception aborts construction.
		if(device == null)
			device = DeviceFactory.getMifrareDev();
	}

	/**
	 * 关闭设备
	 */
	@Override
	public void close() throws Exception {
		device.close();
		// Once the handle is cleared, any later call on this instance dereferences null and throws
		// NullPointerException, so a new instance is needed to use the reader again.
		device = null;
	}

	/**
	 * 结束传输
	 */
	@Override
	public byte[] halt() throws Exception {
		return device.halt();
	}

	/**
	 * 打开设备
	 */
	@Override
	public void open() throws Exception {
		device.open();

	}



	/**
	 * 调用mifare 读卡
	 */
	@Override
	public byte[] reset() throws Exception {
		// Returns the device's reply bytes unchanged; no parsing happens here.
		return device.reset();

	}

	/**
	 * 使用该方法,直接向mifare发送指令,返回数据
	 * @param cmd 指令体
	 * @return  mifare返回的数据
	 */
	@Override
	public byte[] send(byte[] cmd) throws Exception {
		return device.send(cmd);

	}

	/**
	 * 控制LED灯
	 */
	@Override
	public void setLed(byte colour, short readcardfrequency, short readerfrequency) throws Exception {
		device.setLed(colour, readcardfrequency, readerfrequency);

	}

	/**
	 * 获取mifare状态
	 */
	@Override
	public byte status() throws Exception {
		return device.status();

	}

	@Override
	public byte[] auth(int keyType, byte sector, byte[] password,byte[] serial) throws Exception{
		// Arguments pass through untouched; the meaning of keyType, sector and the key bytes is
		// set by MifareDevInf.
		return device.auth(keyType, sector, password, serial);
	}

	@Override
	public byte[] readBlock(byte block) throws Exception{
		return device.readBlock(block);
	}

	@Override
	public byte[] writeBlock(byte block, byte[] data) throws Exception{
		return device.writeBlock(block, data);
	}

	@Override
	public byte[] makeValueBlock(byte block, byte[] data) throws Exception{
		return device.makeValueBlock(block, data);
	}

	@Override
	public byte[] addValue(byte block, byte[] data) throws Exception{
		return device.addValue(block, data);
	}

	@Override
	public byte[] reduceValue(byte block, byte[] data) throws Exception{
		return device.reduceValue(block, data);
	}

	@Override
	public byte[] recovery(byte block)  throws Exception{
		return device.recovery(block);
	}

	@Override
	public byte[] delivery(byte block) throws Exception{
		return device.delivery(block);
	}

	@Override
	public void setLedNew(int ledValue, int ledTimeOn, int ledTimeOff, int ledTimes) throws Exception{
		device.setLedNew(ledValue,ledTimeOn,ledTimeOff,ledTimes);
	}

	@Override
	public void pwmbeep(byte[] pwm) throws Exception {
		device.pwmbeep(pwm);
	}

	@Override
	public int readCardType() throws Exception{
		return device.readCardType();
	}

}
