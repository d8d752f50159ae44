package com.dralero.dev_manager;

/**
 * These are static bindings to the card library. Both shared libraries load once, libusb.so first,
 * when the class is initialized. Timeout values are in milliseconds.
 */
public class HsM1CardNative extends com.dralero.dev_manager.Utils {
	static {
		/* 加载共享库 */
		loadJniLib("libusb.so");
		loadJniLib("m1card.so");
	}
	/**
	 * 设置设备句柄
	 * @return 0-成功 non0-异常
	 */
	public native static int Open();
	/**
	 * 清除设备句柄
	 * @return 0-成功 non0-异常
	 */
	public native static int Close();
	/**
	 * 发送指令
	 * @return 0-成功 non0-异常
	 */
	public native static int Send(byte[] sendBuf);
	/**
	 * 接收指令
	 */
	public native static byte[] Recv();
	/**
	 * 蜂鸣设备
	 * @return 0-成功 non0-异常
	 */
	public native static int Beep();
	
	/**
	 * 设置发送指令超时时间
	 * @return 0-成功 non0-异常
	 */
	public native static int SetSendTimeOut(int ms);
	/**
	 * 设置接收指令超时时间
	 * @return 0-成功 non0-异常
	 */
	public native static int SetRecvTimeOut(int ms);
}
