/*
 * Checked exception for device-layer failures, with or without a message.
 */
package com.dralero.smartpos.dev.impl;

/**
 * 设备层异常
 */
class DeviceException extends Exception {

	public DeviceException(){
		
	}
	
	public DeviceException(String message){
		super(message);
	}
}
